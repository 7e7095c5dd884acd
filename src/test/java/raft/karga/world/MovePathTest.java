package raft.karga.world;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.threed.jpct.SimpleVector;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import raft.karga.core.Util3D;
import raft.karga.net.Move;

/**
 * The path another user's body plays from the moves it sent.
 */
class MovePathTest {

	/**
	 * Gravity is scaled by the one meter of the world loaded last; these worlds have 1.
	 */
	@BeforeEach
	void oneMeter() {
		KConfig.oneMeter = 1;
	}
	private static final float EPSILON = 0.01f;
	/**
	 * The body of a 2 x 2 x 2 cube: walk speed 1 per second, jump height 3.
	 */
	private static final SimpleVector BODY = new SimpleVector(1, 1, 1);
	private static final SimpleVector FORWARD = new SimpleVector(0, 0, 1);
	
	/**
	 * A walk off the facing first turns the short way to the walking direction, then walks, then
	 * turns to the final facing; a turn lasts its angle over the turn speed. Playing the path
	 * leaves its start facing unchanged.
	 */
	@Test
	void walkTurnsTheShortWay() {
		// +x is on the right of +z: right turns
		MovePath path = walk(new SimpleVector(10, 0, 10), new SimpleVector(1, 0, 0));
		final float quarter = (float)Math.PI / 4;
		final float turnTime = quarter / KConfig.turnSpeed;
		final float walkTime = (float)Math.sqrt(200);
		assertEquals(2 * turnTime + walkTime, path.totalTime, EPSILON);
		
		MovePath.Position position = path.next(turnTime / 2);
		assertEquals(Util3D.Step.TURN_RIGHT, position.step);
		assertDirection(-quarter / 2, position.direction);
		position = path.next(turnTime / 2 + walkTime / 2);
		assertEquals(Util3D.Step.FORWARD, position.step);
		assertDirection(-quarter, position.direction);
		BonesTest.assertVector(5, 0, 5, position.location);
		position = path.next(walkTime / 2 + turnTime / 2);
		assertEquals(Util3D.Step.TURN_RIGHT, position.step);
		assertDirection(-3 * quarter / 2, position.direction);
		assertDirection(0, path.first().direction);
		assertDirection(-2 * quarter, path.last().direction);
		
		// -x is on the left; the climb counts in neither the facing nor the angles
		path = walk(new SimpleVector(-10, -20, 10), new SimpleVector(-1, 0, 0));
		position = path.next(turnTime / 2);
		assertEquals(Util3D.Step.TURN_LEFT, position.step);
		assertDirection(quarter / 2, position.direction);
		position = path.next(turnTime / 2 + 1f);
		assertEquals(Util3D.Step.FORWARD, position.step);
		assertDirection(quarter, position.direction);
		assertDirection(0, path.first().direction);
		assertDirection(2 * quarter, path.last().direction);
		BonesTest.assertVector(-10, -20, 10, path.last().location);
	}
	
	/**
	 * A jump stays on the ground for the spring, rises to its top point, holds it, falls onto its
	 * landing point: 2.4 seconds in all.
	 */
	@Test
	void jumpHasItsPhases() {
		final SimpleVector top = new SimpleVector(0, -3, 2);
		final SimpleVector down = new SimpleVector(0, 0, 4);
		MovePath path = new MovePath(new Util3D.Position(new SimpleVector(), FORWARD),
				List.<Move.Movement>of(new Move.Jump(top, FORWARD, down, FORWARD, Util3D.Medium.GROUND)), BODY);
		assertEquals(KConfig.jumpSpringSeconds + 2 * KConfig.jumpSeconds + KConfig.jumpTopSeconds, path.totalTime, EPSILON);
		
		// 0.1 s: springing
		MovePath.Position position = path.next(0.1f);
		assertEquals(Util3D.Step.JUMP_UP, position.step);
		BonesTest.assertVector(0, 0, 0, position.location);
		// 1.3 s: at the top
		position = path.next(1.2f);
		assertEquals(Util3D.Step.JUMP_UP, position.step);
		assertEquals(-3, position.location.y, EPSILON);
		// 1.9 s: half the fall's time, a quarter of its height
		position = path.next(0.6f);
		assertEquals(Util3D.Step.JUMP_FALL, position.step);
		assertEquals(-3 * (1 - 0.25f), position.location.y, EPSILON);
		// past the end: landed
		position = path.next(0.6f);
		BonesTest.assertVector(0, 0, 4, position.location);
		assertEquals(0, path.remaining(), EPSILON);
	}
	
	/**
	 * A walk whose step is a fall goes down once, as gravity says, and no further.
	 */
	@Test
	void fallingWalkIsOnlyTheFall() {
		MovePath path = new MovePath(new Util3D.Position(new SimpleVector(), FORWARD),
				List.<Move.Movement>of(new Move.Walk(new SimpleVector(0, 10, 0), FORWARD, Util3D.Step.FALL_DOWN, Util3D.Medium.GROUND)), BODY);
		final float g = KConfig.gravity * KConfig.oneMeter;
		final float v0 = g * KConfig.initialSecondsForGravity;
		assertEquals((Math.sqrt(v0 * v0 + 20 * g) - v0) / g, path.totalTime, EPSILON);
		assertEquals(Util3D.Step.FALL_DOWN, path.next(path.totalTime / 2).step);
	}
	
	private static MovePath walk(SimpleVector to, SimpleVector toDirection) {
		return new MovePath(new Util3D.Position(new SimpleVector(), FORWARD),
				List.<Move.Movement>of(new Move.Walk(to, toDirection, Util3D.Step.NONE, Util3D.Medium.GROUND)), BODY);
	}
	
	/**
	 * @param angle the left turn from +z
	 */
	private static void assertDirection(float angle, SimpleVector direction) {
		BonesTest.assertVector(-(float)Math.sin(angle), 0, (float)Math.cos(angle), direction);
	}
}
