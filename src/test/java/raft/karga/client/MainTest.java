package raft.karga.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import raft.karga.Clients;

/**
 * The second start, raft.karga.client.Main.
 */
class MainTest {
	
	/**
	 * It starts the same client as raft.karga.gui.Main: -h there prints gui/Main's usage.
	 */
	@Test
	void startsTheGuiClient() throws Throwable {
		assertTrue(Clients.printed(() -> Main.main(new String[] {"-h"})).startsWith("usage: karga client"));
	}
}
