/*
 * Tells the client it is being logged out and why, using one of three fixed reasons.
 */
package raft.karga.net;

import java.io.Serializable;

public class Logout extends Message implements Serializable {

  private static final long serialVersionUID = 1L;
  public static enum Reason {CONCURRENT_USE, INACTIVITY, KICKED_OUT}

  public final Reason reason;

  public Logout(Reason reason) {
    super(Type.LOGOUT);
    this.reason = reason;
  }
  @Override
  public String toString() {
    return "Logout, reason: " + reason;
  }
}
