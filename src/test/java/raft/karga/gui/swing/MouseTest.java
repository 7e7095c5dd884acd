package raft.karga.gui.swing;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static raft.karga.Clients.find;

import com.threed.jpct.Interact2D;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import raft.karga.Clients;
import raft.karga.core.User;
import raft.karga.core.Util;
import raft.karga.net.Session;
import raft.karga.world.Interaction;
import raft.karga.world.KObject3D;
import raft.karga.world.User3D;
import raft.karga.world.UserWorld;

/**
 * The mouse in the world view: a click on a seizable point seizes it and the popup releases it,
 * both seen by the others in the node. Its static helpers drive clients the way their users do;
 * the panel tests of this package use them too.
 */
class MouseTest {
	
	/**
	 * A click on the bench seizes it, and the popup's release item lets it go; the other user in
	 * the node sees both.
	 */
	@Test
	void seizeAndRelease() throws Exception {
		Desktop other = guest("seen", User.Sex.MALE), desktop = guest("sitter", User.Sex.FEMALE);
		try {
			enter(other, desktop);
			final String name = desktop.getUser().name;
			
			click(desktop, bench(desktop), MouseEvent.BUTTON1);
			Clients.await("the bench seized, seen by the other", () -> Collections.singleton("bench").equals(
					other.getUser().getNode().getUser(name).getSeizedPoints()));
			
			click(desktop, new Point(10, 10), MouseEvent.BUTTON3);
			choose("stand up");
			Clients.await("the bench released, seen by the other",
					() -> other.getUser().getNode().getUser(name).getSeizedPoints().isEmpty());
			assertTrue(desktop.getUser().getSeizedPoints().isEmpty());
		} finally {
			logout(other, desktop);
		}
	}
	
	/**
	 * A point someone else sits on is offered to no one: a click on it seizes nothing and its
	 * popup has no seize item.
	 */
	@Test
	void seizedPointIsNotOffered() throws Exception {
		Desktop sitter = guest("sitter", User.Sex.MALE), desktop = guest("late", User.Sex.FEMALE);
		try {
			enter(sitter, desktop);
			final KObject3D bench = bench(desktop);
			click(sitter, bench(sitter), MouseEvent.BUTTON1);
			Clients.await("the bench seized, seen by the other", () -> desktop.getUser().getNode().isPointSeized("bench"));
			
			assertNull(bench.getDefaultAction());
			assertTrue(bench.getActions().isEmpty());
		} finally {
			logout(sitter, desktop);
		}
	}
	
	/**
	 * @return the seizable point "bench" of the user's world
	 */
	private static KObject3D bench(Desktop desktop) {
		for (Enumeration<?> objects = desktop.getWorldPanel().getWorld().getObjects(); objects.hasMoreElements(); ) {
			Object object = objects.nextElement();
			if (object instanceof KObject3D && ((KObject3D) object).getDefaultAction() instanceof Interaction.SeizeAction)
				return (KObject3D) object;
		}
		throw new AssertionError("no free seizable point");
	}
	
	// helpers of the tests of this package
	
	/**
	 * @return the desktop of a new client logged in as a new guest; the client has -noPause, so
	 * its world keeps running while another window has the focus
	 */
	static Desktop guest(String prefix, User.Sex sex) throws Exception {
		final Desktop desktop = client();
		desktop.getConnector().guestLogin(Clients.newName(prefix), sex);
		Clients.await("the login on the desktop", () -> desktop.getUser() != null);
		return desktop;
	}
	
