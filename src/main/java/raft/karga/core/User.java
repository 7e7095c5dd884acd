/*
 * Represents a named participant of a given sex and tracks the current Node, the points it holds
 * there, its running actions and per-user visibility lists. setNode moves the user between nodes,
 * tearing down points and actions in the old node before joining the new one. Starting or
 * finishing an action drops every held point. The visible flag picks between a list of names
 * excluded while visible and a list of names admitted while hidden. Human and its subclass Guest
 * are the kinds defined here.
 */
package raft.karga.core;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public abstract class User extends KObject implements Serializable
{
   private final static long  serialVersionUID = 1;

   public enum Sex {
      MALE, FEMALE, SHEMALE, NONE
   }

   public final Sex                     sex;

   /**
    * Transient, so a deserialized user has no node until setNode is called, while the
    * non-transient seizedPoints survives.
    */
   private transient Node                node; // current

   private final Map<String, KAction>    actions;

   /**
    * When visible is true only invisibleToUsers is consulted, and when false only visibleToUsers,
    * so each list matters in one mode only.
    */
   private boolean                       visible, wantsSuggestion;
   /**
    * The mutators below never put a name in both lists at once and never store this user's own
    * name in either.
    */
   private final Set<String>             visibleToUsers, invisibleToUsers;

   /**
    * Names of points held in the current node; seizePoint and releasePoint update the node and
    * this set together.
    */
   private final Set<String>             seizedPoints;

   public UserInfo                       info;

   private Info3D                        info3d;

   /**
    * Inventory, friend list and private rooms are transient, so they come back null after
    * deserialization until their setters supply them again.
    */
   private transient Inventory           inventory;
   private transient FriendList          friendList;

   private transient SortedSet<String>   privateRooms;

   /**
    * Values for the always argument of beVisibleTo and beInvisibleTo: true edits both lists, while
    * false only removes the name from the opposite list, so the default of the current mode
    * applies again.
    */
   public static final boolean           VISIBLE_ALWAYS        = true;
   public static final boolean           VISIBLE_AS_EVERYONE   = false;
   public static final boolean           INVISIBLE_ALWAYS      = true;
   public static final boolean           INVISIBLE_AS_EVERYONE = false;

   protected User(String name, Sex sex)
   {
      super(name);
      actions = Collections
            .synchronizedSortedMap(new Util.SafeSortedMap<String, KAction>());

      visible = true;
      wantsSuggestion = true;
      visibleToUsers = Collections
            .synchronizedSet(new TreeSet<String>());
      invisibleToUsers = Collections
            .synchronizedSet(new TreeSet<String>());
      seizedPoints = new Util.SafeSet<String>();

      info3d = new Info3D();
      inventory = new Inventory();
      friendList = new FriendList();
      privateRooms = new Util.SafeSortedSet<String>();

      this.sex = sex;
   }

   public Inventory getInventory()
   {
      return inventory;
   }

   public void setInventory(Inventory inventory)
   {
      this.inventory = inventory;
   }

   public FriendList getFriendList()
   {
      return friendList;
   }

   public void setFriendList(FriendList friendList)
   {
      this.friendList = friendList;
   }

   @Override
   public Node getNode()
   {
      return node;
   }

   public Info3D getInfo3D()
   {
      return info3d;
   }

   @Override
   public void setNode(Node newNode)
   {
      // Teardown runs while node still names the old node, because releaseAllPoints calls
      // releasePoint on the current node.
      if (null != node)
      { // eski node un islerini temizle
         releaseAllPoints();
         stopAllActions();
         node.removeUser(this);
      }

      Node oldNode = node;
      node = newNode;

      if (null != newNode)
      {
         newNode.addUser(this);
         // Leaving a node cleared the set, so this only re-seizes points kept while node was null,
         // as after deserialization.
         for (String point : seizedPoints)
            newNode.seizePoint(point, this);

      }

      Logger.getLogger().fine("changed node for {0} from {1} to {2}", name,
            oldNode, newNode);
   }

   /**
    * Touches node only when points are held, so with an empty set it does nothing even outside any
    * node.
    */
   private void releaseAllPoints()
   {
      for (String point : seizedPoints)
         node.releasePoint(point);
      seizedPoints.clear();
   }

   public Set<String> getSeizedPoints()
   {
      return Collections.unmodifiableSet(seizedPoints);
   }

   public boolean hasSeizedPoint(String point)
   {
      return seizedPoints.contains(point);
   }

   public void seizePoint(String point)
   {
      // The lock keeps a concurrent seize and release from splitting the node and the set. The
      // node call comes first, so if it throws, the point is not recorded.
      synchronized (seizedPoints)
      {
         checkInANode();
         node.seizePoint(point, this);
         seizedPoints.add(point);
      }
   }

   public void releasePoint(String point)
   {
      synchronized (seizedPoints)
      {
         checkInANode();
         node.releasePoint(point);
         seizedPoints.remove(point);
      }
   }

   private void checkInANode()
   {
      if (null == node)
         throw new IllegalStateException("not in a node");
   }

   public boolean isSameUser(String otherUserName)
   {
      return name.equals(otherUserName);
   }

   /**
    * Hash and equality both use only the name, so two User objects with the same name are equal.
    */
   @Override
   public int hashCode()
   {
      return name.hashCode();
   }

   @Override
   public boolean equals(Object other)
   {
      if (other instanceof User)
         return equals((User) other);
      else
         return false;
   }

   public boolean equals(User other)
   {
      return (null != other && name.equals(other.name));
   }

   public boolean isGuest()
   {
      return false;
   }

   public boolean isBot()
   {
      return false;
   }

   public boolean isFriendWith(String userName)
   {
      return friendList.contains(userName);
   }
   
   /**
    * Finishing any action drops every held point; the action argument itself is not read.
    */
   public final void didAction(KAction action)
   {
      releaseAllPoints();
   }

   public final void startAction(KAction action)
   {
      // Links both ways: the action records the user, and the user's map records the action under
      // its actionId.
      action.addUser(this);
      actions.put(action.actionId, action);

      releaseAllPoints();
   }

   public final KAction stopAction(String actionId)
   {
      KAction action = actions.remove(actionId);
      action.removeUser(this);
      return action;
   }

   public Collection<KAction> getActions()
   {
      return Collections.unmodifiableCollection(actions.values());
   }

   public KAction getAction(String actionId)
   {
      return actions.get(actionId);
   }

   public void stopAllActions()
   {
      for (KAction action : actions.values())
         action.removeUser(this);

      actions.clear();
   }

   public boolean isBusy()
   {
      return (false == actions.isEmpty());
   }

   public boolean isPlayingGame()
   {
      for (KAction action : actions.values())
         if (action.type == KAction.Type.GAME)
            return true;
      return false;
   }

   public boolean isVisible()
   {
      return visible;
   }

   public void setVisible(boolean visible)
   {
      this.visible = visible;
   }

   /**
    * Requires both directions: this user must be visible to the other by name, and the other must
    * not list this user in its own invisibleToUsers. If B lists A there, A.isVisibleTo(B) is false
    * even when A is visible with empty lists.
    */
   public boolean isVisibleTo(User otherUser)
   {
      if (false == isVisibleTo(otherUser.name))
         return false; // you don't see me

      return false == otherUser.invisibleToUsers.contains(name); // check
   }

   /**
    * With visible false and visibleToUsers holding ali, ali gets true and veli false. With visible
    * true and an empty invisibleToUsers, both get true.
    */
   public boolean isVisibleTo(String otherUserName)
   {
      if (isSameUser(otherUserName))
         return true; // i always see

      if (visible)
         return false == invisibleToUsers.contains(otherUserName); // check "black" users
      else
         return visibleToUsers.contains(otherUserName); // check "white" users
   }

   /**
    * Exact negation of isVisibleTo(User): the name check below negates isVisibleTo(String) in
    * every branch, and the second check mirrors the other user's list test.
    */
   public boolean isInvisibleTo(User otherUser)
   {
      if (isInvisibleTo(otherUser.name))
         return true; // you don't see me

      return otherUser.invisibleToUsers.contains(name); // check
   }

   public boolean isInvisibleTo(String otherUserName)
   {
      if (isSameUser(otherUserName))
         return false; // i always see

      if (visible)
         return invisibleToUsers.contains(otherUserName); // check "black" users
      else
         return false == visibleToUsers.contains(otherUserName); // check "white" users
   }

   /**
    * With visible true, beVisibleTo(x, false) removes x from invisibleToUsers, so x sees this user
    * again. With visible false it changes nothing x can see, since only visibleToUsers is read
    * then.
    */
   public void beVisibleTo(String otherUserName, boolean always)
   {
      if (isSameUser(otherUserName))
         return; // always visible

      if (always)
      { // devamli
         visibleToUsers.add(otherUserName); // white
         invisibleToUsers.remove(otherUserName); // black
      }
      else
      { // herkes gibi
         invisibleToUsers.remove(otherUserName); // black
      }
   }

   public void beInvisibleTo(String otherUserName, boolean always)
   {
      if (isSameUser(otherUserName))
         return; // always visible

      if (always)
      { // devamli
         invisibleToUsers.add(otherUserName); // black
         visibleToUsers.remove(otherUserName); // white
      }
      else
      { // herkes gibi
         visibleToUsers.remove(otherUserName); // white
      }
   }

   public Set<String> getVisibleList()
   {
      // Returns a copy in a HashSet, so later changes are not reflected and the sorted order is
      // not kept.
      return Collections.unmodifiableSet(new HashSet<String>(visibleToUsers));
   }

   public Set<String> getInvisibleList()
   {
      return Collections
            .unmodifiableSet(new HashSet<String>(invisibleToUsers));
   }

   /**
    * Replaces the whole list. Null just empties it and leaves invisibleToUsers untouched;
    * otherwise every listed name is also dropped from invisibleToUsers.
    */
   public void setVisibleList(Collection<String> list)
   {
      visibleToUsers.clear();
      if (null != list)
      {
         visibleToUsers.addAll(list);
         visibleToUsers.remove(name); // bana belli olmaliyim

         invisibleToUsers.removeAll(list);
      }
   }

   public void setInvisibleList(Collection<String> list)
   {
      invisibleToUsers.clear();
      if (null != list)
      {
         invisibleToUsers.addAll(list);
         invisibleToUsers.remove(name); // kendimden gizlenemem

         visibleToUsers.removeAll(list);
      }
   }

   public boolean doesWantSuggestion()
   {
      return wantsSuggestion;
   }

   public void setWantsSuggestion(boolean wantsSuggestion)
   {
      this.wantsSuggestion = wantsSuggestion;
   }

   public boolean hasPrivateRoom(String name)
   {
      return privateRooms.contains(name);
   }

   public SortedSet<String> getPrivateRooms()
   {
      return Collections.unmodifiableSortedSet(privateRooms);
   }

   /**
    * Stores the given set itself; getPrivateRooms then returns a read-only view over it.
    */
   public void setPrivateRooms(SortedSet<String> privateRooms)
   {
      this.privateRooms = privateRooms;
   }

   public KAction.DoAble createInviteRoomAction(String roomName)
   {
      // Invitations are built only for a name in privateRooms; any other name throws.
      if (false == hasPrivateRoom(roomName))
         throw new IllegalStateException("no such private room: " + roomName);

      return new KAction.DoAble(roomName, KAction.Type.TELEPORT_TO_ROOM,
            KAction.Plurality.MULTI, KAction.Period.ONE_TIME,
            KAction.Sexuality.UNISEX, KAction.Animation.UNISEX);
   }

   private void readObject(ObjectInputStream in) throws IOException,
         ClassNotFoundException
   {
      in.defaultReadObject();

      // Each restored action is told of this user again, redoing the action side of the links that
      // startAction made.
      for (KAction action : actions.values())
         action.addUser(this);
   }

   ////////////////////////////////////////////////////////////////////////////

   public static class Human extends User implements Serializable
   {
      private final static long serialVersionUID = 1;

      public enum Sex {
         MALE, FEMALE
      }

      public Human(String name, User.Sex sex)
      {
         super(name, sex);
      }

      @Override
      public String toString()
      {
         return "HumanUser: " + name + " (" + sex + ")";
      }
   }

   ////////////////////////////////////////////////////////////////////////////

   public static class Guest extends Human implements Serializable
   {
      private final static long serialVersionUID = 1;

      public Guest(String name, User.Sex sex)
      {
         super(name, sex);
      }

      @Override
      public boolean isGuest()
      {
         return true;
      }

      @Override
      public String toString()
      {
         return "GuestUser: " + name + " (" + sex + ")";
      }
   }
}
