package raft.karga.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The friend list a user's friends panel and popup read, kept by the friend events.
 */
class FriendListTest {
	
	/**
	 * Becoming friends drops the requests between the two, both ways; a friend cannot be asked
	 * again.
	 */
	@Test
	void friendshipEndsRequests() {
		FriendList list = new FriendList();
		list.addPendingRequest("ayse");
		list.addFriendshipRequest("ayse");
		assertTrue(list.add("ayse"));
		assertFalse(list.hasPendingRequest("ayse"));
		assertFalse(list.hasFriendshipRequest("ayse"));
		assertThrows(IllegalStateException.class, () -> list.addPendingRequest("ayse"));
	}
	
	/**
	 * Only a friend is on or off line: a stranger's status is refused and does not make it a
	 * friend.
	 */
	@Test
	void onlineOnlyForFriends() {
		FriendList list = new FriendList();
		list.add("ayse");
		assertFalse(list.isOnline("ayse"));
		list.setOnline("ayse", true);
		assertTrue(list.isOnline("ayse"));
		assertThrows(IllegalStateException.class, () -> list.setOnline("ali", true));
		assertFalse(list.contains("ali"));
	}
}