	/**
	 * @return the desktop of a new client logged in as the account's user, once no other client
	 * holds it
	 */
	static Desktop user(String name, String password) throws Exception {
		final Desktop desktop = client();
		Clients.await(name + " free to log in", () -> {
			try {
				desktop.getConnector().userLogin(name, password);
				return true;
			} catch (Util.DuplicateUserException e) {
				return false;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		Clients.await("the login on the desktop", () -> desktop.getUser() != null);
		return desktop;
	}
	
	private static Desktop client() throws Exception {
		return Clients.start("-noPause").getDesktop();
	}
	
	/**
	 * The users enter the region park in turn, each once the ones before it see each other and a
	 * moment more: a user's appearance goes to the server by the message channel, and an enter
	 * that overtook it would show that user to the late comer nowhere. Returns when every one sees
	 * every other.
	 */
	static void enter(Desktop... desktops) throws Exception {
		for (int i = 0; i < desktops.length; i++) {
			desktops[i].getConnector().getSession().enterRegion("park");
			final List<Desktop> entered = Arrays.asList(desktops).subList(0, i + 1);
			Clients.await("the users seeing each other", () -> {
				for (Desktop desktop : entered) {
					for (Desktop other : entered) {
						User3D user3d = world(desktop, other.getUser().name);
						if (user3d == null || (desktop != other && !user3d.getVisibility()))
							return false;
					}
				}
				return true;
			});
			Thread.sleep(300);
		}
	}
	
	/**
	 * @return the named user's avatar in the desktop's world, null while it has none
	 */
	static User3D world(Desktop desktop, String name) {
		UserWorld world = desktop.getWorldPanel().getWorld();
		if (world == null || world.getUser() == null)
			return null;
		try {
			return world.getUser(name);
		} catch (NoSuchElementException e) {
			return null;
		}
	}
	
	/**
	 * Turns the camera, by dragging as a user does, until the object is the nearest one under its
	 * centre, then clicks it there with the button.
	 */
	static void click(Desktop desktop, Object3D object, int button) throws Exception {
		final WorldPanel panel = desktop.getWorldPanel();
		for (int drags = 0; ; drags++) {
			final UserWorld world = panel.getWorld();
			Clients.await("the camera at rest", () -> {
				SimpleVector before = world.getCamera().getPosition();
				sleep(150);
				return before.calcSub(world.getCamera().getPosition()).length() < 0.05f;
			});
			Point point = pointAt(panel, object);
			if (point != null) {
				click(desktop, point, button);
				return;
			}
			assertTrue(drags < 30, "cannot get " + object + " under the mouse");
			SwingUtilities.invokeAndWait(() -> {
				panel.dispatchEvent(mouseEvent(panel, MouseEvent.MOUSE_PRESSED, new Point(10, 10), MouseEvent.BUTTON1));
				panel.dispatchEvent(mouseEvent(panel, MouseEvent.MOUSE_DRAGGED, new Point(50, 10), MouseEvent.BUTTON1));
			});
		}
	}
	
	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
	
	/**
	 * Clicks the world view at the point with the button.
	 */
	static void click(Desktop desktop, Point point, int button) throws Exception {
		final WorldPanel panel = desktop.getWorldPanel();
		SwingUtilities.invokeAndWait(() -> panel.dispatchEvent(mouseEvent(panel, MouseEvent.MOUSE_CLICKED, point, button)));
	}
	
	private static MouseEvent mouseEvent(Component component, int id, Point point, int button) {
		return new MouseEvent(component, id, System.currentTimeMillis(), 0, point.x, point.y, 1, false, button);
	}
	
	/**
	 * @return where the object's centre shows in the panel, if no nearer object covers it there;
	 * else null
	 */
	private static Point pointAt(WorldPanel panel, Object3D object) {
		UserWorld world = panel.getWorld();
		SimpleVector centre = Interact2D.project3D2D(world.getCamera(), panel.getFrameBuffer(), object.getTransformedCenter());
		if (centre == null)
			return null;
		float resolution = panel.getSampling().resolution;
		Point origin = panel.getPointInFrameBuffer(new Point(0, 0));
		Point point = new Point((int) ((centre.x - origin.x) / resolution), (int) ((centre.y - origin.y) / resolution));
		if (!new Rectangle(panel.getSize()).contains(point))
			return null;
		Point inBuffer = panel.getPointInFrameBuffer(point);
		int id = Interact2D.getObjectID(Interact2D.pickPolygon(world.getVisibilityList(),
				Interact2D.reproject2D3D(world.getCamera(), panel.getFrameBuffer(), inBuffer.x, inBuffer.y)));
		if (id == -1)
			return null;
		Object3D picked = world.getObject(id);
		boolean hit = picked == object || Arrays.asList(picked.getParents()).contains(object)
				|| (picked instanceof User3D.UserLodObject && ((User3D.UserLodObject) picked).user3d == object);
		return hit ? point : null;
	}
	
	/**
	 * Chooses the item of the shown popup that the texts lead to, through its submenus.
	 */
	static void choose(String... texts) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
			assertTrue(path.length > 0, "no popup shown");
			JPopupMenu popup = (JPopupMenu) path[0];
			Component[] items = popup.getComponents();
			for (int i = 0; i < texts.length; i++) {
				AbstractButton item = null;
				for (Component component : items) {
					if (component instanceof AbstractButton && texts[i].equals(((AbstractButton) component).getText()))
						item = (AbstractButton) component;
				}
				assertNotNull(item, "no item " + texts[i]);
				if (i < texts.length - 1) {
					items = ((JMenu) item).getMenuComponents();
				} else {
					popup.setVisible(false);
					item.doClick();
				}
			}
		});
	}
	
	/**
	 * @return the shown button with the text in the container
	 */
	static AbstractButton button(Container container, String text) {
		return find(container, AbstractButton.class, button -> button.isShowing() && text.equals(button.getText()));
	}
	
	/**
	 * Presses the shown button with the text in the container, waiting for what it does on the
	 * event thread.
	 */
	static void press(Container container, String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			AbstractButton button = button(container, text);
			assertNotNull(button, "no button " + text + " shown in " + container);
			assertTrue(button.isEnabled(), text + " is disabled");
			button.doClick();
		});
	}
	
	/**
	 * Presses the button when the event thread is free, for a button that opens a modal dialog.
	 */
	static void pressLater(Container container, String text) {
		SwingUtilities.invokeLater(() -> button(container, text).doClick());
	}
	
	/**
	 * Waits until the desktop shows a panel of the type.
	 */
	static <T extends Component> T shown(Desktop desktop, Class<T> type) throws InterruptedException {
		final T panel = find(desktop, type);
		Clients.await(type.getSimpleName() + " shown", () -> panel.isShowing());
		return panel;
	}
	
	/**
	 * Logs the users out with the popup's action; the server drops each at once, so another test
	 * can log in as it.
	 */
	static void logout(Desktop... desktops) throws Exception {
		for (Desktop desktop : desktops) {
			Session session = desktop.getConnector().getSession();
			if (session == null)
				continue;
			SwingUtilities.invokeAndWait(() -> desktop.logoutAction.actionPerformed(null));
			try {
				session.release();
			} catch (Exception alreadyDropped) {
				// the server saw the closed socket first
			}
		}
	}
}
