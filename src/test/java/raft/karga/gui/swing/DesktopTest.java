package raft.karga.gui.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static raft.karga.Clients.await;
import static raft.karga.Clients.choose;
import static raft.karga.Clients.enter;
import static raft.karga.Clients.find;
import static raft.karga.Clients.guest;
import static raft.karga.Clients.popup;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import raft.karga.Clients;
import raft.karga.core.User;
import raft.karga.world.KConfig;

/**
 * Leaving the world: logout, and exit by closing the window.
 */
class DesktopTest {
	private final ResourceBundle resources = ResourceBundle.getBundle("raft.karga.gui.swing.res.RDesktop", KConfig.locale);
	
	/**
	 * Logout in the popup closes the socket: the others in the node see the user exit, and the
	 * login panel is back.
	 */
	@Test
	void logout() throws Exception {
		final Desktop desktop = guest("guest", User.Sex.MALE), other = guest("guest", User.Sex.MALE);
		enter(desktop, other);
		final String name = desktop.getUser().name;
		popup(desktop);
		choose(resources.getString("LOGOUT_ACTION"));
		await("the other sees the exit", () -> !other.getUser().getNode().hasUser(name));
		assertFalse(desktop.getConnector().isConnected());
		await("login panel back", find(desktop, LoginPanel.class)::isVisible);
	}
	
	/**
	 * Closing the window exits the program with status 0 once the socket is closed, so the others
	 * see the user exit. System.exit is refused here and only its status kept.
	 */
	@Test
	void windowCloseExits() throws Exception {
		final Desktop desktop = guest("guest", User.Sex.MALE), other = guest("guest", User.Sex.MALE);
		enter(desktop, other);
		final List<Integer> exits = new ArrayList<Integer>();
		final SecurityManager securityManager = System.getSecurityManager();
		try {
			final String name = desktop.getUser().name;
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
			await("the other sees the exit", () -> !other.getUser().getNode().hasUser(name));
		} finally {
			System.setSecurityManager(securityManager);
		}
	}
	
	@AfterEach
	void close() {
		Clients.closeAll();
	}
}
