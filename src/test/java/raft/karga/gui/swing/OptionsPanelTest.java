package raft.karga.gui.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static raft.karga.gui.swing.DesktopTest.choose;
import static raft.karga.gui.swing.DesktopTest.click;
import static raft.karga.Clients.close;
import static raft.karga.gui.swing.DesktopTest.enter;
import static raft.karga.Clients.find;

import java.awt.Dimension;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Path;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import raft.karga.Clients;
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
		Desktop desktop = null, next = null;
		try {
			desktop = enter();
			final OptionsPanel panel = open(desktop);
			final JSlider resolution = find(panel, JSlider.class, slider -> slider.getBorder() instanceof TitledBorder
					&& ((TitledBorder) slider.getBorder()).getTitle().equals(resources.getString("resolution")));
			SwingUtilities.invokeAndWait(() -> resolution.setValue(resolution.getValue() - 1));
			click(panel, resources.getString("audio"));
			click(panel, resources.getString("mute"));
			click(panel, resources.getString("BALLOONS"));
			click(panel, resources.getString("BALLOONS_ENABLED"));
			click(panel, resources.getString("applyButton"));
			
			// the settings saved line comes after the pages are put in force
			final Desktop applied = desktop;
			final String saved = ResourceBundle.getBundle("raft.karga.gui.swing.res.REventsPanel", KConfig.locale)
					.getString("SETTINGS_SAVED").replaceAll("<[^>]*>", "");
			Clients.await("settings saved in the events", () -> find(find(applied, EventsPanel.class, p -> true),
					Swing.ColorPane.class, p -> true).getText().contains(saved));
			Clients.await("window resized", () -> applied.getSize().equals(new Dimension(800, 600)));
			assertTrue(KConfig.mute);
			assertFalse(KConfig.balloonsEnabled);
			assertTrue(new File(home.toFile(), ".karga/karga-setings.info").isFile());
			close(desktop);
			desktop = null;
			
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
			if (desktop != null)
				close(desktop);
			if (next != null)
				close(next);
		}
	}
	
	/**
	 * Being invisible, chosen on the privacy page, is sent to the server, and the others in the
	 * node see the user invisible.
	 */
	@Test
	void invisibilitySentToServer() throws Exception {
		final Desktop desktop = enter(), other = enter();
		try {
			final String name = desktop.getUser().name;
			Clients.await("the other sees the user", () -> other.getUser().getNode().hasUser(name));
			final OptionsPanel panel = open(desktop);
			click(panel, resources.getString("PRIVACY"));
			click(panel, resources.getString("BE_INVISIBLE_TITLE"));
			click(panel, resources.getString("applyButton"));
			Clients.await("the other sees the user invisible", () -> !other.getUser().getNode().getUser(name).isVisible());
			assertFalse(desktop.getUser().isVisible());
		} finally {
			close(desktop);
			close(other);
		}
	}
	
	/**
	 * Apply is offered only once something is changed, and Cancel drops the change: the panel
	 * opens again with the settings in force.
	 */
	@Test
	void cancelDropsChanges() throws Exception {
		final Desktop desktop = enter();
		try {
			final OptionsPanel panel = open(desktop);
			final AbstractButton apply = find(panel, AbstractButton.class, b -> resources.getString("applyButton").equals(b.getText()));
			assertFalse(apply.isEnabled());
			click(panel, resources.getString("audio"));
			click(panel, resources.getString("mute"));
			assertTrue(apply.isEnabled());
			click(panel, resources.getString("cancelButton"));
			Clients.await("panel hidden", () -> !panel.isVisible());
			assertFalse(KConfig.mute);
			
			open(desktop);
			assertFalse(find(panel, JCheckBox.class, b -> resources.getString("mute").equals(b.getText())).isSelected());
			assertFalse(apply.isEnabled());
		} finally {
			close(desktop);
		}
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
			final OptionsPanel panel = find(frame, OptionsPanel.class, p -> true);
			assertNotNull(panel);
			click(panel, resources.getString("audio"));
			assertTrue(find(panel, JCheckBox.class, b -> resources.getString("mute").equals(b.getText())).isShowing());
		} finally {
			frame.dispose();
		}
	}
	
	/**
	 * @return the options panel, opened from the world's popup
	 */
	private OptionsPanel open(Desktop desktop) throws Exception {
		choose(desktop, optionsItem);
		final OptionsPanel panel = find(desktop, OptionsPanel.class, p -> true);
		Clients.await("options shown", panel::isShowing);
		return panel;
	}
}
