package raft.karga.world;

import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The settings kept between sessions in ~/.karga/karga-setings.info.
 */
class KConfigTest {
	
	/**
	 * A settings file that is missing or broken loads as no settings, and the start goes on with
	 * its own.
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
		} finally {
			System.setProperty("user.home", userHome);
		}
	}
}
