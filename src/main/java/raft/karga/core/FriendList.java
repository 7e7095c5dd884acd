package raft.karga.core;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * holds a set of friend names adjoint by their availability
 */
public class FriendList implements Iterable<String>, Serializable
{
    
    private static final long serialVersionUID = 1L;
    
    public static final boolean ONLINE = true;
    public static final boolean OFFLINE = false;
    
    /**
     * maps each name to its online flag; TreeMap keeps names sorted for iteration and rejects null
     * names.
     */
    private final SortedMap<String, Boolean> friends = new TreeMap<String, Boolean>();
    private final SortedSet<String> pendingRequests = new TreeSet<String>();
    private final SortedSet<String> friendshipRequests = new TreeSet<String>();

    // containing friendships

    /*
     * assumes added name is offline; also clears any requests for that name
     */
    public boolean add(String userName)
    {
        // re-adding an existing friend resets them to offline; the method returns true only for a
        // name that was new.
        Boolean oldValue = friends.put(userName, false);
        pendingRequests.remove(userName);
        friendshipRequests.remove(userName);
        return oldValue == null;
    }// end add
    
    /*
     * returns false if the name was not a friend
     */
    public boolean remove(String username)
    {
        // pending and incoming requests for that name are not touched here.
        Boolean oldValue = friends.remove(username);
        return oldValue != null;
    }// end remove
    
    /*
     * adds a new pending request, which may or may not be fulfiled (accepted) by other user.
     */
    public boolean addPendingRequest(String userName)
    {
        // a request to an existing friend throws; a repeated request just returns false.
        if (friends.containsKey(userName))
        {
            throw new IllegalStateException(userName + " is already a friend");
        }//end if
        return pendingRequests.add(userName);
    }// end addPendingRequest

    /*
     * to be called when a friend-adding request of current user is accepted or rejected (confirmed) by the other user
     */
    public boolean removePendingRequest(String userName)
    {
        return pendingRequests.remove(userName);
    }// end removePendingRequest

    /*
     * whether current user has requested friendship from given user
     */
    public boolean hasPendingRequest(String userName)
    {
        return pendingRequests.contains(userName);
    }// end hasPendingRequest

    // non-containing friendships

    /*
     * names of friends
     */
    public Set<String> getFriends()
    {
        // the view is read-only but live, so it reflects later adds and removes.
        return Collections.unmodifiableSet(friends.keySet());
    }// end getFriends

    /*
     * name of other's requesting friendship from current user
     */
    public Set<String> getFriendshipRequests()
    {
        return Collections.unmodifiableSet(friendshipRequests);
    }// end getFriendshipRequests

    /*
     * names of current user has requested friendship from, which might be denied (rejected)
     */
    public Set<String> getPendingRequests()
    {
        return Collections.unmodifiableSet(pendingRequests);
    }// end getPendingRequests

    @Override
    public Iterator<String> iterator()
    {
        return Collections.unmodifiableSet(friends.keySet()).iterator();
    }// end iterator

    // status
    
    public Collection<Status> getFriendsStatus()
    {
        return new Util.WrapperCollection<Status, Map.Entry<String, Boolean>>(friends.entrySet(), STATUS_WRAPPER);
    }// end getFriendsStatus

    public boolean contains(String userName)
    {
        return friends.containsKey(userName);
    }// end contains

    public boolean isOnline(String friendName)
    {
        // unboxes the map value, so a name that is not a friend throws NullPointerException; check
        // contains first.
        return friends.get(friendName);
    }// end isOnline

    public void setOnline(String friendName, boolean online)
    {
        // put inserts an unknown name, so it is removed again before throwing and the map is left
        // as it was.
        Boolean oldValue = friends.put(friendName, online);
        if (oldValue == null)
        {
            friends.remove(friendName);
            throw new IllegalStateException("no friend with name: " + friendName);
        }//end if
    }// end setOnline

    public static class Status
    {
        public final String name;
        public final boolean online;

        /**
         * private, so Status objects are only created by STATUS_WRAPPER from map entries.
         */
        private Status(String name, boolean online)
        {
            this.name = name;
            this.online = online;
        }// end Status

        @Override
        public String toString()
        {
            return "Friend " + name + (online ? " (online)" : " (offline)");
        }// end toString
    }// end Status

    private static final Util.Wrapper<Status, Map.Entry<String, Boolean>> STATUS_WRAPPER =
        new Util.Wrapper<Status, Map.Entry<String, Boolean>>()
        {
            @Override
            public Status wrap(Map.Entry<String, Boolean> entry) throws Exception
            {
                return new Status(entry.getKey(), entry.getValue());
            }//end wrap
        };// end STATUS_WRAPPER

    public boolean isEmpty()
    {
        return friends.isEmpty();
    }// end isEmpty

    public boolean addFriendshipRequest(String userName)
    {
        // a second request from the same name throws, so the add below only returns true; existing
        // friends are not checked here.
        if (friendshipRequests.contains(userName))
        {
            throw new IllegalStateException(userName + " is already a friend");
        }//end if
        return friendshipRequests.add(userName);
    }//end addFriendshipRequest

    public boolean removeFriendshipRequest(String userName)
    {
        // returns false when there was no request from that name.
        return friendshipRequests.remove(userName);
    }//end removeFriendshipRequest

    public boolean hasFriendshipRequest(String userName)
    {
        return friendshipRequests.contains(userName);
    }//end hasFriendshipRequest

}// end FriendList
