package raft.karga.gui.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static raft.karga.gui.swing.MouseTest.choose;
import static raft.karga.gui.swing.MouseTest.click;
import static raft.karga.gui.swing.MouseTest.enter;
import static raft.karga.gui.swing.MouseTest.logout;
import static raft.karga.gui.swing.MouseTest.press;
import static raft.karga.gui.swing.MouseTest.shown;
import static raft.karga.gui.swing.MouseTest.user;
import static raft.karga.gui.swing.MouseTest.world;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import raft.karga.Clients;
import raft.karga.core.FriendList;

/**
 * Friends: asked for with Suggest, to be friend in the popup on a user; answered, shown and
 * deleted in the friends panel, which the popup's Friends item opens.
 */
class FriendsPanelTest {
	
	/**
	 * A request accepted in the panel makes both friends; the panel shows the friend going off
	 * and on line, and a delete ends the friendship on both sides.
	 */
	@Test
	void friendshipAcceptedShownAndDeleted() throws Exception {
		final Desktop friend = user("ayse", "ayse123");
		final Desktop[] desktop = {user("ali", "ali123")};
		try {
			final FriendsPanel panel = request(desktop[0], friend);
			select(panel, PENDING);
			press(panel, "accept");
			Clients.await("both friends", () -> friend.getUser().isFriendWith("ali") && desktop[0].getUser().isFriendWith("ayse"));
			Clients.await("ali listed online", () -> online(panel, true));
			assertEquals(0, list(panel, PENDING).getSize());
			
			logout(desktop[0]);
			Clients.await("ali listed offline", () -> online(panel, false));
			desktop[0] = user("ali", "ali123");
			Clients.await("ali listed online", () -> online(panel, true));
			
			select(panel, FRIENDS);
			press(panel, "delete");
			Clients.await("no more friends", () -> !friend.getUser().isFriendWith("ali") && !desktop[0].getUser().isFriendWith("ayse"));
			assertEquals(0, list(panel, FRIENDS).getSize());
		} finally {
			logout(friend, desktop[0]);
		}
	}
	
	/**
	 * A request rejected in the panel is dropped, and no one becomes a friend.
	 */
	@Test
	void rejectedRequestDropped() throws Exception {
		final Desktop friend = user("ayse", "ayse123"), desktop = user("ali", "ali123");
		try {
			final FriendsPanel panel = request(desktop, friend);
			select(panel, PENDING);
			press(panel, "reject");
			Clients.await("the request dropped", () -> list(panel, PENDING).getSize() == 0);
			assertFalse(friend.getUser().getFriendList().hasPendingRequest("ali"));
			assertFalse(friend.getUser().isFriendWith("ali"));
			assertFalse(desktop.getUser().isFriendWith("ayse"));
		} finally {
			logout(friend, desktop);
		}
	}
	
	/** the friends panel's lists, in their order */
	private static final int FRIENDS = 0, PENDING = 1;
	
	/**
	 * The user asks the friend for friendship from the popup on the friend's avatar; the friend
	 * opens its friends panel from the popup.
	 * 
	 * @return the friend's friends panel, listing the request
	 */
	private static FriendsPanel request(Desktop desktop, Desktop friend) throws Exception {
		enter(friend, desktop);
		click(desktop, world(desktop, friend.getUser().name), MouseEvent.BUTTON3);
		choose("suggest", "to be friend");
		Clients.await("the request reached the friend", () -> friend.getUser().getFriendList().hasPendingRequest(desktop.getUser().name));
		
		click(friend, new Point(10, 10), MouseEvent.BUTTON3);
		choose("friends");
		FriendsPanel panel = shown(friend, FriendsPanel.class);
		Clients.await("the request listed", () -> list(panel, PENDING).getSize() == 1
				&& desktop.getUser().name.equals(list(panel, PENDING).getElementAt(0)));
		return panel;
	}
	
	/**
	 * @return whether the friends list shows ali, and him on or off line as given
	 */
	private static boolean online(FriendsPanel panel, boolean online) {
		ListModel<?> friends = list(panel, FRIENDS);
		if (friends.getSize() != 1)
			return false;
		FriendList.Status status = (FriendList.Status) friends.getElementAt(0);
		return status.name.equals("ali") && status.online == online;
	}
	
	/**
	 * Selects the first entry of the list, as a click on it does.
	 */
	private static void select(FriendsPanel panel, int list) throws Exception {
		SwingUtilities.invokeAndWait(() -> lists(panel).get(list).setSelectedIndex(0));
	}
	
	private static ListModel<?> list(FriendsPanel panel, int list) {
		return lists(panel).get(list).getModel();
	}
	
	private static List<JList<?>> lists(Container container) {
		List<JList<?>> lists = new ArrayList<JList<?>>();
		for (Component component : container.getComponents()) {
			if (component instanceof JList)
				lists.add((JList<?>) component);
			else if (component instanceof Container)
				lists.addAll(lists((Container) component));
		}
		return lists;
	}
}
