package raft.karga.world;

import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import raft.karga.core.Util;

/**
 * The settings kept between sessions in ~/.karga/karga-setings.info.
 */
class KConfigTest {
	
	/**
	 * A settings file that is missing, broken or holds something else loads as no settings, and
	 * the start goes on with its own.
	 */
	@Test
	void unreadableSettingsLoadAsNone(@TempDir Path home) throws Exception {
		final String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		try {
			assertNull(KConfig.loadSettings());
			final File file = new File(KConfig.getSettingsFile());
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), new byte[] {1, 2, 3});
			assertNull(KConfig.loadSettings());
			Util.Resource.saveObjectToStream(new FileOutputStream(file), "settings", Util.Resource.CLOSE_STREAM);
			assertNull(KConfig.loadSettings());
		} finally {
			System.setProperty("user.home", userHome);
		}
	}
}
