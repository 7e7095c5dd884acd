package raft.karga.gui.swing;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static raft.karga.Clients.await;
import static raft.karga.Clients.click;
import static raft.karga.Clients.enter;
import static raft.karga.Clients.events;
import static raft.karga.Clients.find;
import static raft.karga.Clients.guest;
import static raft.karga.Clients.label;
import static raft.karga.Clients.user;
import static raft.karga.Clients.world;

import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import raft.karga.Clients;
import raft.karga.core.User;
import raft.karga.world.KConfig;

/**
 * The panels showing where the user is and what goes on: user info, location, selection and
 * events.
 */
class PanelsTest {
	
	/**
	 * User info shows a guest's name, sex and guest note, and a user's own profile with its
	 * wealth.
	 */
	@Test
	void infoShowsUser() throws Exception {
		final Desktop desktop = user("ali", "ali123"), guest = guest("guest", User.Sex.MALE);
		enter(desktop, guest);
		final String name = guest.getUser().name;
		final InfoPanel panel = find(desktop, InfoPanel.class);
		final Swing.TextPane text = find(panel, Swing.TextPane.class);
		
		SwingUtilities.invokeAndWait(() -> desktop.showInfoPanel(desktop.getUser().getNode().getUser(name)));
		assertTrue(panel.isVisible());
		assertTrue(text.getText().startsWith(name + "\n(" + text("RInfoPanel", "male") + ")\n"));
		assertTrue(text.getText().contains(text("RInfoPanel", "guest")));
		
		SwingUtilities.invokeAndWait(() -> desktop.showInfoPanel(desktop.getUser()));
		assertTrue(text.getText().startsWith("ali\n"));
		assertTrue(text.getText().contains(text("RInfoPanel", "WEALTH") + ": "
				+ MessageFormat.format("{0}", desktop.getUser().getInventory().getWealth())));
		assertFalse(text.getText().contains(text("RInfoPanel", "guest")));
	}
	
	/**
	 * The location panel names the user and the node it is in, and the events panel tells of the
	 * others entering and exiting the node.
	 */
	@Test
	void locationAndEvents() throws Exception {
		final Desktop desktop = guest("guest", User.Sex.MALE), other = guest("guest", User.Sex.MALE);
		enter(desktop);
		final LocationPanel location = find(desktop, LocationPanel.class);
		assertTrue(label(location, MessageFormat.format(text("RLocationPanel", "usernamePattern"), desktop.getUser().name)));
		assertTrue(label(location, MessageFormat.format(text("RLocationPanel", "locationPattern"), "park",
				desktop.getUser().getNode().getName())));
		
		enter(other);
		final String name = other.getUser().name;
		await("entered in the events", () -> events(desktop).contains(event("USER_ENTERED_PATTERN", name)));
		Clients.close(other);
		await("exited in the events", () -> events(desktop).contains(event("ONE_EXITED_PATTERN", name)));
	}
	
	/**
	 * A click on another user's avatar selects it, and the selection panel shows its name.
	 */
	@Test
	void selectionShowsUsers() throws Exception {
		final Desktop desktop = guest("guest", User.Sex.MALE), other = guest("guest", User.Sex.MALE);
		enter(desktop, other);
		final String name = other.getUser().name;
		click(desktop, world(desktop, name), MouseEvent.BUTTON1);
		await("selected user shown", () -> label(find(desktop, SelectionPanel.class), name));
	}
	
	@AfterEach
	void close() {
		Clients.closeAll();
	}
	
	private static String text(String bundle, String key) {
		return ResourceBundle.getBundle("raft.karga.gui.swing.res." + bundle, KConfig.locale).getString(key);
	}
	
	/**
	 * @return the line of the events panel bundle's pattern for the user, as shown
	 */
	private static String event(String key, String userName) {
		return MessageFormat.format(text("REventsPanel", key), userName).replaceAll("<[^>]*>", "");
	}
}
