/*
 * Loads avatar resources once and builds a 3D avatar per user. loadAvatars, run directly or on a
 * background thread by start, creates the animation bank, male and female meshes, skin and
 * accessory banks, and a shared away object. getUser3D reads those fields, so it needs loading to
 * have finished. It picks the set matching the user's sex and attaches a tube animation, a clone
 * of the away object, variations and two collision cages. The methods are synchronized on the
 * bank, so a getUser3D call made while loadAvatars holds the lock waits for it.
 */
package raft.karga.world;

import com.threed.jpct.Object3D;
import com.threed.jpct.Primitives;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;

import raft.karga.core.Logger;
import raft.karga.core.User;
import raft.karga.core.Util;

public class AvatarBank {

	private final Logger logger = Logger.getLogger();

	private MeshAnimation maleMesh, femaleMesh;
	private SkinBank maleSkinBank, femaleSkinBank;
	private VariationBank maleAccessoryBank, femaleAccessoryBank;
	private AnimationBank animationBank;

	private final boolean loadFromFrames;

	private Object3D
	maleMoveCollisionObject,
	maleCameraCollisionObject,
	femaleMoveCollisionObject,
	femaleCameraCollisionObject,
	awayObject;

	/**
	 * Cage width is 1.5 times the ellipsoid's x radius. A move cage is five ellipsoid y radii
	 * tall, and a camera cage is one.
	 */
	private static final float
	CAGE_HEIGHT_RATIO = 5,
	CAGE_WIDTH_RATIO = 1.5f;

	public AvatarBank() {
		this(KConfig.loadAnimationFromFrames);
	}

	public AvatarBank(boolean loadFromFrames) {
		this.loadFromFrames = loadFromFrames;
	}

	/**
	 * Failures on the loader thread are only logged. The caller is not told whether loading
	 * finished or failed.
	 */
	public void start() {
		new Thread(new Runnable() {
			public void run() {
				try {
					loadAvatars();
				} catch(Exception e) {
					logger.severe("couldnt load avatars {0}", e);
				}
			}
		}, "AvatarLoader").start();

	}

	public synchronized void loadAvatars() throws Exception {
		animationBank = new AnimationBank(KConfig.ANIMATIONS_BASE_DIR, loadFromFrames);
		maleMesh = new MeshAnimation(KConfig.AVATARS_BASE_DIR + "/male", loadFromFrames);
		maleSkinBank = new SkinBank(KConfig.AVATARS_BASE_DIR, "male");
		maleAccessoryBank = new VariationBank(KConfig.AVATARS_BASE_DIR, "male", loadFromFrames);
		femaleMesh = new MeshAnimation(KConfig.AVATARS_BASE_DIR + "/female", loadFromFrames);
		femaleSkinBank = new SkinBank(KConfig.AVATARS_BASE_DIR, "female");
		femaleAccessoryBank = new VariationBank(KConfig.AVATARS_BASE_DIR, "female", loadFromFrames);

		Texture awayTexture = new Texture(Util.Resource.getResourceAsStream(KConfig.AVATARS_BASE_DIR + "/awayObject.jpg"));
		TextureManager.getInstance().addTexture("user3d/away", awayTexture);		
		awayObject = Util.JPCT.load3DSObject(KConfig.AVATARS_BASE_DIR + "/awayObject.3ds", maleMesh.avatarInfo.scale, "user3d/away");
		awayObject.setTransparency(2);
		awayObject.build();
	}

