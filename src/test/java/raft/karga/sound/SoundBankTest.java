package raft.karga.sound;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static raft.karga.Clients.enter;
import static raft.karga.Clients.guest;
import static raft.karga.Clients.type;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import raft.karga.Clients;
import raft.karga.core.User;
import raft.karga.gui.swing.Desktop;
import raft.karga.gui.swing.WorldPanel;
import raft.karga.world.KConfig;

/**
 * The sounds of the world the user is in, and the mute key.
 */
class SoundBankTest {
	
	/**
	 * m in the world mutes, and m again ends the mute.
	 */
	@Test
	void mTogglesMute() throws Exception {
		final Desktop desktop = guest("sound", User.Sex.FEMALE);
		enter(desktop);
		final WorldPanel worldPanel = desktop.getWorldPanel();
		type(worldPanel, 0, "m");
		assertTrue(KConfig.mute);
		type(worldPanel, 0, "m");
		assertFalse(KConfig.mute);
	}
	
	@AfterEach
	void close() {
		KConfig.mute = false;
		Clients.closeAll();
	}
}
