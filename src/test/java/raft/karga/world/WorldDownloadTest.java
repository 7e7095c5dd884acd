package raft.karga.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.MissingResourceException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import raft.karga.Clients;
import raft.karga.core.User;
import raft.karga.gui.swing.Desktop;

/**
 * Worlds that are not on the classpath: the world of beach/shore, which the build puts in
 * target/worlds/3d/regions/beach/shore.jar as a download server holds it.
 */
class WorldDownloadTest {
	private static final String SHORE = "/3d/regions/beach/shore";
	
	/**
	 * Entering beach with -downloadBase fetches the node's world jar into the save dir and loads
	 * it: the user is in the world of shore.
	 */
	@Test
	void downloadsAndEnters(@TempDir Path tmp) throws Exception {
		assertNull(WorldDownloadTest.class.getResource(SHORE + "/world.info"));
		final String tmpDir = System.getProperty("java.io.tmpdir");
		System.setProperty("java.io.tmpdir", tmp.toString());
		try {
			final Desktop desktop = Clients.start("-downloadBase", "file:target/worlds", "-noPack").getDesktop();
			desktop.getConnector().guestLogin(Clients.newName("diver"), User.Sex.FEMALE);
			desktop.getConnector().getSession().enterRegion("beach");
			Clients.await("world of shore loaded", () -> Clients.world(desktop) != null);
			assertEquals("shore", Clients.world(desktop).worldInfo.name);
			assertTrue(new File(tmp.toFile(), "karga" + SHORE + ".jar").isFile());
		} finally {
			System.setProperty("java.io.tmpdir", tmpDir);
			KConfig.downloadBase = null;
			Clients.closeAll();
		}
	}
	
	/**
	 * Without a download base a world that is neither on the classpath nor saved fails with its
	 * message; once downloaded, the saved jar loads without one.
	 */
	@Test
	void savedJarLoadsWithoutDownloadBase(@TempDir Path tmp) throws Exception {
		final String tmpDir = System.getProperty("java.io.tmpdir");
		System.setProperty("java.io.tmpdir", tmp.toString());
		try {
			assertTrue(assertThrows(MissingResourceException.class, () -> new WorldLoader(SHORE, null, "1", null, null).loadWorld())
					.getMessage().endsWith("download base not set"));
			new WorldLoader(SHORE, "file:target/worlds", "1", null, null).loadWorld();
			assertEquals("shore", new WorldLoader(SHORE, null, "1", null, null).loadWorld().worldInfo.name);
		} finally {
			System.setProperty("java.io.tmpdir", tmpDir);
		}
	}
}
