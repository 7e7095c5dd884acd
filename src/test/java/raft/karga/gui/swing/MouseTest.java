package raft.karga.gui.swing;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static raft.karga.Clients.await;
import static raft.karga.Clients.choose;
import static raft.karga.Clients.click;
import static raft.karga.Clients.enter;
import static raft.karga.Clients.guest;
import static raft.karga.Clients.world;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Enumeration;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import raft.karga.Clients;
import raft.karga.core.User;
import raft.karga.world.Interaction;
import raft.karga.world.KObject3D;

/**
 * The mouse in the world view: a click on a seizable point seizes it and the popup releases it,
 * both seen by the others in the node.
 */
class MouseTest {
	
	/**
	 * A click on the bench seizes it, and the popup's release item lets it go; the other user in
	 * the node sees both.
	 */
	@Test
	void seizeAndRelease() throws Exception {
		final Desktop other = guest("seen", User.Sex.MALE), desktop = guest("sitter", User.Sex.FEMALE);
		enter(other, desktop);
		final String name = desktop.getUser().name;
		
		click(desktop, bench(desktop), MouseEvent.BUTTON1);
		await("the bench seized, seen by the other", () -> Collections.singleton("bench").equals(
				other.getUser().getNode().getUser(name).getSeizedPoints()));
		
		click(desktop, new Point(10, 10), MouseEvent.BUTTON3);
		choose("stand up");
		await("the bench released, seen by the other",
				() -> other.getUser().getNode().getUser(name).getSeizedPoints().isEmpty());
		assertTrue(desktop.getUser().getSeizedPoints().isEmpty());
	}
	
	/**
	 * A point someone else sits on is offered to no one: a click on it seizes nothing and its
	 * popup has no seize item.
	 */
	@Test
	void seizedPointIsNotOffered() throws Exception {
		final Desktop sitter = guest("sitter", User.Sex.MALE), desktop = guest("late", User.Sex.FEMALE);
		enter(sitter, desktop);
		final KObject3D bench = bench(desktop);
		click(sitter, bench(sitter), MouseEvent.BUTTON1);
		await("the bench seized, seen by the other", () -> desktop.getUser().getNode().isPointSeized("bench"));
		
		assertNull(bench.getDefaultAction());
		assertTrue(bench.getActions().isEmpty());
	}
	
	@AfterEach
	void close() {
		Clients.closeAll();
	}
	
	/**
	 * @return the seizable point "bench" of the user's world
	 */
	private static KObject3D bench(Desktop desktop) {
		for (Enumeration<?> objects = world(desktop).getObjects(); objects.hasMoreElements(); ) {
			Object object = objects.nextElement();
			if (object instanceof KObject3D && ((KObject3D) object).getDefaultAction() instanceof Interaction.SeizeAction)
				return (KObject3D) object;
		}
		throw new AssertionError("no free seizable point");
	}
}
