/*
 * Starts clients through Clients.start, or through KargaClient directly, and checks what their
 * command line options do to the window, the desktop, the static KConfig settings and the resource
 * bundles. KConfig's fields are static and outlive each test, so tests that change them restore
 * them in finally blocks, where each desktop they started is also closed.
 */
package raft.karga.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static raft.karga.Clients.find;

import java.awt.Dimension;
import java.awt.Frame;
import java.nio.file.Path;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import raft.karga.Clients;
import raft.karga.core.User;
import raft.karga.core.Util;
import raft.karga.gui.swing.Desktop;
import raft.karga.gui.swing.LoginPanel;
import raft.karga.world.KConfig;

/**
 * The desktop job: the command line options KargaClient applies and the desktop it opens.
 */
class KargaClientTest {
	
	/**
	 * With no login options the window opens at the -screensize size with the login panel, and
	 * the avatar loader loads both avatar sets.
	 */
	@Test
	void opensWithLoginPanel() throws Exception {
		// Records the threads alive before the start, so that any AvatarLoader thread not among
		// them must belong to this client.
		final Set<Thread> threads = Thread.getAllStackTraces().keySet();
		final Desktop desktop = Clients.start("-screensize", "800x600").getDesktop();
		try {
			final LoginPanel loginPanel = find(desktop, LoginPanel.class);
			// The panel may not be showing yet when start returns, so this polls for up to 20
			// seconds.
			Clients.await("login panel shown", loginPanel::isShowing);
			assertEquals(new Dimension(800, 600), desktop.getSize());
			// Joins each new loader thread for up to 20 seconds, so the avatar lookups below run
			// once loading has ended.
			for (Thread thread : Thread.getAllStackTraces().keySet())
				if (!threads.contains(thread) && thread.getName().equals("AvatarLoader"))
					thread.join(20000);
			// A male and a female human cover both avatar sets; the names do not matter.
			assertNotNull(desktop.getAvatarBank().getUser3D(new User.Human("m", User.Sex.MALE)));
			assertNotNull(desktop.getAvatarBank().getUser3D(new User.Human("f", User.Sex.FEMALE)));
		} finally {
			Clients.close(desktop);
		}
	}
	
	/**
	 * -noPack builds the desktop but leaves its window hidden.
	 */
	@Test
	void noPackKeepsWindowHidden() throws Exception {
		final Desktop desktop = Clients.start("-noPack").getDesktop();
		try {
			assertNotNull(desktop.getTopLevelAncestor());
			// The window exists as the desktop's top-level ancestor but is never made visible.
			assertFalse(desktop.getTopLevelAncestor().isVisible());
		} finally {
			Clients.close(desktop);
		}
	}
	
	/**
	 * -language tr builds the desktop with the Turkish bundles.
	 */
	@Test
	void turkish() throws Exception {
		final Desktop desktop = Clients.start("-language", "tr", "-noPack").getDesktop();
		try {
			// The expected texts come from the same bundles with the tr locale.
			final Locale tr = new Locale("tr");
			final String login = ResourceBundle.getBundle("raft.karga.gui.swing.res.RLoginPanel", tr).getString("loginButton");
			final String title = ResourceBundle.getBundle("raft.karga.gui.swing.res.RDesktop", tr).getString("title");
			// Without this check, a Turkish bundle that fell back to the English text would still
			// pass.
			assertNotEquals(login, ResourceBundle.getBundle("raft.karga.gui.swing.res.RLoginPanel", Locale.ENGLISH).getString("loginButton"));
			// Relies on the first JButton in the login panel's tree being its login button.
			assertEquals(login, find(find(desktop, LoginPanel.class), JButton.class).getText());
			assertEquals(title, ((Frame) desktop.getTopLevelAncestor()).getTitle());
		} finally {
			// -language sets the static KConfig.locale, which would otherwise carry over into
			// later tests.
			KConfig.locale = Locale.ENGLISH;
			Clients.close(desktop);
		}
	}
	
	/**
	 * -mute and -noAmbient hold with -dontLoadSettings; without it the saved settings overwrite
	 * them and the screen size.
	 */
	@Test
	void dontLoadSettings(@TempDir Path home) throws Exception {
		final String userHome = System.getProperty("user.home");
		// The save below and the load by the first client both happen while user.home points at
		// the temporary directory; the finally block restores it.
		System.setProperty("user.home", home.toString());
		Desktop saved = null, notLoaded = null;
		try {
			final KConfig.Settings settings = new KConfig.Settings();
			// The saved audio, and the saved size of 640x480, differ from what -mute, -noAmbient
			// and the default size give, so the assertions can tell which one won.
			settings.audio = new KConfig.Audio(false, true, KConfig.dynamicSounds, KConfig.reverseStereo, KConfig.overAllGain);
			settings.video = new KConfig.Video(false, false, new Dimension(640, 480), null, KConfig.sampling, KConfig.screenSize);
			settings.balloons = new KConfig.Balloons(KConfig.balloonsEnabled, KConfig.showFirstPersonBalloons,
					KConfig.showUserNameOnBalloons, KConfig.balloonsFontSizeMultiplier, KConfig.balloonsShowPeriod);
			KConfig.saveSettings(settings);
			
			// Built without Clients.start, which always adds -dontLoadSettings, so that this
			// client reads the saved settings.
			saved = new KargaClient(new Util.ComLineArgs(new String[] {"-host", "localhost", "-mute", "-noAmbient", "-noPack"})).getDesktop();
			// The saved settings have overridden -mute and -noAmbient.
			assertFalse(KConfig.mute);
			assertTrue(KConfig.playAmbientSound);
			assertEquals(new Dimension(640, 480), saved.getPreferredSize());
			
			// Clients.start adds -dontLoadSettings, so the flags hold and the preferred size is
			// 1024x640 rather than the saved 640x480.
			notLoaded = Clients.start("-mute", "-noAmbient", "-noPack").getDesktop();
			assertTrue(KConfig.mute);
			assertFalse(KConfig.playAmbientSound);
			assertEquals(new Dimension(1024, 640), notLoaded.getPreferredSize());
		} finally {
			System.setProperty("user.home", userHome);
			// Reset by hand because both clients wrote these static fields.
			KConfig.mute = false;
			KConfig.playAmbientSound = true;
			if (saved != null)
				Clients.close(saved);
			if (notLoaded != null)
				Clients.close(notLoaded);
		}
	}
	
	/**
	 * An unknown option and a screen size not offered each stop the start with their message.
	 */
	@Test
	void badOptionsStopStart() {
		// The message lists the unknown option together with its argument.
		assertEquals("unknown args: [-foo, bar]", assertThrows(IllegalArgumentException.class,
				() -> Clients.start("-foo", "bar")).getMessage());
		// 800x601 is not an offered screen size, so the start stops before any client is made.
		assertEquals("screenSize: 800x601", assertThrows(IllegalArgumentException.class,
				() -> Clients.start("-screensize", "800x601")).getMessage());
	}
}
