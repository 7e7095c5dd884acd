package raft.karga.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * The program's start, raft.karga.gui.Main.
 */
class MainTest {
	
	/**
	 * -h prints the usage and returns before any server or window is made.
	 */
	@Test
	void helpPrintsUsageOnly() throws Exception {
		final int frames = Frame.getFrames().length;
		final PrintStream out = System.out;
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Main.main(new String[] {"-h"});
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().startsWith("usage: karga client"));
		assertTrue(printed.toString().contains("-server [base dir"));
		assertEquals(frames, Frame.getFrames().length);
	}
}
