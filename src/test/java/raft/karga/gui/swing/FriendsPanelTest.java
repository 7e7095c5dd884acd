package raft.karga.gui.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static raft.karga.Clients.await;
import static raft.karga.Clients.choose;
import static raft.karga.Clients.click;
import static raft.karga.Clients.enter;
import static raft.karga.Clients.find;
import static raft.karga.Clients.press;
import static raft.karga.Clients.shown;
import static raft.karga.Clients.user;
import static raft.karga.Clients.world;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import raft.karga.Clients;
import raft.karga.core.FriendList;

/**
 * Friends: asked for with Suggest, to be friend in the popup on a user; answered, shown and
 * deleted in the friends panel, which the popup's Friends item opens.
 */
class FriendsPanelTest {
	/** the titles of the friends panel's lists */
	private static final String FRIENDS = "friends", PENDING = "pending requests";
	
	/**
	 * A request accepted in the panel makes both friends; the panel shows the friend going off
	 * and on line, and a delete ends the friendship on both sides.
	 */
	@Test
	void friendshipAcceptedShownAndDeleted() throws Exception {
		final Desktop friend = user("ayse", "ayse123"), ali = user("ali", "ali123");
		final FriendsPanel panel = request(ali, friend);
		select(panel, PENDING);
		press(panel, "accept");
		await("both friends", () -> friend.getUser().isFriendWith("ali") && ali.getUser().isFriendWith("ayse"));
		await("ali listed online", () -> online(panel, true));
		assertEquals(0, list(panel, PENDING).getModel().getSize());
		
		Clients.close(ali);
		await("ali listed offline", () -> online(panel, false));
		final Desktop again = user("ali", "ali123");
		await("ali listed online", () -> online(panel, true));
		
		select(panel, FRIENDS);
		press(panel, "delete");
		await("no more friends", () -> !friend.getUser().isFriendWith("ali") && !again.getUser().isFriendWith("ayse"));
		assertEquals(0, list(panel, FRIENDS).getModel().getSize());
	}
	
	/**
	 * A request rejected in the panel is dropped, and no one becomes a friend.
	 */
	@Test
	void rejectedRequestDropped() throws Exception {
		final Desktop friend = user("ayse", "ayse123"), desktop = user("ali", "ali123");
		final FriendsPanel panel = request(desktop, friend);
		select(panel, PENDING);
		press(panel, "reject");
		await("the request dropped", () -> list(panel, PENDING).getModel().getSize() == 0);
		assertFalse(friend.getUser().getFriendList().hasPendingRequest("ali"));
		assertFalse(friend.getUser().isFriendWith("ali"));
		assertFalse(desktop.getUser().isFriendWith("ayse"));
	}
	
	@AfterEach
	void close() {
		Clients.closeAll();
	}
	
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
		await("the request reached the friend", () -> friend.getUser().getFriendList().hasPendingRequest(desktop.getUser().name));
		
		click(friend, new Point(10, 10), MouseEvent.BUTTON3);
		choose("friends");
		FriendsPanel panel = shown(friend, FriendsPanel.class);
		await("the request listed", () -> list(panel, PENDING).getModel().getSize() == 1
				&& desktop.getUser().name.equals(list(panel, PENDING).getModel().getElementAt(0)));
		return panel;
	}
	
	/**
	 * @return whether the friends list shows ali, and him on or off line as given
	 */
	private static boolean online(FriendsPanel panel, boolean online) {
		ListModel<?> friends = list(panel, FRIENDS).getModel();
		if (friends.getSize() != 1)
			return false;
		FriendList.Status status = (FriendList.Status) friends.getElementAt(0);
		return status.name.equals("ali") && status.online == online;
	}
	
	/**
	 * Selects the first entry of the list, as a click on it does.
	 */
	private static void select(FriendsPanel panel, String list) throws Exception {
		SwingUtilities.invokeAndWait(() -> list(panel, list).setSelectedIndex(0));
	}
	
	/**
	 * @return the list under the title
	 */
	private static JList<?> list(FriendsPanel panel, String title) {
		return find(find(panel, JComponent.class, c -> c.getBorder() instanceof TitledBorder
				&& title.equals(((TitledBorder) c.getBorder()).getTitle())), JList.class);
	}
}
