/*
 * Defines two messages, one saying a user seized a named point and one saying the user released
 * it; each keeps only the user's name and the point name, and the User constructors delegate to
 * the String ones.
 */
package raft.karga.net;

import java.io.Serializable;

import raft.karga.core.User;

public class Seize {
  public static class OneSeizedPoint extends Message implements Serializable {
    private static final long serialVersionUID = 1;
    public final String userName;
    public final String pointName;

    public OneSeizedPoint(User user, String pointName) {
      this(user.name, pointName);
    }

    public OneSeizedPoint(String userName, String pointName) {
      super(Message.Type.ONE_SEIZED_POINT);
      this.userName = userName;
      this.pointName = pointName;
    }

    @Override
    public String toString() {
      return "OneSeizedPoint " + userName + " " + pointName;
    }
  }

  public static class OneReleasedPoint extends Message implements Serializable {
    private static final long serialVersionUID = 1;
    public final String userName;
    public final String pointName;

    public OneReleasedPoint(User user, String pointName) {
      this(user.name, pointName);
    }

    public OneReleasedPoint(String userName, String pointName) {
      super(Message.Type.ONE_RELEASED_POINT);
      this.userName = userName;
      this.pointName = pointName;
    }

    @Override
    public String toString() {
      return "OneReleasedPoint " + userName + " " + pointName;
    }
  }
}
