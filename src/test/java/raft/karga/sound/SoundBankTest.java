package raft.karga.sound;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static raft.karga.Clients.close;

import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import raft.karga.Clients;
import raft.karga.core.User;
import raft.karga.core.Util;
import raft.karga.gui.swing.Desktop;
import raft.karga.gui.swing.WorldPanel;
import raft.karga.world.KConfig;
import raft.karga.world.UserWorld;

/**
 * The sounds of the desktop and of the world the user is in, and the mute key.
 */
class SoundBankTest {
	
	/**
	 * Every sound sounds.info lists, the desktop's and the world's, is read from its file; a sound
	 * a bank leaves out is only one whose line this machine cannot play, for want of an audio
	 * device.
	 */
	@Test
	void soundsLoadOrLackOnlyALine() throws Exception {
		final Desktop desktop = enter();
		try {
			final UserWorld world = desktop.getWorldPanel().getWorld();
			assertLoaded(desktop.getSoundBank(), "/sounds", Util.Resource.loadObjectFromResource("/sounds/" + SoundsInfo.SOUND_INFO_FILE_NAME));
			assertLoaded(world.soundBank, "/3d/regions/park/" + world.worldInfo.name + "/sounds", world.worldInfo.soundsInfo);
		} finally {
			close(desktop);
		}
	}
	
	/**
	 * m in the world mutes, and m again ends the mute.
	 */
	@Test
	void mTogglesMute() throws Exception {
		final Desktop desktop = enter();
		try {
			final WorldPanel worldPanel = desktop.getWorldPanel();
			type(worldPanel, 'm');
			assertTrue(KConfig.mute);
			type(worldPanel, 'm');
			assertFalse(KConfig.mute);
		} finally {
			KConfig.mute = false;
			close(desktop);
		}
	}
	
	private static void assertLoaded(SoundBank bank, String directory, SoundsInfo soundsInfo) throws Exception {
		assertFalse(soundsInfo.sounds.isEmpty());
		for (SoundsInfo.Sound sound : soundsInfo.sounds.values()) {
			if (bank.getSound(sound.name) != null)
				continue;
			final AudioFormat format = AudioSystem.getAudioInputStream(new BufferedInputStream(
					Util.Resource.getResourceAsStream(directory + "/" + sound.file))).getFormat();
			assertFalse(AudioSystem.isLineSupported(new DataLine.Info(Clip.class, format)), sound.name);
		}
	}
	
	private static void type(WorldPanel worldPanel, char key) throws Exception {
		SwingUtilities.invokeAndWait(() -> worldPanel.dispatchEvent(new KeyEvent(worldPanel, KeyEvent.KEY_TYPED,
				System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, key)));
	}
	
	/**
	 * @return the desktop of a new guest in the park, once its avatar is in the world
	 */
	private static Desktop enter() throws Exception {
		final Desktop desktop = Clients.start().getDesktop();
		SwingUtilities.invokeAndWait(() -> {});
		desktop.getConnector().guestLogin(Clients.newName("sound"), User.Sex.FEMALE);
		desktop.getConnector().getSession().enterRegion("park");
		Clients.await("avatar in the world", () -> desktop.getWorldPanel().getWorld() != null);
		SwingUtilities.invokeAndWait(() -> {});
		return desktop;
	}
}
