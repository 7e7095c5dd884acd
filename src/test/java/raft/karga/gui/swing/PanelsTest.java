package raft.karga.gui.swing;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static raft.karga.Clients.close;
import static raft.karga.gui.swing.DesktopTest.enter;
import static raft.karga.Clients.find;

import java.awt.Component;
import java.awt.Container;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import raft.karga.Clients;
import raft.karga.client.Gui;
import raft.karga.core.User;
import raft.karga.world.KConfig;
import raft.karga.world.KObject3D;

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
		final Desktop desktop = Clients.start().getDesktop(), guest = enter();
		try {
			SwingUtilities.invokeAndWait(() -> {});
			desktop.getConnector().userLogin("ali", "ali123");
			desktop.getConnector().getSession().enterRegion("park");
			final String name = guest.getUser().name;
			Clients.await("ali sees the guest", () -> desktop.getUser() != null && desktop.getUser().getNode() != null
					&& desktop.getUser().getNode().hasUser(name));
			final InfoPanel panel = find(desktop, InfoPanel.class, p -> true);
			final Swing.TextPane text = find(panel, Swing.TextPane.class, p -> true);
			
			SwingUtilities.invokeAndWait(() -> desktop.showInfoPanel(desktop.getUser().getNode().getUser(name)));
			assertTrue(panel.isVisible());
			assertTrue(text.getText().startsWith(name + "\n(" + text("RInfoPanel", "male") + ")\n"));
			assertTrue(text.getText().contains(text("RInfoPanel", "guest")));
			
			SwingUtilities.invokeAndWait(() -> desktop.showInfoPanel(desktop.getUser()));
			assertTrue(text.getText().startsWith("ali\n"));
			assertTrue(text.getText().contains(text("RInfoPanel", "WEALTH") + ": "
					+ MessageFormat.format("{0}", desktop.getUser().getInventory().getWealth())));
			assertFalse(text.getText().contains(text("RInfoPanel", "guest")));
		} finally {
			close(desktop);
			close(guest);
		}
	}
	
	/**
	 * The location panel names the user and the node it is in, and the events panel tells of the
	 * others entering and exiting the node.
	 */
	@Test
	void locationAndEvents() throws Exception {
		final Desktop desktop = enter();
		Desktop other = null;
		try {
			final LocationPanel location = find(desktop, LocationPanel.class, p -> true);
			assertTrue(location.isVisible());
			assertTrue(labels(location).contains(MessageFormat.format(text("RLocationPanel", "usernamePattern"), desktop.getUser().name)));
			assertTrue(labels(location).contains(MessageFormat.format(text("RLocationPanel", "locationPattern"), "park",
					desktop.getUser().getNode().getName())));
			
			final Swing.ColorPane events = find(find(desktop, EventsPanel.class, p -> true), Swing.ColorPane.class, p -> true);
			other = enter();
			final String name = other.getUser().name;
			Clients.await("entered in the events", () -> events.getText().contains(event("USER_ENTERED_PATTERN", name)));
			close(other);
			other = null;
			Clients.await("exited in the events", () -> events.getText().contains(event("ONE_EXITED_PATTERN", name)));
		} finally {
			close(desktop);
			if (other != null)
				close(other);
		}
	}
	
	/**
	 * The selection panel shows the names of the users selected.
	 */
	@Test
	void selectionShowsUsers() throws Exception {
		final Desktop desktop = enter(), other = enter();
		try {
			final String name = other.getUser().name;
			Clients.await("the other in the node", () -> desktop.getUser().getNode().hasUser(name));
			final User user = desktop.getUser().getNode().getUser(name);
			final SelectionPanel panel = find(desktop, SelectionPanel.class, p -> true);
			assertTrue(panel.isVisible());
			desktop.getPostMan().postSelectionChanged(new Gui.Selection(Set.<KObject3D> of(desktop.getAvatarBank().getUser3D(user))));
			Clients.await("selected user shown", () -> labels(panel).contains(name));
		} finally {
			close(desktop);
			close(other);
		}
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
	
	/**
	 * @return the texts of the labels in the container's tree
	 */
	private static List<String> labels(Container container) {
		final List<String> texts = new ArrayList<String>();
		for (Component component : container.getComponents()) {
			if (component instanceof JLabel)
				texts.add(((JLabel) component).getText());
			if (component instanceof Container)
				texts.addAll(labels((Container) component));
		}
		return texts;
	}
}
