/*
 * Defines two messages about a user's visibility: one carries a single visible or invisible flag,
 * the other carries the sets of names the user is visible and invisible to. The list message can
 * be built straight from a User, reading its current lists, or from explicit sets, and in both
 * cases it copies each set into a new HashSet behind an unmodifiable wrapper.
 */
package raft.karga.net;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import raft.karga.core.User;

public class Visibility {
  /** visibility (visible or un-visible) changed, send from an user's client to Watchers and Friends */
  public static class OneChangedVisibility extends Message implements Serializable {
    private static final long serialVersionUID = 1;
    public final String userName;
    public final boolean visible;

    public OneChangedVisibility(User user, boolean visible) {
      // Keeps only user.name, so a null user throws NullPointerException.
      this(user.name, visible);
    }

    public OneChangedVisibility(String userName, boolean visible) {
      super(Message.Type.ONE_CHANGED_VISIBILITY);
      this.userName = userName;
      this.visible = visible;
    }

    @Override
    public String toString() {
      return  "OneChangedVisibility (" + userName + "): " + (visible ? "visible" : "un-visible");
    }
  }

  /** visible and invisible list changed, send from an user's client to Watchers and Friends */
  public static class OneChangedVisibilityList extends Message implements Serializable {
    private static final long serialVersionUID = 1;
    public final String userName;
    public final Set<String> visibleList;
    public final Set<String> invisibleList;

    public OneChangedVisibilityList(User user) {
      super(Message.Type.ONE_CHANGED_VISIBILITY_LIST);
      this.userName = user.name;
      // Takes a snapshot, so later changes to the user's lists do not alter the message.
      this.visibleList = Collections.unmodifiableSet(new HashSet<>(user.getVisibleList()));
      this.invisibleList = Collections.unmodifiableSet(new HashSet<>(user.getInvisibleList()));
    }

    public OneChangedVisibilityList(User user, Set<String> visibleList, Set<String> invisibleList) {
      this(user.name, visibleList, invisibleList);
    }

    public OneChangedVisibilityList(String userName, Set<String> visibleList, Set<String> invisibleList) {
      super(Message.Type.ONE_CHANGED_VISIBILITY_LIST);
      this.userName = userName;
      // HashSet's copy constructor throws NullPointerException for a null set, so both lists must
      // be given, even if empty.
      this.visibleList = Collections.unmodifiableSet(new HashSet<>(visibleList));
      this.invisibleList = Collections.unmodifiableSet(new HashSet<>(invisibleList));
    }

    @Override
    public String toString() {
      return  "OneChangedVisibilityList (" + userName + ") visible to: " + visibleList + " invisible to: " + invisibleList;
    }
  }
}
