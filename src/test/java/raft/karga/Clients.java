package raft.karga;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.SwingUtilities;

import raft.karga.core.Util;
import raft.karga.gui.KargaClient;
import raft.karga.gui.Main;
import raft.karga.gui.swing.Desktop;

/**
 * What the job tests share: the server stand-in, started once in this JVM by gui/Main's -server
 * (with its own client left hidden), and clients built the way gui/Main builds them, joining it
 * on this machine.
 */
public class Clients {
	private static boolean serverStarted = false;
	private static int lastNo = 0;
	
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
		// the reset the desktop posts to the event thread runs before a login
		SwingUtilities.invokeAndWait(() -> {});
		return client;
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
	 * Closes the desktop's connection and its window.
	 */
	public static void close(Desktop desktop) {
		desktop.reset();
		((Window) desktop.getTopLevelAncestor()).dispose();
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
}
