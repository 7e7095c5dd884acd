package raft.karga.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static raft.karga.Clients.close;
import static raft.karga.Clients.find;

import java.awt.Frame;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import raft.karga.Clients;
import raft.karga.core.User;
import raft.karga.gui.swing.Desktop;

/**
 * The program's start, raft.karga.gui.Main.
 */
class MainTest {
	
	/**
	 * -h prints the usage and returns before any server or window is made.
	 */
	@Test
	void helpPrintsUsageOnly() throws Throwable {
		final int frames = Frame.getFrames().length;
		final String printed = Clients.printed(() -> Main.main(new String[] {"-h"}));
		assertTrue(printed.startsWith("usage: karga client"));
		assertTrue(printed.contains("-server [base dir"));
		assertEquals(frames, Frame.getFrames().length);
	}
	
	/**
	 * -user logs in, with the server's check of the password, to the server that -server started,
	 * joined with -host localhost.
	 */
	@Test
	void userOptionLogsIn() throws Exception {
		Clients.startServer();
		final Desktop desktop = start("-host", "localhost", "-dontLoadSettings", "-noPack", "-user", "ali", "ali123");
		try {
			assertEquals("ali", desktop.getUser().name);
			assertFalse(desktop.getUser().isGuest());
		} finally {
			close(desktop);
		}
	}
	
	/**
	 * -guest logs in a guest of the given sex, the sex matched ignoring case.
	 */
	@Test
	void guestOptionLogsIn() throws Exception {
		Clients.startServer();
		final String name = Clients.newName("guest");
		final Desktop desktop = start("-host", "localhost", "-dontLoadSettings", "-noPack", "-guest", name, "Female");
		try {
			assertEquals(name, desktop.getUser().name);
			assertTrue(desktop.getUser().isGuest());
			assertEquals(User.Sex.FEMALE, desktop.getUser().sex);
		} finally {
			close(desktop);
		}
	}
	
	/**
	 * A sex other than male or female stops the start with its message, before any window.
	 */
	@Test
	void badGuestSexStopsStart() {
		final int frames = Frame.getFrames().length;
		final IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
				() -> Main.main(new String[] {"-guest", "joe", "it"}));
		assertEquals("unknown sex: it", e.getMessage());
		assertEquals(frames, Frame.getFrames().length);
	}
	
	/**
	 * Runs Main with the options and returns the desktop of the window it made.
	 */
	private static Desktop start(String... options) throws Exception {
		final List<Frame> before = Arrays.asList(Frame.getFrames());
		Main.main(options);
		for (Frame frame : Frame.getFrames()) {
			if (!before.contains(frame)) {
				final Desktop desktop = find(frame, Desktop.class);
				if (desktop != null)
					return desktop;
			}
		}
		throw new AssertionError("no desktop made");
	}
	
}
