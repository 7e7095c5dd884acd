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

import raft.karga.client.Gui;
import raft.karga.core.Util3D;

/**
 * Placing the user in the world and the boxes tested against where users stand.
 */
class UserWorldTest {

	/**
	 * Gravity is scaled by the one meter of the world loaded last; these worlds have 1.
	 */
	@BeforeEach
	void oneMeter() {
		KConfig.oneMeter = 1;
	}
	private static final SimpleVector BODY = new SimpleVector(1, 1, 1);
	
	/**
	 * The user's world, here with a user that stands where the test says.
	 */
	private static class World extends UserWorld {
		private static final long serialVersionUID = 1L;
		
		final SimpleVector userLocation = new SimpleVector();
		
		World() {
			super(new WorldInfo(), null);
		}
		
		@Override
		public SimpleVector getUserLocation() {
			return new SimpleVector(userLocation);
		}
	}
	
	/**
	 * A place above the floor is dropped onto the floor; one with no floor below is kept.
	 */
	@Test
	void placesOnTheGround() {
		World world = BonesTest.worldWithFloor(new World());
		
		BonesTest.assertVector(3, -1, 4, world.placeOnGround(new SimpleVector(3, -50, 4), BODY));
		BonesTest.assertVector(500, -50, 4, world.placeOnGround(new SimpleVector(500, -50, 4), BODY));
	}
	
	/**
	 * An exit warns a user whose body meets its warning box, and triggers once it meets the
	 * trigger box.
	 */
	@Test
	void exitWarnsThenTriggers() {
		World world = new World();
		final List<String> acts = new ArrayList<String>();
		ActionBox exit = new ActionBox(box(10, 30), box(10, 2)) {
			@Override
			public void doWarning(Gui gui, UserWorld world) {
				acts.add("warning");
			}
			
			@Override
			public void doTrigger(Gui gui, UserWorld world) {
				acts.add("trigger");
			}
		};
		// the world's body ellipsoid is 10, 30, 10: out of both, in the warning box, in both
		for (float x : new float[] {-30, -10, 5}) {
			world.userLocation.set(x, 0, 0);
			exit.act(null, world);
		}
		assertEquals(List.of("warning", "trigger"), acts);
	}
	
	/**
	 * A user's box meets a box around a point where the user stands now, not where its mesh was
	 * made.
	 */
	@Test
	void userBoxMeetsWhereItStands() {
		KObject3D user = new KObject3D(Primitives.getCube(2));
		user.translate(10, 0, 0);
		assertTrue(user.intersectsBox(new SimpleVector(11.5f, 0, 0), BODY));
		assertFalse(user.intersectsBox(new SimpleVector(0, 0, 0), BODY));
	}
	
	/**
	 * @return the box of a cube of the given edge with its center at (x, 0, 0), as loaded
	 */
	private static Util3D.Box box(float x, float edge) {
		Object3D cube = Primitives.getCube(edge);
		cube.translate(x, 0, 0);
		cube.translateMesh();
		return new Util3D.Box(cube);
	}
}
