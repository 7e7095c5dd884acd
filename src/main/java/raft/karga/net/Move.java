/*
 * Defines the serializable messages that describe users entering, leaving, appearing, changing
 * node, teleporting and moving, plus the Movement steps carried inside a move. The One-prefixed
 * classes and UserTeleported and UserAppeared pass a Message.Type tag to Message, while
 * UserEntered and UserChangedNode do not extend Message and are the return values of
 * Session.enterRegion and Session.changeNode. Constructors copy given vectors into new
 * SimpleVector objects, and collections into unmodifiable wrappers, so later edits by the caller
 * to those vectors or lists do not show in a built message. OneMoved reads its last location and
 * direction from its final Movement.
 */
package raft.karga.net;

import com.threed.jpct.SimpleVector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import raft.karga.core.Info3D;
import raft.karga.core.Locater;
import raft.karga.core.Node;
import raft.karga.core.Root;
import raft.karga.core.User;
import raft.karga.core.Util;
import raft.karga.core.Util3D;

public class Move {
  public static class OneEntered extends Message implements Serializable {
    private static final long serialVersionUID = 1;
    /**
     * Keeps the whole User, unlike OneExited which keeps only the name; toString calls
     * user.getInfo3D() when printed, not when the message is built.
     */
    public final User user;
    public final Locater.Node nodeLocater;

    public OneEntered(User user, Locater.Node nodeLocater) {
      super(Message.Type.ONE_ENTERED);
      this.user = user;
      this.nodeLocater = nodeLocater;
    }

    @Override
    public String toString() {
      return "OneEntered " + user + " node " + nodeLocater + " 3d: " + user.getInfo3D();
    }
  }

  public static class OneExited extends Message implements Serializable {
    private static final long serialVersionUID = 1;
    public final String userName;
    public final Locater.Node nodeLocater;

    public OneExited(User user, Locater.Node nodeLocater) {
      super(Message.Type.ONE_EXITED);
      // Only the name is kept, so a null user throws NullPointerException here.
      this.userName = user.name;
      this.nodeLocater = nodeLocater;
    }

    @Override
    public String toString() {
      return "OneExited " + userName + " node " + nodeLocater;
    }
  }

  public static class OneAppeared extends Message implements Serializable{
    private static final long serialVersionUID = 1;
    public final String userName;
    public final Info3D info3d;

    public OneAppeared(User user) {
      super(Message.Type.ONE_APPEARED);
      this.userName = user.name;
      // The Info3D reference is taken once, at construction.
      this.info3d = user.getInfo3D();
    }

    @Override
    public String toString() {
      return "OneAppeared " + userName + " at " + info3d;
    }
  }

  public static class OneChangedNode extends Message implements Serializable {
    private static final long serialVersionUID = 1;
    public final User user;
    public final Locater.Node from;
    public final Locater.Node to;
    public final Util3D.Position userPosition;

    public OneChangedNode(User user, Node from, Node to, Util3D.Position userPosition) {
      super(Message.Type.ONE_CHANGED_NODE);
      this.user = user;
      // Both nodes are turned into Locater.Node values through forNode, while the user position is
      // stored as given.
      this.from = Locater.Node.forNode(from);
      this.to = Locater.Node.forNode(to);
      this.userPosition = userPosition;
    }

    @Override
    public String toString() {
      return "OneChangedNode " + user.name + " from " + from + " to " + to;
    }
  }

  public static class OneTeleported extends Message implements Serializable {
    private static final long serialVersionUID = 1;
    public final User user;
    public final Locater.Node from;
    public final Locater.Node to;
    public final String entryName;
    public final boolean sameNode;
    public final Util3D.Position userPosition;

    public OneTeleported(User user, Node from, Node to, String entryName, Util3D.Position userPosition) {
      super(Message.Type.ONE_TELEPORTED);
      this.user = user;
      this.from = Locater.Node.forNode(from);
      this.to = Locater.Node.forNode(to);
      // Compared on the raw Node arguments before conversion, so a teleport whose target equals
      // its origin yields true.
      this.sameNode = to.equals(from);
      this.entryName = entryName;
      this.userPosition = userPosition;
    }

    @Override
    public String toString() {
      return "OneTeleported " + user.name + " from " + from + " to " + to;
    }
  }

