package raft.karga.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;

import org.junit.jupiter.api.Test;

import raft.karga.Clients;
import raft.karga.core.Node;
import raft.karga.core.User;
import raft.karga.gui.swing.Desktop;
import raft.karga.net.Login;

/**
 * Loading the world of a node.
 */
class WorldLoaderTest {
	
	/**
	 * The world.info of the entry node the server gives for a region loads, at the node's
	 * version, with the entry "main" that users enter at. (Loading sets the global KConfig.oneMeter,
	 * put back after for the tests that take the default.)
	 */
	@Test
	void loadsEntryNodeWorld() throws Exception {
		final float oneMeter = KConfig.oneMeter;
		final Desktop desktop = Clients.start("-noPack").getDesktop();
		try {
			final Login login = desktop.getConnector().guestLogin(Clients.newName("loader"), User.Sex.MALE);
			final Node node = login.root.getRegion("park").getEntryNodes().iterator().next();
			final WorldLoader loader = new WorldLoader("/3d/regions/park/" + node.getName(), null, node.getVersion(),
					desktop.getSoundBank(), null);
			loader.loadWorld();
			assertEquals(node.getVersion(), loader.getWorldInfo().version);
			assertTrue(loader.getWorldInfo().entries.containsKey(WorldInfo.MAIN_ENTRY_NAME));
		} finally {
			KConfig.oneMeter = oneMeter;
			desktop.reset();
			((Window) desktop.getTopLevelAncestor()).dispose();
		}
	}
}
