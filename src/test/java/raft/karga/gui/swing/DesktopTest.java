package raft.karga.gui.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static raft.karga.Clients.find;
import static raft.karga.Clients.close;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import raft.karga.Clients;
import raft.karga.core.User;
import raft.karga.world.KConfig;

/**
 * Leaving the world: logout, and exit by closing the window. The helpers here are shared by the
 * tests of the desktop's panels.
 */
class DesktopTest {
	private final ResourceBundle resources = ResourceBundle.getBundle("raft.karga.gui.swing.res.RDesktop", KConfig.locale);
	
	/**
	 * Logout in the popup closes the socket: the others in the node see the user exit, and the
	 * login panel is back.
	 */
	@Test
	void logout() throws Exception {
		final Desktop desktop = enter(), other = enter();
		try {
			final String name = desktop.getUser().name;
			Clients.await("the other sees the user", () -> other.getUser().getNode().hasUser(name));
			choose(desktop, resources.getString("LOGOUT_ACTION"));
			Clients.await("the other sees the exit", () -> !other.getUser().getNode().hasUser(name));
			assertFalse(desktop.getConnector().isConnected());
			Clients.await("login panel back", find(desktop, LoginPanel.class, panel -> true)::isVisible);
		} finally {
			close(desktop);
			close(other);
		}
	}
	
	/**
	 * Closing the window exits the program with status 0 once the socket is closed, so the others
	 * see the user exit. System.exit is refused here and only its status kept.
	 */
	@Test
	void windowCloseExits() throws Exception {
		final Desktop desktop = enter(), other = enter();
		final List<Integer> exits = new ArrayList<Integer>();
		final SecurityManager securityManager = System.getSecurityManager();
		try {
			final String name = desktop.getUser().name;
			Clients.await("the other sees the user", () -> other.getUser().getNode().hasUser(name));
			final Window frame = (Window) desktop.getTopLevelAncestor();
			System.setSecurityManager(new SecurityManager() {
				@Override
				public void checkPermission(Permission permission) {
				}
				
				@Override
				public void checkPermission(Permission permission, Object context) {
				}
				
				@Override
				public void checkExit(int status) {
					exits.add(status);
					throw new SecurityException("exit " + status);
				}
			});
			SwingUtilities.invokeAndWait(() -> assertThrows(SecurityException.class,
					() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING))));
			System.setSecurityManager(securityManager);
			assertEquals(List.of(0), exits);
			assertFalse(desktop.getConnector().isConnected());
			Clients.await("the other sees the exit", () -> !other.getUser().getNode().hasUser(name));
		} finally {
			System.setSecurityManager(securityManager);
			close(desktop);
			close(other);
		}
	}
	
	/**
	 * @return the desktop of a new guest in the park, its window shown, once its avatar is in the
	 * world
	 */
	static Desktop enter(String... options) throws Exception {
		final Desktop desktop = Clients.start(options).getDesktop();
		// the connection closed that the start posts is taken before the login
		SwingUtilities.invokeAndWait(() -> {});
		desktop.getConnector().guestLogin(Clients.newName("guest"), User.Sex.MALE);
		desktop.getConnector().getSession().enterRegion("park");
		Clients.await("avatar in the world", find(desktop, ActionPanel.class, panel -> true)::isVisible);
		return desktop;
	}
	
	/**
	 * Opens the world's popup with Escape, as a user can, and clicks its item of the text.
	 */
	static void choose(Desktop desktop, String text) throws Exception {
		final WorldPanel worldPanel = desktop.getWorldPanel();
		SwingUtilities.invokeAndWait(() -> worldPanel.dispatchEvent(new KeyEvent(worldPanel, KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED)));
		Clients.await("popup shown", () -> popup(desktop) != null);
		final JPopupMenu popup = popup(desktop);
		final JMenuItem item = find(popup, JMenuItem.class, i -> text.equals(i.getText()));
		SwingUtilities.invokeAndWait(() -> {
			popup.setVisible(false);
			item.doClick();
		});
	}
	
	/**
	 * @return the popup showing in the desktop's window or a window of its own, or null
	 */
	private static JPopupMenu popup(Desktop desktop) {
		final Window frame = (Window) desktop.getTopLevelAncestor();
		JPopupMenu popup = find(frame, JPopupMenu.class, JPopupMenu::isShowing);
		for (Window window : frame.getOwnedWindows())
			if (popup == null)
				popup = find(window, JPopupMenu.class, JPopupMenu::isShowing);
		return popup;
	}
	
	/**
	 * Clicks the button of the text in the container.
	 */
	static void click(Container container, String text) throws Exception {
		final AbstractButton button = find(container, AbstractButton.class, b -> text.equals(b.getText()));
		SwingUtilities.invokeAndWait(button::doClick);
	}
	
}
