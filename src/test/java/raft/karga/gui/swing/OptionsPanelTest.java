package raft.karga.gui.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static raft.karga.Clients.await;
import static raft.karga.Clients.choose;
import static raft.karga.Clients.enter;
import static raft.karga.Clients.events;
import static raft.karga.Clients.find;
import static raft.karga.Clients.guest;
import static raft.karga.Clients.popup;
import static raft.karga.Clients.press;

import java.awt.Dimension;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Path;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import raft.karga.Clients;
import raft.karga.core.User;
import raft.karga.core.Util;
import raft.karga.gui.KargaClient;
import raft.karga.world.KConfig;

/**
 * The options panel, opened from the world's popup and used through its pages and buttons.
 */
class OptionsPanelTest {
	private final ResourceBundle resources = ResourceBundle.getBundle("raft.karga.gui.swing.res.ROptionsPanel", KConfig.locale);
	private final String optionsItem = ResourceBundle.getBundle("raft.karga.gui.swing.res.RMouse", KConfig.locale).getString("OPTIONS_ITEM");
	
	/**
	 * Apply puts the video, audio and balloons pages in force and saves them to
	 * ~/.karga/karga-setings.info, and the next start reads them.
	 */
	@Test
	void applySavesAndNextStartReads(@TempDir Path home) throws Exception {
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		Desktop next = null;
		try {
			final Desktop desktop = guest("guest", User.Sex.MALE);
			enter(desktop);
			final OptionsPanel panel = open(desktop);
			final JSlider resolution = find(panel, JSlider.class, slider -> slider.getBorder() instanceof TitledBorder
					&& ((TitledBorder) slider.getBorder()).getTitle().equals(resources.getString("resolution")));
			SwingUtilities.invokeAndWait(() -> resolution.setValue(resolution.getValue() - 1));
			press(panel, resources.getString("audio"));
			press(panel, resources.getString("mute"));
			press(panel, resources.getString("BALLOONS"));
			press(panel, resources.getString("BALLOONS_ENABLED"));
			press(panel, resources.getString("applyButton"));
			
			// the settings saved line comes after the pages are put in force
			final String saved = ResourceBundle.getBundle("raft.karga.gui.swing.res.REventsPanel", KConfig.locale)
					.getString("SETTINGS_SAVED").replaceAll("<[^>]*>", "");
			await("settings saved in the events", () -> events(desktop).contains(saved));
			await("window resized", () -> desktop.getSize().equals(new Dimension(800, 600)));
			assertTrue(KConfig.mute);
			assertFalse(KConfig.balloonsEnabled);
			assertTrue(new File(home.toFile(), ".karga/karga-setings.info").isFile());
			Clients.close(desktop);
			
			KConfig.mute = false;
			KConfig.balloonsEnabled = true;
			next = new KargaClient(new Util.ComLineArgs(new String[] {"-host", "localhost", "-noPack"})).getDesktop();
			assertTrue(KConfig.mute);
			assertFalse(KConfig.balloonsEnabled);
			assertEquals(new Dimension(800, 600), next.getPreferredSize());
		} finally {
			System.setProperty("user.home", userHome);
			KConfig.mute = false;
			KConfig.balloonsEnabled = true;
			if (next != null)
				Clients.close(next);
		}
	}
	
	/**
	 * Being invisible, chosen on the privacy page, is sent to the server, and the others in the
	 * node see the user invisible.
	 */
	@Test
	void invisibilitySentToServer() throws Exception {
		final Desktop desktop = guest("guest", User.Sex.MALE), other = guest("guest", User.Sex.MALE);
		enter(desktop, other);
		final String name = desktop.getUser().name;
		final OptionsPanel panel = open(desktop);
		press(panel, resources.getString("PRIVACY"));
		press(panel, resources.getString("BE_INVISIBLE_TITLE"));
		press(panel, resources.getString("applyButton"));
		await("the other sees the user invisible", () -> !other.getUser().getNode().getUser(name).isVisible());
		assertFalse(desktop.getUser().isVisible());
	}
	
	/**
	 * Apply is offered only once something is changed, and Cancel drops the change: the panel
	 * opens again with the settings in force.
	 */
	@Test
	void cancelDropsChanges() throws Exception {
		final Desktop desktop = guest("guest", User.Sex.MALE);
		enter(desktop);
		final OptionsPanel panel = open(desktop);
		final String apply = resources.getString("applyButton");
		assertFalse(Clients.button(panel, apply).isEnabled());
		press(panel, resources.getString("audio"));
		press(panel, resources.getString("mute"));
		assertTrue(Clients.button(panel, apply).isEnabled());
		press(panel, resources.getString("cancelButton"));
		await("panel hidden", () -> !panel.isVisible());
		assertFalse(KConfig.mute);
		
		open(desktop);
		assertFalse(find(panel, JCheckBox.class, b -> resources.getString("mute").equals(b.getText())).isSelected());
		assertFalse(Clients.button(panel, apply).isEnabled());
	}
	
	/**
	 * The panel opens on its own, in a window of its own, and its page buttons turn the pages.
	 */
	@Test
	void opensOnItsOwn() throws Exception {
		SwingUtilities.invokeAndWait(() -> OptionsPanel.main(new String[0]));
		Frame frame = null;
		for (Frame f : Frame.getFrames())
			if (f.isShowing() && "options panel".equals(f.getTitle()))
				frame = f;
		assertNotNull(frame);
		try {
			final OptionsPanel panel = find(frame, OptionsPanel.class);
			assertNotNull(panel);
			press(panel, resources.getString("audio"));
			assertTrue(find(panel, JCheckBox.class, b -> resources.getString("mute").equals(b.getText())).isShowing());
		} finally {
			frame.dispose();
		}
	}
	
	@AfterEach
	void close() {
		Clients.closeAll();
	}
	
	/**
	 * @return the options panel, opened from the world's popup
	 */
	private OptionsPanel open(Desktop desktop) throws Exception {
		popup(desktop);
		choose(optionsItem);
		final OptionsPanel panel = find(desktop, OptionsPanel.class);
		await("options shown", panel::isShowing);
		return panel;
	}
}