	public synchronized User3D getUser3D(User user) {
		assert user instanceof User.Human;
		User.Human human = (User.Human) user;
		User3D user3d;
		final KAnimation tube;
		switch (user.sex) {
		case MALE:
			user3d = maleMesh.getUser3D(human);
			user3d.setSkinBank(maleSkinBank);
			user3d.setVariationBank(maleAccessoryBank);
			tube = animationBank.getAnimation(AnimationBank.MALE_TUBE_NAME);
			break;
		case FEMALE:
			user3d = femaleMesh.getUser3D(human);
			user3d.setSkinBank(femaleSkinBank);
			user3d.setVariationBank(femaleAccessoryBank);
			tube = animationBank.getAnimation(AnimationBank.FEMALE_TUBE_NAME);
			break;
		default:
			throw new AssertionError("sex: " + user.sex);
		}
		user3d.setTube(tube);
		user3d.setAwayObject(awayObject.cloneObject());
		// A user without variations gets the avatar's defaults, written back into the user's info
		// so later calls reuse them.
		if (user.getInfo3D().getVariations() == null) {
			user.getInfo3D().setVariations(user3d.avatarInfo.getDefaultVariations());
		}
		user3d.setVariations(user.getInfo3D().getVariations());
		// The avatar mesh itself takes no part in collisions. The cages attached below carry
		// collision for it.
		user3d.setCollisionMode(Object3D.COLLISION_CHECK_NONE);
		user3d.setMoveCollisionObject(getMoveCollisionObject(user3d));
		user3d.setCameraCollisionObject(getCameraCollisionObject(user3d));
		return user3d;
	}

	private synchronized Object3D getMoveCollisionObject(User3D user3d) {
		Object3D cage;
		switch (user3d.user.sex) {
		case MALE:
			if (maleMoveCollisionObject == null) {
				// The cage is built once from the first user of this sex, using that user's
				// ellipsoid. Later users of the same sex get clones of it.
				maleMoveCollisionObject = createMoveCollisionObject(user3d.bodyEllipsoid);
			}
			cage = maleMoveCollisionObject.cloneObject();
			break;
		case FEMALE:
			if (femaleMoveCollisionObject == null) {
				femaleMoveCollisionObject = createMoveCollisionObject(user3d.bodyEllipsoid);
			}
			cage = femaleMoveCollisionObject.cloneObject();
			break;
		default:
			throw new AssertionError("sex: " + user3d.user.sex);
		}
		cage.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS | Object3D.COLLISION_CHECK_SELF);
		cage.setTransparency(0);
		return cage;

	}

	private synchronized Object3D getCameraCollisionObject(User3D user3d) {
		Object3D cage;
		switch (user3d.user.sex) {
		case MALE:
			if (maleCameraCollisionObject == null) {
				maleCameraCollisionObject = createCameraCollisionObject(user3d.bodyEllipsoid);
			}
			cage = maleCameraCollisionObject.cloneObject();
			break;
		case FEMALE:
			if (femaleCameraCollisionObject == null) {
				femaleCameraCollisionObject = createCameraCollisionObject(user3d.bodyEllipsoid);
			}
			cage = femaleCameraCollisionObject.cloneObject();
			break;
		default:
			throw new AssertionError("sex: " + user3d.user.sex);
		}
		cage.setCollisionMode(Object3D.COLLISION_CHECK_OTHERS | Object3D.COLLISION_CHECK_SELF);
		cage.setTransparency(0);
		return cage;
	}

	public static Object3D createMoveCollisionObject(SimpleVector ellipsoid) {
		return createCollisionObject(ellipsoid, CAGE_HEIGHT_RATIO);
	}

	public static Object3D createCameraCollisionObject(SimpleVector ellipsoid) {
		return createCollisionObject(ellipsoid, 1);
	}

	public static Object3D createCollisionObject(SimpleVector ellipsoid, float heightRatio) {
		// Example: with ellipsoid x=1, y=2 and heightRatio 5, the radius is 1.5 and the height
		// scale is (5*2/1)/1.5 ≈ 6.67. Their product is 10, equal to heightRatio*y, so dividing by
		// CAGE_WIDTH_RATIO cancels the widened radius in the height.
		Object3D cage = Primitives.getCylinder(
				12, ellipsoid.x * CAGE_WIDTH_RATIO,
				(heightRatio * ellipsoid.y / ellipsoid.x) / CAGE_WIDTH_RATIO);
		// The cage is shifted down by heightRatio*y, which is 10 in the example. translateMesh
		// bakes this shift into the vertices, and resetting the translation matrix keeps it from
		// being applied twice.
		cage.translate(0, -heightRatio * ellipsoid.y, 0);
		cage.translateMesh();
		cage.getTranslationMatrix().setIdentity();
		return cage;
	}

}
