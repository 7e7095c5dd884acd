package raft.karga.gui.swing;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Frame;

import org.junit.jupiter.api.Test;

import raft.karga.Clients;

/**
 * The about box, started on its own.
 */
class AboutPanelTest {
	
	/**
	 * Its main opens the about window holding the about panel.
	 */
	@Test
	void opensWindow() throws Exception {
		AboutPanel.main(new String[0]);
		Frame frame = null;
		for (Frame f : Frame.getFrames())
			if (f.isShowing() && "about..".equals(f.getTitle()))
				frame = f;
		assertNotNull(frame);
		try {
			assertNotNull(Clients.find(frame, AboutPanel.class, panel -> panel.isShowing()));
		} finally {
			frame.dispose();
		}
	}
}
