/*
 * Tells the client that an action, currently only TALK, is blocked for a number of seconds;
 * seconds is stored without any range check.
 */
package raft.karga.net;

import java.io.Serializable;

public class ActionBlock extends Message implements Serializable {

  private static final long serialVersionUID = 1L;
  public static enum Action {TALK}

  public final Action action;
  public final int seconds;
  public ActionBlock(Action action, int seconds) {
    super(Type.ACTION_BLOCK);
    this.action = action;
    this.seconds = seconds;
  }
  @Override
  public String toString() {
    return "ActionBlocked " + action + " for " + seconds + " secs";
  }
}
