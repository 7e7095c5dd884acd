package raft.karga.gui.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static raft.karga.Clients.await;
import static raft.karga.Clients.choose;
import static raft.karga.Clients.enter;
import static raft.karga.Clients.find;
import static raft.karga.Clients.guest;
import static raft.karga.Clients.in;
import static raft.karga.Clients.key;
import static raft.karga.Clients.on;
import static raft.karga.Clients.popup;
import static raft.karga.Clients.press;
import static raft.karga.Clients.type;
import static raft.karga.Clients.world;

import com.threed.jpct.SimpleVector;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import raft.karga.Clients;
import raft.karga.client.Mail;
import raft.karga.core.Node;
import raft.karga.core.User;
import raft.karga.net.Act;
import raft.karga.net.Move;
import raft.karga.world.Cameraman;
import raft.karga.world.KConfig;
import raft.karga.world.PlaySequence;
import raft.karga.world.User3D;
import raft.karga.world.UserWorld;

/**
 * The world view: the own avatar moved by the keys and the mouse, node changes through exits and
 * teleports, gestures and the away status, each as the other users in the node see it.
 */
class WorldPanelTest {
	
	/**
	 * The up arrow walks the avatar forward; the others in the node get its moves and walk their
	 * copy of it to the same place.
	 */
	@Test
	void arrowKeysMoveTheAvatarAndTheOthersSeeIt() throws Exception {
		final Desktop watcher = guest("move", User.Sex.FEMALE), mover = guest("move", User.Sex.FEMALE);
		enter(watcher, mover);
		final UserWorld world = world(mover);
		final String name = mover.getUser().name;
		final List<Move.OneMoved> moves = new CopyOnWriteArrayList<Move.OneMoved>();
		watcher.getPostMan().addOneMoveListener(on(Mail.OneMoveListener.class, "oneMoved",
				args -> moves.add((Move.OneMoved) args[0])));
		
		final SimpleVector start = world.getUserLocationFeet();
		key(mover.getWorldPanel(), KeyEvent.KEY_PRESSED, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED);
		Thread.sleep(1000);
		key(mover.getWorldPanel(), KeyEvent.KEY_RELEASED, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED);
		final SimpleVector walked = world.getUserLocationFeet().calcSub(start);
		final SimpleVector facing = world.getUserDirection();
		assertTrue(walked.x * facing.x + walked.y * facing.y + walked.z * facing.z > 2, "walked " + walked);
		
		await("the mover's moves at the watcher", () -> !moves.isEmpty());
		await("the watcher's copy of the mover where it stopped", () -> world(watcher).getUser(name)
				.getTranslation().calcSub(world.getUserLocationFeet()).length() < 0.5f);
	}
	
	/**
	 * Space lifts the avatar off the ground and it lands again; the jump goes to the others.
	 */
	@Test
	void spaceJumps() throws Exception {
		final Desktop watcher = guest("jump", User.Sex.FEMALE), jumper = guest("jump", User.Sex.FEMALE);
		enter(watcher, jumper);
		final UserWorld world = world(jumper);
		final List<Move.Movement> moves = new CopyOnWriteArrayList<Move.Movement>();
		watcher.getPostMan().addOneMoveListener(on(Mail.OneMoveListener.class, "oneMoved",
				args -> moves.addAll(((Move.OneMoved) args[0]).moves)));
		
		final float ground = world.getUserLocationFeet().y;
		key(jumper.getWorldPanel(), KeyEvent.KEY_PRESSED, 0, KeyEvent.VK_SPACE, ' ');
		key(jumper.getWorldPanel(), KeyEvent.KEY_RELEASED, 0, KeyEvent.VK_SPACE, ' ');
		// jPCT's y axis points down
		await("the jumper in the air", () -> world.getUserLocationFeet().y < ground - 5);
		await("the jumper on the ground", () -> Math.abs(world.getUserLocationFeet().y - ground) < 0.5f);
		await("the jump at the watcher", () -> moves.stream().anyMatch(m -> m instanceof Move.Jump));
	}
	
