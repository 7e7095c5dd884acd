package raft.karga.net;

import java.io.Serializable;

import raft.karga.core.User;

/**
 * at away or here status from the user changed send from an user's client to all of its Watchers
 * and Friends
 */
public class OneChangedAwayStatus extends Message implements Serializable {
  private static final long serialVersionUID = 1;
  /**
   * Named values for the away flag, so that true means away and false means here.
   */
  public static final boolean AWAY = true;
  public static final boolean HERE = false;
  public final String userName;
  public final boolean away;

  public OneChangedAwayStatus(User user, boolean away) {
    this(user.name, away);
  }

  public OneChangedAwayStatus(String userName, boolean away) {
    super(Message.Type.ONE_CHANGED_AWAY_STATUS);
    this.userName = userName;
    this.away = away;
  }

  @Override
  public String toString() {
    return "AwayStutus: " + userName + (away ? " is away" : " is here");
  }
}
