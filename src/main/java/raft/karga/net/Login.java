/*
 * Snapshot sent back on login, not a Message: the User, Session and a detached Root, plus the
 * user's inventory, friend list and private rooms read from the User when built. The two
 * constructors differ only in whether a Move.UserEntered is included; the shorter one leaves it
 * null.
 */
package raft.karga.net;

import java.io.Serializable;
import java.util.SortedSet;

import raft.karga.core.FriendList;
import raft.karga.core.Inventory;
import raft.karga.core.Region;
import raft.karga.core.Root;
import raft.karga.core.User;

public class Login implements Serializable {

  private static final long serialVersionUID = 1L;
  public final User user;
  public final Session session;
  public final Root root;
  public final Move.UserEntered userEntered;
  public final Inventory inventory;
  public final FriendList friendList;
  /**
   * Field initializers run before the constructor body, so this is the server clock at the moment
   * the Login is built.
   */
  public final long serverTime = System.currentTimeMillis();
  public final SortedSet<String> privateRooms;

  public Login(User user, Session session, Root root) {
    this.user = user;
    this.session = session;
    this.userEntered = null;
    this.inventory = user.getInventory();
    this.friendList = user.getFriendList();
    this.privateRooms = user.getPrivateRooms();
    // Stores the value returned by root.detach(), not the argument itself.
    this.root = root.detach();
  }


  public Login(User user, Session session, Root root, Move.UserEntered userEntered) {
    this.user = user;
    this.session = session;
    this.userEntered = userEntered;
    this.inventory = user.getInventory();
    this.friendList = user.getFriendList();
    this.privateRooms = user.getPrivateRooms();
    this.root = root.detach();
  }
  @Override
  public String toString() {
    return "Login: " + user + " root: " + root;
  }

  /**
   * Non-static inner class, so each RegionInfo needs an enclosing Login instance. guestAllowed is
   * always true and userCount always -1; only name, description and hidden come from the Region.
   */
  public class RegionInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final String description;
    public final boolean hidden;
    public final boolean guestAllowed = true;
    public final int userCount = -1;

    public RegionInfo(Region region) {
      this.name = region.getName();
      this.description = region.getDescription();
      hidden = region.isHidden();
    }
    public String getName() {
      return name;
    }
    public String getDescription() {
      return description;
    }
    @Override
    public String toString() {
      return "RegionInfo: " + name;
    }
  }
}
