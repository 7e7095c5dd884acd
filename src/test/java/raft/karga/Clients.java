package raft.karga;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.threed.jpct.Interact2D;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.function.Executable;

import raft.karga.core.User;
import raft.karga.core.Util;
import raft.karga.gui.KargaClient;
import raft.karga.gui.Main;
import raft.karga.gui.swing.AcceptPanel;
import raft.karga.gui.swing.ActionPanel;
import raft.karga.gui.swing.Desktop;
import raft.karga.gui.swing.EventsPanel;
import raft.karga.gui.swing.SuggestPanel;
import raft.karga.gui.swing.WorldPanel;
import raft.karga.world.User3D;
import raft.karga.world.UserWorld;

/**
 * What the job tests share: the server stand-in, started once in this JVM by gui/Main's -server
 * (with its own client left hidden), clients built the way gui/Main builds them, joining it on
 * this machine, and the ways their users drive them.
 */
public class Clients {
	private static boolean serverStarted = false;
	private static int lastNo = 0;
	private static final List<Desktop> started = new ArrayList<Desktop>();
	
	/**
	 * Starts the server stand-in with the base dir stubs/server, once.
	 */
	public static synchronized void startServer() throws Exception {
		if (!serverStarted) {
			Main.main(new String[] {"-server", "stubs/server", "-host", "localhost", "-dontLoadSettings", "-noPack"});
			serverStarted = true;
		}
	}
	
	/**
	 * @return a user name not used before in this JVM
	 */
	public static synchronized String newName(String prefix) {
		return prefix + ++lastNo;
	}
	
	/**
	 * @return a client joined to the server with -host localhost -dontLoadSettings and the given
	 * options, its desktop shown and reset
	 */
	public static KargaClient start(String... options) throws Exception {
		startServer();
		List<String> args = new ArrayList<String>(Arrays.asList("-host", "localhost", "-dontLoadSettings"));
		args.addAll(Arrays.asList(options));
		KargaClient client = new KargaClient(new Util.ComLineArgs(args.toArray(new String[args.size()])));
		started.add(client.getDesktop());
		// the reset the desktop posts to the event thread runs before a login
		SwingUtilities.invokeAndWait(() -> {});
		return client;
	}
	
	/**
	 * @return the desktop of a new client logged in as a new guest; the client has -noPause, so
	 * its world keeps running while another window has the focus
	 */
	public static Desktop guest(String prefix, User.Sex sex) throws Exception {
		final Desktop desktop = start("-noPause").getDesktop();
		desktop.getConnector().guestLogin(newName(prefix), sex);
		await("the login on the desktop", () -> desktop.getUser() != null);
		return desktop;
	}
	
