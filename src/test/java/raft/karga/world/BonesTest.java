package raft.karga.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.threed.jpct.Object3D;
import com.threed.jpct.Primitives;
import com.threed.jpct.SimpleVector;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import raft.karga.core.Util3D;
import raft.karga.net.Move;

/**
 * Walking, turning, gravity and jumps of a body in a world with a floor, frame by frame as the
 * world's game loop drives them.
 */
class BonesTest {

	/**
	 * Gravity is scaled by the one meter of the world loaded last; these worlds have 1.
	 */
	@BeforeEach
	void oneMeter() {
		KConfig.oneMeter = 1;
	}
	/**
	 * Seconds of one frame of the game loop.
	 */
	static final float FRAME = 0.025f;
	private static final float EPSILON = 0.01f;
	
	/**
	 * A body of a plain 2 x 2 x 2 cube (ellipsoid 1, 1, 1), without avatar content. It records its
	 * steps and jump sounds.
	 */
	static class Body extends Bones {
		private static final long serialVersionUID = 1L;
		
		final List<Util3D.Step> steps = new ArrayList<Util3D.Step>();
		int jumpSounds = 0;
		
		Body() {
			super(Primitives.getCube(2), null);
		}
		
		public float getEyeHeight() {
			return bodyEllipsoid.y * 1.7f;
		}
		
		protected boolean canMoveByController() {
			return true;
		}
		
		protected void step(Util3D.Step step, Util3D.Medium medium, float seconds) {
			steps.add(step);
		}
		
		protected void playJumpSound() {
			jumpSounds++;
		}
	}
	
	/**
	 * @return the world, given a floor: a 100 wide box with its top at y = 0 (y points down)
	 */
	static <W extends KargaWorld> W worldWithFloor(W world) {
		Object3D floor = Primitives.getCube(100);
		floor.translate(0, 50, 0);
		floor.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
		world.addMapObject(floor);
		return world;
	}
	
	/**
	 * @return a body standing on the floor at the origin, facing +z
	 */
	static Body bodyOnFloor(KargaWorld world) {
		Body body = new Body();
		world.addKObject(body);
		body.place(new SimpleVector(0, -1, 0), new SimpleVector(0, 0, 1));
		return body;
	}
	
	static Bones.DirectionSet keys(Util3D.Direction... directions) {
		Bones.DirectionSet set = new Bones.DirectionSet();
		for (Util3D.Direction direction : directions) set.add(direction);
		return set;
	}
	
	static void frames(Bones body, Bones.DirectionSet keys, float seconds) {
		for (int i = 0; i < Math.round(seconds / FRAME); i++) {
			body.move(keys, FRAME);
		}
	}
	
	static void assertVector(float x, float y, float z, SimpleVector v) {
		assertEquals(x, v.x, EPSILON, "x of " + v);
		assertEquals(y, v.y, EPSILON, "y of " + v);
		assertEquals(z, v.z, EPSILON, "z of " + v);
	}
	