  public static class OneMoved extends Message implements Serializable {
    private static final long serialVersionUID = 1;
    public final String userName;
    public final List<Movement> moves;

    public OneMoved(User user, List<Movement> moves) {
      this(user.name, moves);
    }

    public OneMoved(String userName, List<Movement> moves) {
      super(Message.Type.ONE_MOVED);
      // The assert runs only with assertions enabled; without them an empty list is accepted and
      // both getters below then call get(-1), which throws IndexOutOfBoundsException.
      assert !moves.isEmpty();
      this.userName = userName;
      // The list is copied before wrapping, so the caller may reuse its own list; the Movement
      // objects inside are shared, not copied.
      this.moves = Collections.unmodifiableList(new ArrayList<>(moves));
    }

    public SimpleVector getLastLocation() {
      // The final element decides: for moves [Walk, Jump] this returns the Jump's downLocation.
      return moves.get(moves.size() - 1).getLastLocation();
    }

    public SimpleVector getLastDirection() {
      return moves.get(moves.size() - 1).getLastDirection();
    }

    @Override
    public String toString() {
      return "OneMoved " + userName + ": " + moves;
    }
  }

  /** region/node from a user sent from a server to one client */
  public static class UserEntered implements Serializable {
    private static final long serialVersionUID = 1;

    /** the node of the user */
    public final Node entryNode;

    /** other users in the same node */
    public final Set<User> users;

    public UserEntered(Root root, Locater.Node nodeLocater, Collection<User> users) {
      // Resolves the locater against root first, then builds the message through the Node
      // constructor.
      this(root, nodeLocater.locateNode(root), users);
    }

    public UserEntered(Root root, Node entryNode, Collection<User> users) {
      // Stores the result of detach() rather than the node that was passed in.
      this.entryNode = entryNode.detach();
      this.users = Collections.unmodifiableSet(new Util.SafeSet<>(users));
    }

    @Override
    public String toString() {
      return "UserEntered " + entryNode;
    }
  }

  /** change the user node to the other one and update other clients too */
  public static class UserChangedNode implements Serializable {
    private static final long serialVersionUID = 1;
    /**
     * The origin travels only as a locater, while the destination travels as the detach() result
     * of the Node.
     */
    public final Locater.Node from;
    public final Node to;
    public final Set<User> users;
    public final String entryName;

    public UserChangedNode(Node from, Node to, String entryName, Collection<User> users) {
      this.from = Locater.Node.forNode(from);
      this.to = to.detach();
      this.users = Collections.unmodifiableSet(new Util.SafeSet<>(users));
      this.entryName = entryName;
    }

    @Override
    public String toString() {
      return "UserChangedNode from " + from + " to " + to;
    }
  }

  /** teleported to the other one and update other clients too */
  public static class UserTeleported extends Message implements Serializable {
    private static final long serialVersionUID = 1;
    public final Locater.Node from;
    public final Node to;
    public final Set<User> users;
    public final String entryName;
    public final boolean sameNode;

    public UserTeleported(Node from, Node to, String entryName, Collection<User> users) {
      super(Message.Type.USER_TELEPORTED);
      this.from = Locater.Node.forNode(from);
      this.to = to.detach();
      // Computed before the users set, because that set depends on it.
      this.sameNode = to.equals(from);
      // When sameNode is true, users is null, so readers check sameNode before reading users.
      this.users = sameNode ? null : Collections.unmodifiableSet(new Util.SafeSet<>(users));
      this.entryName = entryName;
    }

    @Override
    public String toString() {
      return "UserTeleported from " + from + " to " + to;
    }
  }

  /** appeared at the other user client side */
  public static class UserAppeared extends Message implements Serializable {
    private static final long serialVersionUID = 1;
    public final String userName;
    public final SimpleVector position;
    public final SimpleVector direction;

    public UserAppeared(String userName, SimpleVector position, SimpleVector direction) {
      super(Message.Type.USER_APPEARED);
      this.userName = userName;
      // Copies so the caller's vectors can change afterwards without affecting the message.
      this.position = new SimpleVector(position);
      this.direction = new SimpleVector(direction);
    }

    @Override
    public String toString() {
      return "UserAppeared " + userName + " @: " + Util.Format.format(position) + " +: "
          + Util.Format.format(direction);
    }
  }