	/**
	 * Dragging the mouse turns the camera by the dragged pixels into the custom view; the wheel
	 * moves it farther.
	 */
	@Test
	void mouseDragTurnsAndWheelMovesTheCamera() throws Exception {
		final Desktop desktop = guest("mouse", User.Sex.FEMALE);
		enter(desktop);
		final WorldPanel panel = desktop.getWorldPanel();
		final Cameraman cameraman = world(desktop).cameraman;
		final float angle = cameraman.getCameraAngle();
		final float distance = cameraman.getCameraDistance();
		
		SwingUtilities.invokeAndWait(() -> {
			final long now = System.currentTimeMillis();
			panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, now, InputEvent.BUTTON1_DOWN_MASK,
					100, 100, 1, false, MouseEvent.BUTTON1));
			panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, now, InputEvent.BUTTON1_DOWN_MASK,
					140, 100, 0, false, MouseEvent.BUTTON1));
			panel.dispatchEvent(new MouseWheelEvent(panel, MouseEvent.MOUSE_WHEEL, now, 0, 140, 100, 0, false,
					MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1));
		});
		assertEquals(angle + 40 * KConfig.dragTurnAnglePerPixel, cameraman.getCameraAngle(), 1e-4f);
		assertEquals(Cameraman.View.THIRD_PERSON_CUSTOM, cameraman.getView());
		assertTrue(cameraman.getCameraDistance() > distance);
	}
	
	/**
	 * Walking into the exit of the square changes the node on the server and loads the garden's
	 * world; the others in the square see the walker go, and the walker's square holds no one.
	 */
	@Test
	void walkingIntoTheExitLoadsTheNextNode() throws Exception {
		final Desktop watcher = guest("exit", User.Sex.FEMALE), walker = guest("exit", User.Sex.FEMALE);
		enter(watcher, walker);
		final UserWorld square = world(walker);
		final WorldPanel panel = walker.getWorldPanel();
		final String name = walker.getUser().name;
		final Node squareNode = walker.getUser().getNode();
		
		// forward from the main entry, clear of the users standing there, in line with the exit
		key(panel, KeyEvent.KEY_PRESSED, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED);
		await("the walker past the others", () -> square.getUserLocationFeet().x > 60);
		key(panel, KeyEvent.KEY_RELEASED, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED);
		final int side = square.getUserLocationFeet().z < 0 ? KeyEvent.VK_LEFT : KeyEvent.VK_RIGHT;
		key(panel, KeyEvent.KEY_PRESSED, InputEvent.CTRL_DOWN_MASK, side, KeyEvent.CHAR_UNDEFINED);
		await("the walker in line with the exit", () -> Math.abs(square.getUserLocationFeet().z) < 5);
		key(panel, KeyEvent.KEY_RELEASED, InputEvent.CTRL_DOWN_MASK, side, KeyEvent.CHAR_UNDEFINED);
		key(panel, KeyEvent.KEY_PRESSED, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED);
		
		await("the garden", () -> in(walker, "garden"));
		key(panel, KeyEvent.KEY_RELEASED, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED);
		assertEquals("garden", walker.getUser().getNode().getName());
		await("the walker gone from the square", () -> world(watcher, name) == null);
		assertTrue(squareNode.getUsers().isEmpty());
	}
	
	/**
	 * In debug mode (Shift-typed DEBUG) the key t asks where to: an entry of the same node puts the
	 * avatar there, another node loads its world.
	 */
	@Test
	void debugKeyTeleports() throws Exception {
		final boolean debug = KConfig.DEBUG;
		try {
			final Desktop desktop = guest("teleport", User.Sex.FEMALE);
			enter(desktop);
			final WorldPanel panel = desktop.getWorldPanel();
			KConfig.DEBUG = false;
			type(panel, InputEvent.SHIFT_DOWN_MASK, "DEBUG");
			assertTrue(KConfig.DEBUG);
			
			teleport(desktop, "park square fromGarden");
			await("the avatar at the square's entry from the garden", () -> in(desktop, "square")
					&& world(desktop).getUserLocationFeet().calcSub(new SimpleVector(70, 0, 0)).length() < 1);
			
			teleport(desktop, "park garden");
			await("the garden", () -> in(desktop, "garden"));
		} finally {
			KConfig.DEBUG = debug;
		}
	}
	
	/**
	 * Key 1 plays the avatar's first gesture; the others get it (OneActed) and play it on their
	 * copy.
	 */
	@Test
	void digitKeyPlaysAGestureTheOthersSee() throws Exception {
		final Desktop watcher = guest("gesture", User.Sex.FEMALE), actor = guest("gesture", User.Sex.FEMALE);
		enter(watcher, actor);
		final User3D avatar = world(actor).getUser();
		final List<String> seen = watchGestures(watcher);
		
		final PlaySequence before = avatar.getPlaySequence();
		key(actor.getWorldPanel(), KeyEvent.KEY_TYPED, 0, KeyEvent.VK_UNDEFINED, '1');
		assertNotNull(avatar.getPlaySequence());
		assertNotSame(before, avatar.getPlaySequence());
		await("the watcher playing the wave", () -> seen.contains("wave"));
	}
	
	/**
	 * The Act menu of the popup (Escape) plays the chosen gesture; the others see it.
	 */
	@Test
	void actMenuPlaysAGestureTheOthersSee() throws Exception {
		final Desktop watcher = guest("act", User.Sex.FEMALE), actor = guest("act", User.Sex.FEMALE);
		enter(watcher, actor);
		final List<String> seen = watchGestures(watcher);
		
		popup(actor);
		choose("act", "bow");
		assertNotNull(world(actor).getUser().getPlaySequence());
		await("the watcher playing the bow", () -> seen.contains("bow"));
	}
	
	/**
	 * A user idle longer than the inactivity period turns away and the others see it away; a key
	 * brings it back for them.
	 */
	@Test
	void idleUserIsAwayForTheOthersUntilAKey() throws Exception {
		final int period = KConfig.inactivityAwayPeriod;
		try {
			KConfig.inactivityAwayPeriod = 1000;
			final Desktop watcher = guest("away", User.Sex.FEMALE), idler = guest("away", User.Sex.FEMALE);
			enter(watcher, idler);
			final String name = idler.getUser().name;
			
			await("the idler away for the watcher", () -> world(watcher).getUser(name).isAway());
			assertTrue(world(idler).getUser().isAway());
			KConfig.inactivityAwayPeriod = period;
			key(idler.getWorldPanel(), KeyEvent.KEY_PRESSED, 0, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED);
			await("the idler back for the watcher", () -> !world(watcher).getUser(name).isAway());
		} finally {
			KConfig.inactivityAwayPeriod = period;
		}
	}
	
	@AfterEach
	void close() {
		Clients.closeAll();
	}
	
	/**
	 * @return the gestures of the others that the watcher's copies are playing as they arrive
	 */
	private static List<String> watchGestures(Desktop watcher) throws Exception {
		final List<String> seen = new CopyOnWriteArrayList<String>();
		watcher.getPostMan().addOneActListener(on(Mail.OneActListener.class, "oneActed", args -> {
			final Act.OneActed oneActed = (Act.OneActed) args[0];
			if (world(watcher).getUser(oneActed.userName).getPlaySequence() != null)
				seen.add(oneActed.action);
		}));
		return seen;
	}
	
	/**
	 * Types t and answers the teleport question with the words.
	 */
	private static void teleport(Desktop desktop, String where) throws Exception {
		final WorldPanel panel = desktop.getWorldPanel();
		// the question blocks the key event until it is answered
		SwingUtilities.invokeLater(() -> panel.dispatchEvent(new KeyEvent(panel, KeyEvent.KEY_TYPED,
				System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, 't')));
		await("the teleport question", () -> find(desktop, JOptionPane.class) != null);
		final JOptionPane question = find(desktop, JOptionPane.class);
		SwingUtilities.invokeAndWait(() -> find(question, JTextComponent.class).setText(where));
		press(question, "OK");
	}
}
