package raft.karga.gui.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static raft.karga.Clients.find;
import static raft.karga.Clients.pressLater;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import raft.karga.Clients;
import raft.karga.core.User;
import raft.karga.world.KConfig;

/**
 * The login panel, used through its own fields and buttons as a user would.
 */
class LoginPanelTest {
	private final ResourceBundle resources = ResourceBundle.getBundle("raft.karga.gui.swing.res.RLoginPanel", KConfig.locale);
	private Desktop desktop;
	private LoginPanel panel;
	
	@BeforeEach
	void start() throws Exception {
		desktop = Clients.start().getDesktop();
		panel = find(desktop, LoginPanel.class);
		Clients.await("login panel shown", panel::isShowing);
	}
	
	@AfterEach
	void close() {
		Clients.close(desktop);
	}
	
	/**
	 * The server checks the password: a wrong one shows the authentication message and logs no
	 * one in; the right one logs the user in and hides the panel.
	 */
	@Test
	void userLogin() throws Exception {
		type("ayse", "wrong");
		pressLater(panel, resources.getString("loginButton"));
		assertEquals(resources.getString("errorAuthentication"), dismissError());
		assertNull(desktop.getUser());
		assertTrue(panel.isShowing());
		
		type("ayse", "ayse123");
		pressLater(panel, resources.getString("loginButton"));
		Clients.await("ayse logged in", () -> desktop.getUser() != null);
		assertEquals("ayse", desktop.getUser().name);
		assertFalse(desktop.getUser().isGuest());
		Clients.await("login panel hidden", () -> !panel.isShowing());
	}
	
	/**
	 * An empty name is refused with its message before the server is asked, and the password
	 * typed is cleared.
	 */
	@Test
	void emptyNameRefused() throws Exception {
		type("", "ayse123");
		pressLater(panel, resources.getString("loginButton"));
		assertEquals(resources.getString("errorEmptyUserName"), dismissError());
		assertFalse(desktop.getConnector().isConnected());
		assertEquals(0, find(panel, Swing.PasswordField.class).getPassword().length);
	}
	
	/**
	 * The guest box swaps the password row for the sex row and logs in a guest of the chosen sex.
	 */
	@Test
	void guestLogin() throws Exception {
		final String name = Clients.newName("guest");
		pressLater(panel, resources.getString("guestLogin"));
		assertFalse(find(panel, Swing.PasswordField.class).isShowing());
		pressLater(panel, resources.getString("female"));
		type(name, "");
		pressLater(panel, resources.getString("loginButton"));
		Clients.await("guest logged in", () -> desktop.getUser() != null);
		assertEquals(name, desktop.getUser().name);
		assertTrue(desktop.getUser().isGuest());
		assertEquals(User.Sex.FEMALE, desktop.getUser().sex);
	}
	
	/**
	 * Fills the name and password fields.
	 */
	private void type(String name, String password) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			find(panel, Swing.TextField.class).setText(name);
			find(panel, Swing.PasswordField.class).setText(password);
		});
	}
	
	/**
	 * Waits for the error dialog on the desktop, closes it with its button and returns its message.
	 */
	private Object dismissError() throws Exception {
		Clients.await("error dialog", () -> find(desktop, JOptionPane.class, Component::isShowing) != null);
		final JOptionPane pane = find(desktop, JOptionPane.class, Component::isShowing);
		SwingUtilities.invokeLater(find(pane, JButton.class)::doClick);
		Clients.await("error dialog closed", () -> !pane.isShowing());
		return pane.getMessage();
	}
}