	/**
	 * @return the desktop of a new client logged in as the account's user, once no other client
	 * holds it
	 */
	public static Desktop user(String name, String password) throws Exception {
		final Desktop desktop = start("-noPause").getDesktop();
		await(name + " free to log in", () -> {
			try {
				desktop.getConnector().userLogin(name, password);
				return true;
			} catch (Util.DuplicateUserException e) {
				return false;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		await("the login on the desktop", () -> desktop.getUser() != null);
		return desktop;
	}
	
	/**
	 * The users enter the region park in turn, each once the ones before it see each other and a
	 * moment more: a user's appearance goes to the server by the message channel, and an enter
	 * that overtook it would show that user to the late comer nowhere. Returns when every one sees
	 * every other and its own action panel.
	 */
	public static void enter(Desktop... desktops) throws Exception {
		for (int i = 0; i < desktops.length; i++) {
			desktops[i].getConnector().getSession().enterRegion("park");
			final List<Desktop> entered = Arrays.asList(desktops).subList(0, i + 1);
			await("the users seeing each other", () -> {
				for (Desktop desktop : entered) {
					if (!find(desktop, ActionPanel.class).isVisible())
						return false;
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
	 * @return the world the desktop shows now, or null while it has none
	 */
	public static UserWorld world(Desktop desktop) {
		return desktop.getWorldPanel().getWorld();
	}
	
	/**
	 * @return the named user's avatar in the desktop's world, null while it has none
	 */
	public static User3D world(Desktop desktop, String name) {
		UserWorld world = world(desktop);
		if (world == null || world.getUser() == null)
			return null;
		try {
			return world.getUser(name);
		} catch (NoSuchElementException e) {
			return null;
		}
	}
	
	/**
	 * @return whether the desktop shows the named world with the own avatar in it
	 */
	public static boolean in(Desktop desktop, String worldName) {
		final UserWorld world = world(desktop);
		return world != null && world.getUser() != null && world.worldInfo.name.equals(worldName);
	}
	
	/**
	 * Closes the desktop's connection and its window.
	 */
	public static void close(Desktop desktop) {
		desktop.reset();
		((Window) desktop.getTopLevelAncestor()).dispose();
	}
	
	/**
	 * Closes every client started here; the server sees each socket closed.
	 */
	public static void closeAll() {
		for (Desktop desktop : started)
			close(desktop);
		started.clear();
	}
	
	/**
	 * Waits up to 20 seconds for the condition, then fails naming what it waited for.
	 */
	public static void await(String what, BooleanSupplier condition) throws InterruptedException {
		final long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			Thread.sleep(50);
		}
	}
	
	/**
	 * @return what the code printed to System.out
	 */
	public static String printed(Executable code) throws Throwable {
		final PrintStream out = System.out;
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			code.execute();
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}
	
	/**
	 * @return the first component of the type in the container's tree, the container itself
	 * included, or null
	 */
	public static <T extends Component> T find(Container container, Class<T> type) {
		return find(container, type, component -> true);
	}
	
	/**
	 * @return the first component of the type in the container's tree, the container itself
	 * included, that passes the test, or null
	 */
	public static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test) {
		if (type.isInstance(container) && test.test(type.cast(container)))
			return type.cast(container);
		for (Component component : container.getComponents()) {
			if (component instanceof Container) {
				final T found = find((Container) component, type, test);
				if (found != null)
					return found;
			} else if (type.isInstance(component) && test.test(type.cast(component))) {
				return type.cast(component);
			}
		}
		return null;
	}
	
	/**
	 * @return whether the container shows a label with the text
	 */
	public static boolean label(Container container, String text) {
		return find(container, JLabel.class, label -> label.isShowing() && text.equals(label.getText())) != null;
	}
	
	/**
	 * @return the shown button with the text in the container
	 */
	public static AbstractButton button(Container container, String text) {
		return find(container, AbstractButton.class, button -> button.isShowing() && text.equals(button.getText()));
	}
	
	/**
	 * @return the shown button in the container whose picture's name ends with the text
	 */
	public static AbstractButton pictured(Container container, String picture) {
		return find(container, AbstractButton.class, button -> button.isShowing() && button.getIcon() instanceof ImageIcon
				&& ((ImageIcon) button.getIcon()).getDescription().endsWith(picture));
	}
	
	/**
	 * Presses the shown button with the text in the container, waiting for what it does on the
	 * event thread.
	 */
	public static void press(Container container, String text) throws Exception {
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
	public static void pressLater(Container container, String text) throws Exception {
		SwingUtilities.invokeLater(() -> button(container, text).doClick());
		SwingUtilities.invokeAndWait(() -> {});
	}
	
	/**
	 * Waits until the desktop shows a panel of the type.
	 */
	public static <T extends Component> T shown(Desktop desktop, Class<T> type) throws InterruptedException {
		final T panel = find(desktop, type);
		await(type.getSimpleName() + " shown", () -> panel.isShowing());
		return panel;
	}
	
	/**
	 * Dispatches a key event to the component on the event thread, as the keyboard does.
	 */
	public static void key(Component component, int id, int modifiers, int keyCode, char keyChar) throws Exception {
		SwingUtilities.invokeAndWait(() -> component.dispatchEvent(
				new KeyEvent(component, id, System.currentTimeMillis(), modifiers, keyCode, keyChar)));
	}
	
	/**
	 * Types the text into the component, one key typed event a character.
	 */
	public static void type(Component component, int modifiers, String text) throws Exception {
		for (char c : text.toCharArray()) {
			key(component, KeyEvent.KEY_TYPED, modifiers, KeyEvent.VK_UNDEFINED, c);
		}
	}
	
	/**
	 * Opens the world's popup with Escape, as a user can.
	 */
	public static void popup(Desktop desktop) throws Exception {
		key(desktop.getWorldPanel(), KeyEvent.KEY_PRESSED, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED);
	}
	
	/**
	 * Chooses the item of the shown popup that the texts lead to, through its submenus.
	 */
	public static void choose(String... texts) throws Exception {
		await("a popup", () -> MenuSelectionManager.defaultManager().getSelectedPath().length > 0);
		SwingUtilities.invokeAndWait(() -> {
			MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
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
	 * Turns the camera, by dragging as a user does, until the object is the nearest one under its
	 * centre, then clicks it there with the button.
	 */
	public static void click(Desktop desktop, Object3D object, int button) throws Exception {
		final WorldPanel panel = desktop.getWorldPanel();
		for (int drags = 0; ; drags++) {
			final UserWorld world = panel.getWorld();
			await("the camera at rest", () -> {
				SimpleVector before = world.getCamera().getPosition();
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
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
	
	/**
	 * Clicks the world view at the point with the button.
	 */
	public static void click(Desktop desktop, Point point, int button) throws Exception {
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
	 * The user suggests to the partner, choosing the item of the popup's Suggest menu on the
	 * partner's avatar, then pressing the suggest panel's button.
	 */
	public static void suggest(Desktop desktop, Desktop partner, String item) throws Exception {
		click(desktop, world(desktop, partner.getUser().name), MouseEvent.BUTTON3);
		choose("suggest", item);
		press(shown(desktop, SuggestPanel.class), "suggest");
	}
	
	/**
	 * The partner opens the suggestion from its suggestions button, as a user does with its
	 * window in front.
	 * 
	 * @return the accept panel showing it
	 */
	public static AcceptPanel answer(Desktop partner, String item) throws Exception {
		final ActionPanel actionPanel = find(partner, ActionPanel.class);
		await("the suggestion on the suggestions button", () -> button(actionPanel, "one suggestion") != null);
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(partner).toFront());
		await("the pointer on the partner's window", () -> partner.getMousePosition(true) != null);
		press(actionPanel, "one suggestion");
		choose(item);
		return shown(partner, AcceptPanel.class);
	}
	
	/**
	 * @return the lines of the desktop's events panel
	 */
	public static String events(Desktop desktop) {
		return find(find(desktop, EventsPanel.class), JTextComponent.class).getText();
	}
	
	/**
	 * @return a PostMan listener of the type that hands the arguments of each call of the named
	 * method to the action, on the event thread right after the listeners registered before it
	 */
	public static <T> T on(Class<T> type, String method, Consumer<Object[]> action) {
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
