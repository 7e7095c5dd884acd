/*
 * Tests the help panel as a guest sees it: the localized help button opens it on the index page, a
 * hyperlink event fired on its editor pane loads the keys page, and Back returns to the index.
 * Each page is awaited by its URL and a phrase of its text, and Back must be disabled on the index
 * and enabled after the link.
 */
package raft.karga.gui.swing;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static raft.karga.Clients.await;
import static raft.karga.Clients.button;
import static raft.karga.Clients.enter;
import static raft.karga.Clients.find;
import static raft.karga.Clients.guest;
import static raft.karga.Clients.press;

import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import raft.karga.Clients;
import raft.karga.core.User;
import raft.karga.world.KConfig;

/**
 * The help, opened with the help button of the action panel.
 */
class HelpPanelTest {
	
	/**
	 * The help button opens the help at its index page; a link loads its page, and Back returns to
	 * the index.
	 */
	@Test
	void opensPageAndBackReturns() throws Exception {
		final Desktop desktop = guest("guest", User.Sex.MALE);
		enter(desktop);
		press(find(desktop, ActionPanel.class),
				ResourceBundle.getBundle("raft.karga.gui.swing.res.RActionPanel", KConfig.locale).getString("helpButton"));
		final HelpPanel panel = find(desktop, HelpPanel.class);
		await("help shown", panel::isShowing);
		final Swing.EditorPane pane = find(panel, Swing.EditorPane.class);
		// The Back label is read from the help panel's bundle for the configured locale, so the
		// later press matches the shown text.
		final String backText = ResourceBundle.getBundle("raft.karga.gui.swing.res.RHelpPanel", KConfig.locale).getString("BACK_BUTTON");
		final AbstractButton back = button(panel, backText);
		final URL index = pane.getPage();
		assertTrue(index.toString().endsWith("/help/en/index.html"));
		await("index page loaded", () -> pane.getText().contains("karga is a world"));
		assertFalse(back.isEnabled());
		
		// Resolved against the index URL, so the keys page sits beside index.html in the same help
		// folder.
		final URL keys = new URL(index, "keys.html");
		// Fired on the event thread, this event acts as a click on a link in the page.
		SwingUtilities.invokeAndWait(() -> pane.fireHyperlinkUpdate(new HyperlinkEvent(pane,
				HyperlinkEvent.EventType.ACTIVATED, keys)));
		await("linked page loaded", () -> keys.equals(pane.getPage()) && pane.getText().contains("Click the world first"));
		assertTrue(back.isEnabled());
		
		press(panel, backText);
		await("index page back", () -> index.equals(pane.getPage()) && pane.getText().contains("karga is a world"));
		assertFalse(back.isEnabled());
	}
	
	@AfterEach
	void close() {
		Clients.closeAll();
	}
}
