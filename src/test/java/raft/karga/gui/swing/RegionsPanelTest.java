package raft.karga.gui.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static raft.karga.Clients.find;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import raft.karga.Clients;
import raft.karga.core.User;
import raft.karga.core.Util;
import raft.karga.world.User3D;
import raft.karga.world.UserWorld;

/**
 * The regions panel: the region list shown after login and Enter, which puts the user into the
 * region's entry node. Its static helpers are shared by the other tests of the world view.
 */
class RegionsPanelTest {
	private static final List<Desktop> started = new ArrayList<Desktop>();

	/**
	 * A guest sees both visible regions, enters the chosen one and stands in its entry node's
	 * world; the users already there and the ones coming later see each other.
	 */
	@Test
	void guestEntersTheChosenRegionAndMeetsTheOthersThere() throws Exception {
		final Desktop first = guest("regions");
		final RegionsPanel panel = find(first, RegionsPanel.class);
		Clients.await("the regions panel", panel::isVisible);
		final JList<?> list = find(panel, JList.class);
		assertEquals(2, list.getModel().getSize());
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < list.getModel().getSize(); i++) {
				if (list.getModel().getElementAt(i).equals("park"))
					list.setSelectedIndex(i);
			}
			button(panel, "let me go").doClick();
		});
		awaitWorld(first);
		final UserWorld world = world(first);
		assertEquals("square", world.worldInfo.name);
		assertEquals(first.getUser().name, world.getUser().user.name);
		assertFalse(panel.isVisible());
		
		final Desktop second = enter(guest("regions"), "park");
		Clients.await("the first in the second's world", () -> has(second, first.getUser().name));
		Clients.await("the second in the first's world", () -> has(first, second.getUser().name));
	}
	
	/**
	 * Logs out and closes every client a test started.
	 */
	@AfterEach
	void leave() throws Exception {
		leaveAll();
	}
	
	// helpers shared by the tests of the world view
	
	/**
	 * @return the desktop of a new client logged in as a new guest
	 */
	static Desktop guest(String prefix) throws Exception {
		final Desktop desktop = start();
		desktop.getConnector().guestLogin(Clients.newName(prefix), User.Sex.FEMALE);
		return desktop;
	}
	
	/**
	 * Logs the account in, waiting while the server still holds it from an earlier test.
	 */
	static Desktop user(String name, String password) throws Exception {
		final Desktop desktop = start();
		Clients.await("a login of " + name, () -> {
			try {
				desktop.getConnector().userLogin(name, password);
				return true;
			} catch (Util.DuplicateUserException e) {
				return false;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		return desktop;
	}
	
	/**
	 * A new client whose desktop reset has run, so a login does not meet its connection closed.
	 */
	private static Desktop start() throws Exception {
		final Desktop desktop = Clients.start().getDesktop();
		SwingUtilities.invokeAndWait(() -> {});
		started.add(desktop);
		return desktop;
	}
	
	/**
	 * Enters the region as -region does and waits for the own avatar in the entry node's world.
	 */
	static Desktop enter(Desktop desktop, String region) throws Exception {
		desktop.getConnector().getSession().enterRegion(region);
		awaitWorld(desktop);
		return desktop;
	}
	
	/**
	 * Waits for the own avatar in a world of the desktop.
	 */
	static void awaitWorld(Desktop desktop) throws InterruptedException {
		Clients.await("the world of " + desktop.getUser(), () -> world(desktop) != null && world(desktop).getUser() != null);
	}
	
	/**
	 * @return the world the desktop shows now, or null while it has none
	 */
	static UserWorld world(Desktop desktop) {
		return desktop.getWorldPanel().getWorld();
	}
	
	/**
	 * @return whether the desktop shows the named world with the own avatar in it
	 */
	static boolean in(Desktop desktop, String worldName) {
		final UserWorld world = world(desktop);
		return world != null && world.getUser() != null && world.worldInfo.name.equals(worldName);
	}
	
	/**
	 * @return whether the desktop's world holds an avatar of the user
	 */
	static boolean has(Desktop desktop, String userName) {
		final UserWorld world = world(desktop);
		if (world == null)
			return false;
		for (User3D user3d : world.getUsers()) {
			if (user3d.user.name.equals(userName))
				return true;
		}
		return false;
	}
	
	static void leaveAll() throws Exception {
		for (Desktop desktop : started) {
			SwingUtilities.invokeAndWait(() -> {
				if (desktop.getConnector().isConnected())
					desktop.logoutAction.actionPerformed(null);
				final Window window = SwingUtilities.getWindowAncestor(desktop);
				if (window != null)
					window.dispose();
			});
		}
		started.clear();
	}
	
	/**
	 * Dispatches a key event to the component on the event thread, as the keyboard does.
	 */
	static void key(Component component, int id, int modifiers, int keyCode, char keyChar) throws Exception {
		SwingUtilities.invokeAndWait(() -> component.dispatchEvent(
				new KeyEvent(component, id, System.currentTimeMillis(), modifiers, keyCode, keyChar)));
	}
	
	/**
	 * Types the text into the component, one key typed event a character.
	 */
	static void type(Component component, int modifiers, String text) throws Exception {
		for (char c : text.toCharArray()) {
			key(component, KeyEvent.KEY_TYPED, modifiers, KeyEvent.VK_UNDEFINED, c);
		}
	}
	
	/**
	 * @return the button with the text inside the container
	 */
	static AbstractButton button(Container container, String text) {
		return find(container, AbstractButton.class, button -> text.equals(button.getText()));
	}
	
	/**
	 * @return the lines of the desktop's events panel
	 */
	static String events(Desktop desktop) {
		return find(find(desktop, EventsPanel.class), JTextComponent.class).getText();
	}
	
	/**
	 * @return a PostMan listener of the type that hands the arguments of each call of the named
	 * method to the action, on the event thread right after the listeners registered before it
	 */
	static <T> T on(Class<T> type, String method, Consumer<Object[]> action) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, args) -> {
			if (m.getName().equals(method))
				action.accept(args);
			if (m.getName().equals("equals"))
				return proxy == args[0];
			if (m.getName().equals("hashCode"))
				return System.identityHashCode(proxy);
			return m.getName().equals("toString") ? method + " listener" : null;
		}));
	}
}
