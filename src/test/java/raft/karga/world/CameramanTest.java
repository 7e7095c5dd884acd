package raft.karga.world;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.threed.jpct.Camera;
import com.threed.jpct.SimpleVector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import raft.karga.core.Util3D;

/**
 * The camera of the third person view, as the world places it after each frame.
 */
class CameramanTest {

	/**
	 * Gravity is scaled by the one meter of the world loaded last; these worlds have 1.
	 */
	@BeforeEach
	void oneMeter() {
		KConfig.oneMeter = 1;
	}
	
	/**
	 * The camera settles behind the body, above its location, looking at it, and swings behind it
	 * again when the body turns.
	 */
	@Test
	void followsBehindTheBody() {
		KargaWorld world = BonesTest.worldWithFloor(new KargaWorld());
		BonesTest.Body body = BonesTest.bodyOnFloor(world);
		Cameraman cameraman = new Cameraman(world);
		cameraman.setBones(body);
		
		placeCamera(cameraman, body, BonesTest.keys(), 2f);
		assertBehindAndLooking(world.getCamera(), body);
		
		placeCamera(cameraman, body, BonesTest.keys(Util3D.Direction.TURN_LEFT), 1f);
		placeCamera(cameraman, body, BonesTest.keys(), 2f);
		assertBehindAndLooking(world.getCamera(), body);
	}
	
	/**
	 * In the first person view the camera sits at the eyes and looks along the facing, a little
	 * down; turning up (key a) tilts it up.
	 */
	@Test
	void firstPersonLooksFromTheEyes() {
		KargaWorld world = BonesTest.worldWithFloor(new KargaWorld());
		BonesTest.Body body = BonesTest.bodyOnFloor(world);
		Cameraman cameraman = new Cameraman(world);
		cameraman.setBones(body);
		cameraman.setView(Cameraman.View.FIRST_PERSON);
		
		placeCamera(cameraman, body, BonesTest.keys(), 2f);
		Camera camera = world.getCamera();
		SimpleVector eyes = body.getTranslation();
		eyes.y -= body.getEyeHeight();
		BonesTest.assertVector(eyes.x, eyes.y, eyes.z, camera.getPosition());
		SimpleVector view = camera.getDirection();
		assertTrue(view.z > 0.9f && view.y > 0 && Math.abs(view.x) < 0.01f, "view: " + view);
		
		placeCamera(cameraman, body, BonesTest.keys(Util3D.Direction.TURN_UP), 0.5f);
		placeCamera(cameraman, body, BonesTest.keys(), 2f);
		view = camera.getDirection();
		assertTrue(view.z > 0.5f && view.y < -0.5f && Math.abs(view.x) < 0.01f, "view: " + view);
	}
	
	private static void placeCamera(Cameraman cameraman, Bones body, Bones.DirectionSet keys, float seconds) {
		for (int i = 0; i < Math.round(seconds / BonesTest.FRAME); i++) {
			body.move(keys, BonesTest.FRAME);
			cameraman.placeCamera(BonesTest.FRAME);
		}
	}
	
	private static void assertBehindAndLooking(Camera camera, Bones body) {
		SimpleVector toBody = body.getLocation().calcSub(camera.getPosition());
		SimpleVector direction = body.getDirection();
		// 1.75 body heights from the body, less its tilt
		final float ahead = toBody.x * direction.x + toBody.z * direction.z;
		assertTrue(ahead > 3f && ahead < 3.5f, "distance along the facing: " + ahead);
		final float aside = toBody.x * direction.z - toBody.z * direction.x;
		assertTrue(Math.abs(aside) < 0.01f, "aside: " + aside);
		assertTrue(toBody.y > 0, "camera above: " + toBody);
		SimpleVector view = camera.getDirection();
		SimpleVector toBodyDirection = toBody.normalize();
		final float cos = view.x * toBodyDirection.x + view.y * toBodyDirection.y + view.z * toBodyDirection.z;
		assertTrue(cos > 0.95f, "looking at the body: " + view + ", " + toBody);
	}
}
