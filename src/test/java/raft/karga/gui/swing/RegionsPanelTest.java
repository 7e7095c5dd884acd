package raft.karga.gui.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static raft.karga.Clients.await;
import static raft.karga.Clients.enter;
import static raft.karga.Clients.find;
import static raft.karga.Clients.guest;
import static raft.karga.Clients.world;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import raft.karga.Clients;
import raft.karga.core.User;
import raft.karga.world.UserWorld;

/**
 * The regions panel: the region list shown after login and Enter, which puts the user into the
 * region's entry node.
 */
class RegionsPanelTest {

	/**
	 * A guest sees both visible regions, enters the chosen one and stands in its entry node's
	 * world; the users already there and the ones coming later see each other.
	 */
	@Test
	void guestEntersTheChosenRegionAndMeetsTheOthersThere() throws Exception {
		final Desktop first = guest("regions", User.Sex.FEMALE);
		final RegionsPanel panel = find(first, RegionsPanel.class);
		await("the regions panel", panel::isVisible);
		final JList<?> list = find(panel, JList.class);
		assertEquals(2, list.getModel().getSize());
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < list.getModel().getSize(); i++) {
				if (list.getModel().getElementAt(i).equals("park"))
					list.setSelectedIndex(i);
			}
			Clients.button(panel, "let me go").doClick();
		});
		await("the world of " + first.getUser(), () -> world(first) != null && world(first).getUser() != null);
		final UserWorld world = world(first);
		assertEquals("square", world.worldInfo.name);
		assertEquals(first.getUser().name, world.getUser().user.name);
		assertFalse(panel.isVisible());
		
		final Desktop second = guest("regions", User.Sex.FEMALE);
		enter(second);
		await("the first in the second's world", () -> world(second, first.getUser().name) != null);
		await("the second in the first's world", () -> world(first, second.getUser().name) != null);
	}
	
	@AfterEach
	void close() {
		Clients.closeAll();
	}
}