  /**
   * Base of one step in a move: a type tag and the medium it happens in; each subclass reports the
   * location and direction the user ends with.
   */
  public static abstract class Movement implements Serializable {
    private static final long serialVersionUID = 1;

    public enum Type {
      WALK, TURN, JUMP, FALL_DOWN,
    }

    public final Type type;
    public final Util3D.Medium medium;

    public Movement(Type type, Util3D.Medium medium) {
      this.type = type;
      this.medium = medium;
    }

    public abstract SimpleVector getLastLocation();

    public abstract SimpleVector getLastDirection();
  }

  public static class Walk extends Movement implements Serializable {
    private static final long serialVersionUID = 1;
    public final SimpleVector toLocation;
    public final SimpleVector toDirection;
    public final Util3D.Step step;

    public Walk(SimpleVector toLocation, SimpleVector toDirection, Util3D.Step step, Util3D.Medium medium) {
      super(Type.WALK, medium);
      this.toLocation = new SimpleVector(toLocation);
      this.toDirection = new SimpleVector(toDirection);
      this.step = step;
    }

    @Override
    public SimpleVector getLastLocation() {
      return toLocation;
    }

    @Override
    public SimpleVector getLastDirection() {
      return toDirection;
    }

    @Override
    public String toString() {
      return "Walk (" + step + ") to: " + Util.Format.format(toLocation) + " dir: "
          + Util.Format.format(toDirection) + " in " + medium;
    }
  }

  public static class Turn extends Movement implements Serializable {
    private static final long serialVersionUID = 1;
    public final SimpleVector toLocation;
    public final SimpleVector toDirection;
    public final Util3D.Step step;
    /**
     * Turn also keeps the angle, and its toString prints the angle and direction rather than the
     * location.
     */
    public final float angle;

    public Turn(SimpleVector toLocation, SimpleVector toDirection, float angle, Util3D.Step step,
        Util3D.Medium medium) {
      super(Type.TURN, medium);
      this.toLocation = new SimpleVector(toLocation);
      this.toDirection = new SimpleVector(toDirection);
      this.step = step;
      this.angle = angle;
    }

    @Override
    public SimpleVector getLastLocation() {
      return toLocation;
    }

    @Override
    public SimpleVector getLastDirection() {
      return toDirection;
    }

    @Override
    public String toString() {
      return "Turn (" + step + ") to: " + angle + " in " + medium + " D: " + toDirection;
    }
  }

  public static class FallDown extends Movement implements Serializable {
    private static final long serialVersionUID = 1;
    public final SimpleVector toLocation;
    public final SimpleVector toDirection;

    public FallDown(SimpleVector toLocation, SimpleVector toDirection, Util3D.Medium medium) {
      super(Type.FALL_DOWN, medium);
      this.toLocation = new SimpleVector(toLocation);
      this.toDirection = new SimpleVector(toDirection);
    }

    @Override
    public SimpleVector getLastLocation() {
      return toLocation;
    }

    @Override
    public SimpleVector getLastDirection() {
      return toDirection;
    }

    @Override
    public String toString() {
      return "FallDown to: " + Util.Format.format(toLocation) + " dir: " + Util.Format.format(toDirection);
    }
  }

  public static class Jump extends Movement implements Serializable {
    private static final long serialVersionUID = 1;
    /**
     * A jump holds two points, the top and the landing; the getters report the landing point and
     * direction.
     */
    public final SimpleVector topLocation;
    public final SimpleVector topDirection;
    public final SimpleVector downLocation;
    public final SimpleVector downDirection;

    public Jump(SimpleVector topLocation, SimpleVector topDirection, SimpleVector downLocation,
        SimpleVector downDirection, Util3D.Medium medium) {
      super(Type.JUMP, medium);
      this.topLocation = new SimpleVector(topLocation);
      this.topDirection = new SimpleVector(topDirection);
      this.downLocation = new SimpleVector(downLocation);
      this.downDirection = new SimpleVector(downDirection);
    }

    @Override
    public SimpleVector getLastLocation() {
      return downLocation;
    }

    @Override
    public SimpleVector getLastDirection() {
      return downDirection;
    }

    @Override
    public String toString() {
      return "Jump to: " + Util.Format.format(topLocation) + "-" + Util.Format.format(downLocation) + " dir: "
          + Util.Format.format(topDirection) + "-" + Util.Format.format(downDirection);
    }
  }
}
