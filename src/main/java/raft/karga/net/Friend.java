/*
 * Messages about a user's friends, each a Message subclass that inherits Serializable from Message
 * and holds only the fields set in its constructor. Events name the other user by a String, except
 * OneSuggestedFriendShip, which carries a whole UserInfo.
 */
package raft.karga.net;

import raft.karga.core.UserInfo;

public class Friend {


  /**
   * Sends the new friend's online flag along with the name.
   */
  public static class UserBecameFriend extends Message {
    private static final long serialVersionUID = 1L;
    public final String withUser;
    public final boolean online;
    public UserBecameFriend(String withUser, boolean online) {
      super(Type.USER_BECAME_FRIEND);
      this.withUser = withUser;
      this.online = online;
    }
  }

  public static class UserBecameUnFriend extends Message {
    private static final long serialVersionUID = 1L;
    public final String withUser;
    public UserBecameUnFriend(String withUser) {
      super(Type.USER_BECAME_UNFRIEND);
      this.withUser = withUser;
    }
  }

  public static class OneSuggestedFriendShip extends Message {
    private static final long serialVersionUID = 1L;
    public final UserInfo userInfo;
    public OneSuggestedFriendShip(UserInfo userInfo) {
      super(Type.ONE_SUGGESTED_FRIENDSHIP);
      this.userInfo = userInfo;
    }
  }

  public static class FriendLoggedIn extends Message {
    private static final long serialVersionUID = 1L;
    public final String userName;
    public FriendLoggedIn(String userName) {
      super(Type.FRIEND_LOGGED_IN);
      this.userName = userName;
    }
  }

  public static class FriendLoggedOut extends Message {
    private static final long serialVersionUID = 1L;
    public final String userName;
    public FriendLoggedOut(String userName) {
      super(Type.FRIEND_LOGGED_OUT);
      this.userName = userName;
    }
  }

  public static class FriendStatusChanged extends Message {

    private static final long serialVersionUID = 1L;
    public final String userName;
    /**
     * Typed as Object, so any value compiles, but Java serialization fails when the message is
     * written unless the runtime value is serializable.
     */
    public final Object status;
    public FriendStatusChanged(String userName, Object status) {
      super(Type.FRIEND_STATUS_CHANGED);
      this.userName = userName;
      this.status = status;
    }
  }
}