	/**
	 * Forward walks along the facing on the floor, a left turn is a positive turn about y that the
	 * mesh follows, a strafe goes sideways, and a wall stops the walk.
	 */
	@Test
	void walksTurnsAndStopsAtWalls() {
		KargaWorld world = worldWithFloor(new KargaWorld());
		Body body = bodyOnFloor(world);
		
		// walk speed: one body height per second
		frames(body, keys(Util3D.Direction.FORWARD), 1f);
		assertVector(0, -1, 1, body.getLocation());
		
		frames(body, keys(Util3D.Direction.TURN_LEFT), 1f);
		assertVector(-1, 0, 0, body.getDirection());
		assertVector(-1, 0, 0, body.getRotationMatrix().getZAxis());
		
		frames(body, keys(Util3D.Direction.FORWARD), 1f);
		assertVector(-1, -1, 1, body.getLocation());
		
		// strafing left of -x goes to -z, at 0.3 body heights per second
		frames(body, keys(Util3D.Direction.LEFT), 1f);
		assertVector(-1, -1, 0.4f, body.getLocation());
		assertVector(-1, 0, 0, body.getDirection());
		
		Object3D wall = Primitives.getCube(2);
		wall.translate(-6, -1, 0);
		wall.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS);
		world.addMapObject(wall);
		frames(body, keys(Util3D.Direction.FORWARD), 5f);
		// the wall's face at x = -5, less the body's radius
		assertVector(-4, -1, 0.4f, body.getLocation());
	}
	
	/**
	 * A body above the floor falls onto it as gravity says; one with no ground below stays where it
	 * is, and one whose gravity is switched off stops falling.
	 */
	@Test
	void gravityDropsOntoGround() {
		KargaWorld world = worldWithFloor(new KargaWorld());
		Body body = bodyOnFloor(world);
		body.place(new SimpleVector(0, -20, 0), new SimpleVector(0, 0, 1));
		
		body.move(keys(), FRAME);
		assertTrue(body.isFallingDown());
		assertTrue(body.getLocation().y > -20);
		// 19 units at 20 units/s^2 from 10 units/s take about 0.97 s, whatever the frame rate
		frames(body, keys(), 0.8f);
		assertTrue(body.isFallingDown());
		frames(body, keys(), 3f);
		assertFalse(body.isFallingDown());
		assertVector(0, -1, 0, body.getLocation());
		assertTrue(body.steps.contains(Util3D.Step.FALL_DOWN));
		
		body.place(new SimpleVector(500, -20, 0), new SimpleVector(0, 0, 1));
		frames(body, keys(), 1f);
		assertVector(500, -20, 0, body.getLocation());
		assertFalse(body.isFallingDown());
		
		// gravity switched off mid fall ends the fall, and the body walks again
		body.place(new SimpleVector(0, -20, 0), new SimpleVector(0, 0, 1));
		body.move(keys(), FRAME);
		body.setGravityOn(false);
		body.steps.clear();
		frames(body, keys(Util3D.Direction.FORWARD), 1f);
		assertFalse(body.isFallingDown());
		assertTrue(body.steps.contains(Util3D.Step.FORWARD), body.steps.toString());
	}
	
	/**
	 * A jump: the body plays the jump sound once as it leaves the ground after the spring, rises
	 * 1.5 body heights and lands where it started; the move sent to others holds its top and
	 * landing points. MovePathTest times the phases.
	 */
	@Test
	void jumpSpringsRisesAndLands() {
		KargaWorld world = worldWithFloor(new KargaWorld());
		Body body = bodyOnFloor(world);
		MovePack movePack = new MovePack();
		body.setMovePack(movePack);
		body.move(keys(), FRAME);
		movePack.reset();
		body.steps.clear();
		final float ground = body.getLocation().y;
		final float groundTranslation = body.getTranslation().y;
		
		body.jump();
		float time = 0f;
		float top = ground;
		float soundTime = -1f;
		while (time < 3f) {
			body.move(keys(), FRAME);
			time += FRAME;
			final float y = body.getLocation().y;
			if (soundTime < 0 && body.jumpSounds > 0) soundTime = time;
			top = Math.min(top, y);
		}
		assertEquals(ground - 3f, top, EPSILON);
		assertEquals(ground, body.getLocation().y, EPSILON);
		assertEquals(1, body.jumpSounds);
		assertEquals(0.2f, soundTime, FRAME + 0.001f);
		assertEquals(Util3D.Step.JUMP_UP, body.steps.get(0));
		assertTrue(body.steps.contains(Util3D.Step.JUMP_FALL));
		assertTrue(body.steps.indexOf(Util3D.Step.JUMP_FALL) > body.steps.lastIndexOf(Util3D.Step.JUMP_UP));
		
		List<Move.Movement> moves = movePack.getMoves();
		assertEquals(1, moves.size());
		Move.Jump jump = (Move.Jump)moves.get(0);
		assertEquals(groundTranslation - 3f, jump.topLocation.y, EPSILON);
		assertEquals(groundTranslation, jump.downLocation.y, EPSILON);
	}
	
	/**
	 * A straight walk is sent to others as one walk to its last point; a turn between two walks
	 * is kept as the corner.
	 */
	@Test
	void walksAreSentAsTheirEnds() {
		KargaWorld world = worldWithFloor(new KargaWorld());
		Body body = bodyOnFloor(world);
		MovePack movePack = new MovePack();
		body.setMovePack(movePack);
		
		frames(body, keys(Util3D.Direction.FORWARD), 1f);
		final SimpleVector corner = body.getTranslation();
		frames(body, keys(Util3D.Direction.TURN_RIGHT), 1f);
		frames(body, keys(Util3D.Direction.FORWARD), 2f);
		
		List<Move.Movement> moves = movePack.getMoves();
		assertEquals(3, moves.size(), moves.toString());
		Move.Walk first = (Move.Walk)moves.get(0);
		assertVector(corner.x, corner.y, corner.z, first.toLocation);
		Move.Turn turn = (Move.Turn)moves.get(1);
		assertEquals(Util3D.Step.TURN_RIGHT, turn.step);
		assertVector(1, 0, 0, turn.toDirection);
		Move.Walk last = (Move.Walk)moves.get(2);
		assertVector(2, 0, 1, last.toLocation);
		assertEquals(Util3D.Step.FORWARD, last.step);
	}
}
