package raft.karga.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * The second start, raft.karga.client.Main.
 */
class MainTest {
	
	/**
	 * It starts the same client as raft.karga.gui.Main: -h there prints gui/Main's usage.
	 */
	@Test
	void startsTheGuiClient() throws Exception {
		final PrintStream out = System.out;
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Main.main(new String[] {"-h"});
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().startsWith("usage: karga client"));
	}
}
