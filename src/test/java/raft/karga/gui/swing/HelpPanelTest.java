package raft.karga.gui.swing;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static raft.karga.gui.swing.DesktopTest.click;
import static raft.karga.Clients.close;
import static raft.karga.gui.swing.DesktopTest.enter;
import static raft.karga.Clients.find;

import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.Test;

import raft.karga.Clients;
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
		final Desktop desktop = enter();
		try {
			click(find(desktop, ActionPanel.class, p -> true),
					ResourceBundle.getBundle("raft.karga.gui.swing.res.RActionPanel", KConfig.locale).getString("helpButton"));
			final HelpPanel panel = find(desktop, HelpPanel.class, p -> true);
			Clients.await("help shown", panel::isShowing);
			final Swing.EditorPane pane = find(panel, Swing.EditorPane.class, p -> true);
			final String backText = ResourceBundle.getBundle("raft.karga.gui.swing.res.RHelpPanel", KConfig.locale).getString("BACK_BUTTON");
			final AbstractButton back = find(panel, AbstractButton.class, b -> backText.equals(b.getText()));
			final URL index = pane.getPage();
			assertTrue(index.toString().endsWith("/help/en/index.html"));
			Clients.await("index page loaded", () -> pane.getText().contains("karga is a world"));
			assertFalse(back.isEnabled());
			
			final URL keys = new URL(index, "keys.html");
			SwingUtilities.invokeAndWait(() -> pane.fireHyperlinkUpdate(new HyperlinkEvent(pane,
					HyperlinkEvent.EventType.ACTIVATED, keys)));
			Clients.await("linked page loaded", () -> keys.equals(pane.getPage()) && pane.getText().contains("Click the world first"));
			assertTrue(back.isEnabled());
			
			click(panel, backText);
			Clients.await("index page back", () -> index.equals(pane.getPage()) && pane.getText().contains("karga is a world"));
			assertFalse(back.isEnabled());
		} finally {
			close(desktop);
		}
	}
}
