package raft.karga.world;

import com.threed.jpct.Camera;
import com.threed.jpct.Config;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Interact2D;
import com.threed.jpct.Matrix;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.SortedMap;

import javax.swing.SwingUtilities;

import raft.karga.core.Info3D;
import raft.karga.core.Logger;
import raft.karga.core.Physics;
import raft.karga.core.User;
import raft.karga.core.Util;
import raft.karga.core.Util3D;
import raft.karga.net.Act;
import raft.karga.net.Look;
import raft.karga.net.Move;
import raft.karga.sound.PointSound;

/**
 * User3D should be in sync with 3D model using data in Info3D.
 * <br> LoD strategy may affect how child objects work. There is basicly 2 strategies:<br>
 * 1. User3D shows itself, child meshes always stays in scene but invisible<br>
 * 2. User3D invisible, corresponding lod mesh is in scene.<br>
 * 3. Lod objects visibility managed by user3d only.<br>
 * Decided to use 2nd strategy.<br>
 */
public class User3D extends Bones implements KargaWorld.FrameListener, KargaWorld.LoDAble {

	private static final long serialVersionUID = 1L;

	public static final boolean RESET_RANDOM_ANIM_TIMER = true;
	
	public static final boolean DONT_RESET_RANDOM_ANIM_TIMER = false;
	
	private static final float EYE_HEIGHT_RATIO = 1.7f;
	
	/**
	 * Shared sentinel used in place of null, so moveIterator is never null and hasNext() can
	 * always be called on it.
	 */
	private static final Util.TimeIterator<MovePath.Position> EMPTY_MOVE_ITERATOR =
		new Util.FixedTimeIterator<MovePath.Position>(null, 0); 
	
	// ordinary fields
	private final Logger logger = Logger.getLogger();
	
	private final TextureManager textureManager = TextureManager.getInstance();
	
	public final User.Human user;

	public final Texture texture;
	
	private String textureName;
	
	public final AvatarInfo avatarInfo;
	
	private MeshAnimation meshAnimation;
	
	private SkinBank skinBank;
	
	/**
	 * manages variations of meshes such as caps, glasses ...etc
	 */
	private VariationBank variationBank;
	
	private KAnimation tube;
	
	private AnimationCycle tubeCycle;
	
	public enum TubeAction {VISIBILITY, DISAPPEAR, CHANGE_APPERANCE, TELEPORT_IN_NODE}
	
	private boolean tubeActionDone = false;
	
	private Object tubeData;
	
	private TubeAction tubeAction = null;
	
	private boolean appearing = true;
	
	private TubeListener tubeListener;
	
	private boolean away = false;

	private Object3D awayObject;
	
	private final Util3D.PointPath awayObjectPath;
	
	private Map<Info3D.Variation, KAnimation> meshVariations = new Util.SafeMap<Info3D.Variation, KAnimation>();
	
	/**
	 * Must name an animation of avatarInfo, because setVariations looks it up in animationCycles
	 * to pose new accessories.
	 */
	private String lastAnimationSequence = "walk";
	
	private float lastAnimationIndex = 0;
	
	private Util.TimeIterator<MovePath.Position> moveIterator = User3D.EMPTY_MOVE_ITERATOR;
	
	private final SortedMap<String, AnimationCycle> animationCycles;
	
	public boolean playSound = false;
	
	private boolean newFrame = false;
	
	private PlaySequence playSequence;
	
	private boolean movingForPlaySequence = false;
	
	private boolean playedStepSound = false;
	
	private MovePath.Position lastSequencePosition = null;
	
	private Util.Timer idleTimer;
	
	private final Balloons balloons = new Balloons();
	
	private final Animater animater;
	
	/**
	 * all lod ranges of this User3D mesh.
	 */
	private final List<LodObject.LodRange> lodRanges;
	
	/**
	 * all lod objects of this User3D mesh, first one is this mesh itself. It is unmodifiable.
	 */
	private final List<KObject3D> lodObjects;
	
	/**
	 * last selected lod level. returned value is 1-based.
	 * So if mesh itself selected as lod level, it returns 1
	 * if next level mesh selected it returns 2 ...etc
	 */
	private int lastLodLevel = 1;
	
	/**
	 * currently shown lod object. null if no lod mesh is shown, initially 
	 * points to this User3D.
	 */
	private KObject3D lastLodObject = this;
	
	/**
	 * whether LoD started or not
	 */
	private boolean lodStarted = false;
	
	/**
	 * saves point sound for us and recycles when disposed
	 */
	private PointSound pointSound;
	
	public User3D(List<Object3D> lodObjects, User.Human user, AvatarInfo avatarInfo) {
		// Index 0 of lodObjects is the full-detail mesh and becomes this object; the rest become
		// children.
		super(lodObjects.get(0), user);
		this.user = user;
		this.avatarInfo = avatarInfo;
		this.animater = new Animater(avatarInfo);
		SortedMap<String, AnimationCycle> tmpCycles = new Util.SafeSortedMap<String, User3D.AnimationCycle>();
		for (AvatarInfo.Animation animationInfo : avatarInfo.animations.values())
			tmpCycles.put(animationInfo.name, new AnimationCycle(animationInfo));
		this.animationCycles = Collections.unmodifiableSortedMap(new Util.SafeSortedMap<String, User3D.AnimationCycle>(tmpCycles));
		textureName = "user3d/texture/" + user.name;
		this.texture = SkinBank.getEmptyTexture();
		super.bodyEllipsoid = avatarInfo.getCorrectedBodyEllipsoid(super.boundingBox.asEllipsoid());
		setName(user.name);
		this.lodRanges = Collections.unmodifiableList(initLodRanges());
		// Every LoD level needs exactly one mesh; ranges are built before this check but rely on
		// the same lodLevel.
		if (avatarInfo.lodLevel != lodObjects.size())
			throw new IllegalArgumentException(avatarInfo.lodLevel + " lodObjects required, current: " + lodObjects.size());
		List<KObject3D> tmpLodObjects = new ArrayList<KObject3D>();
		// at index 0 use this user3d
		for (int i=1; i<avatarInfo.lodLevel; i++)
			tmpLodObjects.add(new UserLodObject(lodObjects.get(i)));
		// now add all of them to us
		for (KObject3D lodObject : tmpLodObjects) {
			// Lower-detail meshes start hidden because this mesh is the one shown first
			// (lastLodLevel 1).
			lodObject.setVisibility(false);
			addChild(lodObject);
		}
		// With this at index 0, LoD level n (1-based) maps to index n-1.
		tmpLodObjects.add(0, this);
		this.lodObjects = Collections.unmodifiableList(tmpLodObjects);
		// In jPCT negative y is up, so the away object bobs upward with amplitude
		// bodyEllipsoid.y/10. At 2 jumps per second the angular speed is 4π rad/s.
		this.awayObjectPath = 
			Physics.Paths.linearP0_D_SP(
					new SimpleVector(), 
					new SimpleVector(0, -1, 0), 
					new Physics.SinusoidalPath(
							bodyEllipsoid.y/10, 
							(float)(2*Math.PI*KConfig.awayJumpsPerSecond)));
	}
	
	public void recreateBalloonImages() {
		balloons.recreateImages();
	}
	
	public void setSkinBank(SkinBank skinBank) {
		this.skinBank = skinBank;
	}
	
	public SkinBank getSkinBank() {
		return skinBank;
	}
	
	/**
	 * A null set is ignored. Order matters: the set is completed with group defaults, the skin is
	 * painted, old accessory meshes are removed, and then new ones are attached.
	 */
	public void setVariations(Set<Info3D.Variation> newVariations) {
		if (newVariations == null)
			return;
		newVariations = getCorrectedVariations(newVariations);
		skinBank.applySkinToTexture(texture, newVariations);
		removeAccessories();
		// New accessories are posed at the body's current sequence and index so they line up with
		// it immediately.
		AvatarInfo.Animation lastAnimationInfo = animationCycles.get(lastAnimationSequence).animInfo;
		for (Info3D.Variation variationInfo : newVariations) {
			switch (variationInfo.type) {
			case NONE:
			case TEXTURE:
				// NONE and TEXTURE variations only affect the painted skin and get no mesh.
				continue;
			default:
				// apply it
			}
			try {
				KAnimation variation = variationBank.getVariation(variationInfo);
				variation.animate(lastAnimationInfo.name, lastAnimationIndex, lastAnimationInfo.useClamping);
				meshVariations.put(variationInfo, variation);
				variation.setVisibility(getVisibility() && lastLodObject == this);
				addChild(variation);
				// Only added to the world when already in one; otherwise addChilds adds it later.
				if (world != null)
					world.addObject(variation);
			} catch (NoSuchElementException e) {
				// The variation stays in the stored set even when its mesh could not be loaded.
				logger.warning("couldnt get accessory, skipping {0} {1}", variationInfo, e);
			}
			
		}
		user.getInfo3D().setVariations(newVariations);
		logger.fine("set variations: {0}", newVariations);
	}
	
	/**
	 * adds the default variation of every group that doesn't allow none and has no variation
	 */
	private Set<Info3D.Variation> getCorrectedVariations(Set<Info3D.Variation> variations) {
		// The caller's set is copied, not changed.
		Set<Info3D.Variation> result = new Util.SafeSet<Info3D.Variation>(variations); 
		for (AvatarInfo.VariationGroup variationGroup : avatarInfo.variationGroups.values()) {
			if (variationGroup.noneAllowed)
				continue;
			boolean found = false;
			for (Info3D.Variation variation : result)
				if (variation.group.equals(variationGroup.name)) {
					found = true;
					break;
				}
			if (! found) {
				Info3D.Variation info3dVariation = variationGroup.getDefaultInfo3DVariation();
				logger.warning("couldnt find a variation for not none allowed group {0}, adding default: {1}", variationGroup.name,
					info3dVariation);
				result.add(info3dVariation);
			}
		}
		return result;
	}
	
	public void setVariationBank(VariationBank accessoryBank) {
		this.variationBank = accessoryBank;
	}
	
	public VariationBank getVariationBank() {
		return variationBank;
	}
	
	/**
	 * @return {@link Info3D#getVariations()}
	 */
	public Set<Info3D.Variation> getVariations() {
		return user.getInfo3D().getVariations();
	}
	
	/**
	 * @return {@link Info3D#getVariation(String)}
	 */
	public Info3D.Variation getVariation(String group) {
		return user.getInfo3D().getVariation(group);
	}
	
	private void removeAccessories() {
		for (KAnimation accessory : meshVariations.values()) {
			removeChild(accessory);
			if (world != null)
				world.removeObject(accessory);
		}
		logger.fine("removed accessories: {0}", meshVariations.keySet());
		meshVariations.clear();
	}
	
	/**
	 * checks if it is in playing another sequence, or playing a game
	 */
	@Override
	protected boolean canMoveByController() {
		// Controller moves are blocked while a non-interruptable sequence runs, a game is played,
		// or a received path is still being walked.
		if (isBusy())
			return false;
		if (user.isPlayingGame())
			return false;
		return ! moveIterator.hasNext();
	}
	
	/**
	 * Guarded by newFrame, so a second call in the same frame keeps the flags. An animation
	 * applied earlier this frame then still stops completeAnimationCycles from animating again.
	 * newFrame is cleared at the end of timeForNewFrame.
	 */
	@Override
	protected void prepareForNewFrame() {
		// to be used only for User3D to prevent user's multiple animations
		if (! newFrame) {
			this.newFrame = true;
			this.playedStepSound = false;
			this.movingForPlaySequence = false;
			this.animatedThisFrame = false;
		}
	}
	
	/**
	 * only called when player jumps
	 */
	@Override
	protected void playJumpSound() {
		if (playSound)
			pointSound.playOnce("user/jump", getTranslation(), userWorld.getUserLocation(), userWorld.getUserDirection());
	}
	
	@Override
	public float getEyeHeight() {
		// With a vertical radius of 1.0 the eyes sit at 1.7.
		return bodyEllipsoid.y * EYE_HEIGHT_RATIO;
	}

	private void resetIdleTimer() {
		float time = Util.Random.uniform(KConfig.randomAnimationMinPeriod, KConfig.randomAnimationMaxPeriod);
		idleTimer = new Util.Timer(time);
	}

	public void setTube(KAnimation tube) {
		this.tube = tube;
		addChild(tube);
		tube.setVisibility(false);
	}
	
	public boolean isAway() {
		return away;
	}

	/**
	 * Requires setAwayObject to have been called first. setVisibility calls this too, and the away
	 * object is shown only when both away and visible.
	 */
	public void setAway(boolean away) {
		this.away = away;
		// visiblity
		awayObject.setVisibility(away && visible);
	}

	public void setAwayObject(Object3D awayObject) {
		this.awayObject = awayObject;
		addChild(awayObject);
		awayObject.setVisibility(false);
	}
	
	public String getTextureName() {
		return textureName;
	}

	public void setTextureName(String name) {
		// The name is fixed once in a world because addedToWorld registers the texture and lod
		// meshes under it.
		if (world != null)
			throw new IllegalStateException("added to world, cannot change texture name");
		this.textureName = name;
	}

	/**
	 * Registers the texture and creates pointSound and idleTimer. Both are null before the first
	 * add, and timeForNewFrame and animate(String) use idleTimer.
	 */
	@Override
	void addedToWorld(UserWorld world) {
		// world cannot be null
		// replace dummy texture
		if (textureManager.containsTexture(textureName))
			textureManager.replaceTexture(textureName, texture);
		else
			textureManager.addTexture(textureName, texture);
		// set proper texture on lod meshes
		for (Object3D lodObject : lodObjects) {
			lodObject.setTexture(textureName);
			lodObject.recreateTextureCoords();
		}
		super.addedToWorld(world);
		this.pointSound = world.soundBank.createPointSound();
		if (KConfig.showUserBB) {
			Util3D.Box3D box3d = new Util3D.Box3D(super.boundingBox);
			box3d.setTransparency(0);
			box3d.setCulling(false);
			addChild(box3d);
			world.addObject(box3d);
		}
		// restart idle timer
		resetIdleTimer();
	}
	
	/**
	 * The name is kept in the TextureManager with a dummy texture instead of being removed, so a
	 * later add replaces it.
	 */
	void removedFromWorld(UserWorld world) {
		// replace texture with dummy texture
		if (textureManager.containsTexture(textureName))
			textureManager.replaceTexture(textureName, textureManager.getDummyTexture());
		super.removedFromWorld(world);
		if (pointSound != null) {
			pointSound.dispose();
			pointSound = null;
		}
		this.userWorld = null;
	}
	
	@Override
	protected void addChilds(KargaWorld world) {
		for (KAnimation variation : meshVariations.values())
			world.addObject(variation);
		// Index 0 is this object itself, so only the other LoD meshes are added here.
		for (int i=1; i<lodObjects.size(); i++)
			world.addObject(lodObjects.get(i));
		world.addObject(tube);
		world.addObject(awayObject);
		logger.fine("added childs: {0}", meshVariations.keySet());
	}

	@Override
	protected void cleanChilds(KargaWorld world) {
		for (KAnimation variation : meshVariations.values())
			world.removeObject(variation);
		for (int i=1; i<lodObjects.size(); i++)
			world.removeObject(lodObjects.get(i));
		world.removeObject(tube);
		world.removeObject(awayObject);
		logger.fine("cleaned childs: {0}", meshVariations.keySet());
	}
	
	/**
	 * @return can be null while not added to world
	 */
	public PointSound getPointSound() {
		return pointSound;
	}

	public boolean isSameUser(User user) {
		return user != null && this.user.equals(user);
	}
	
	public boolean isSameUser(String userName) {
		return userName != null && user.name.equals(userName);
	}
	
	void setMeshAnimation(MeshAnimation meshAnimation) {
		this.meshAnimation = meshAnimation;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "User3D: " + user.name;
	}

	/**
	 * animates given sequence at given index and schedules completion of its cycle
	 */
	public void animateTo(String sequence, float index) {
		AnimationCycle cycle = animationCycles.get(sequence);
		cycle.animIndex = index;
		animate(cycle.animInfo.name, index, cycle.animInfo.useClamping);
		cycle.scheduledCompleteCycle = true;
	}
	
	public void animate(String sequence) {
		animate(sequence, true);
	}
	
	/**
	 * Advances by the fixed LOOP_TIME_STEP_SECONDS per call, not by frame time. A 2 s period gives
	 * 1/2 × 0.025 = 0.0125 per call.
	 */
	private void animate(String sequence, boolean resetTimer) {
		AnimationCycle cycle = animationCycles.get(sequence);
		float index = cycle.getNextIndexForLoop(AnimationCycle.LOOP_TIME_STEP_SECONDS);
		animate(cycle.animInfo.name, index, cycle.animInfo.useClamping);
		cycle.scheduledCompleteCycle = true;
		if (resetTimer)
			idleTimer.reset();
	}

	private void completeAnimation(String sequence, float seconds) {
		AnimationCycle cycle = animationCycles.get(sequence);
		float index = cycle.getNextIndexForComplete(AnimationCycle.LOOP_TIME_STEP_SECONDS);
		animate(cycle.animInfo.name, index, cycle.animInfo.useClamping);
		cycle.completingCycle = true;
		idleTimer.reset();
	}
	
	public void animate(String sequence, float index, boolean useClamping) {
		animate(sequence, index, 0, useClamping);
	}
	
	/**
	 * Every other cycle is reset to index 0, so switching back to an animation starts it from the
	 * beginning. Accessories get the same sequence and index as the body.
	 */
	public void animate(String sequence, float index, int interpolationMethod, boolean useClamping) {
		// reset all other cycles
		for (AnimationCycle cycle : animationCycles.values())
			if (! cycle.animInfo.name.equals(sequence))
				cycle.reset();
		// The clamping mode is 1 to stop at the end and 0 to wrap around.
		int seqNo = meshAnimation.getSequenceNumber(sequence);
		getAnimationSequence().setInterpolationMethod(interpolationMethod);
		// 1: clamping, 0: wrapping
		getAnimationSequence().setClampingMode(useClamping ? 1 : 0);
		animate(index, seqNo);
		for (KAnimation variation : meshVariations.values())
			variation.animate(sequence, index, interpolationMethod, useClamping);
		// save last animation info for use by variations
		lastAnimationSequence = sequence;
		lastAnimationIndex = index;
		animatedThisFrame = true;
	}
	
	boolean animatedThisFrame = false;
	/**
	 * @param seconds
	 * @return true if next animation has been determined
	 */
	private boolean completeAnimationCycles(float seconds) {
		// Priority is: something already animated this frame, then animater frames, then a cycle
		// in completion, then a scheduled cycle. A scheduled cycle is only promoted to completing
		// here and is animated next frame. False lets the caller play a random sequence or breath.
		if (animatedThisFrame) {
			 // clear flag, return true means no more animations
			animatedThisFrame = false;
			return true;
		}
		
		// check animater first
		if (animater.hasNext()) {
			Animater.Frame frame = animater.getNext(seconds);
			animate(frame.sequence, frame.index, true);
			// Animater frames cancel any play sequence.
			playSequence = null;
			return true;
		}
		
		// check completing cycles
		for (AnimationCycle cycle : animationCycles.values()) {
			if (cycle.completingCycle) {
				float index = cycle.getNextIndexForComplete(seconds);
				animate(cycle.animInfo.name, index, cycle.animInfo.useClamping);
				return true;
			}
		}
		
		// check scheduled ones, 
		for (AnimationCycle cycle : animationCycles.values()) {
			if (cycle.scheduledCompleteCycle) {
				cycle.completingCycle = true;
				return true;
			}
		}
		
		// nothing to complete
		return false;
	}
	
	
	/* (non-Javadoc)
	 * @see raft.karga.world.KargaWorld.FrameListener#timeForNewFrame(raft.karga.world.KargaWorld, long, float)
	 */
	@Override
	public boolean timeForNewFrame(KargaWorld world, long frameNo, float seconds) {
		balloons.update();
		prepareForNewFrame();
		// A play sequence takes priority over a received move path, and that takes priority over
		// idle animation.
		if (playSequence != null) {
			PlaySequence.Sequence sequence = playSequence.getSequence(user.name, seconds);
			switch (sequence.state) {
			case MOVE:
				moveIterator = sequence.movePath;
				if (moveIterator.hasNext()) {
					// Marks this movement as the sequence's own, so step() does not cancel an
					// interruptable sequence because of it.
					movingForPlaySequence = true;
					lastSequencePosition = moveIterator.next(seconds);
					moveToPosition(lastSequencePosition, seconds);
				}
				break;
			case ANIMATE:
				animate(sequence.animation);
				playSequenceSound(sequence);
				animater.reset();
				moveIterator = EMPTY_MOVE_ITERATOR;
				break;
			case COMPLETE:
				completeAnimation(sequence.animation, seconds);
				animater.reset();
				moveIterator = EMPTY_MOVE_ITERATOR;
				break;
			// Walks to the last position only if the sequence moved at least once, since
			// lastSequencePosition is cleared whenever a sequence starts.
			case DONE:
				// walk to last sequence position
				if (movePack != null && lastSequencePosition != null)
					movePack.walkTo(lastSequencePosition.location, lastSequencePosition.direction, 
						lastSequencePosition.step, lastSequencePosition.medium, getTurnSpeed(seconds));
				playSequence = null;
				break;
			default:
				throw new AssertionError("state: " + sequence.state);
			}
		} else
			if (moveIterator.hasNext()) {
				MovePath.Position position = moveIterator.next(seconds);
				moveToPosition(position, seconds);
			} else {
				idleTimer.tick(seconds);
				if (completeAnimationCycles(seconds)) {
					// completed cycle
				} else
					if (idleTimer.isExpired()) {
						resetIdleTimer();
						playRandomSequence();
					} else
						animate("breath", false);
			}
		doTubeStuff(seconds);
		// playedStepSound is reset each frame in prepareForNewFrame, so the loop stops on the
		// first frame without a ground step.
		if (! playedStepSound && pointSound != null)
			// not moved, stop stepping sound
			pointSound.stop("user/step");
		if (away && awayObject != null) {
			// The turn per frame is 2π × rotations per second × seconds. At 0.5 rotations per
			// second and 0.02 s that is about 0.063 rad.
			awayObject.rotateY((float)(2*Math.PI*KConfig.awayRotationsPerSecond*seconds));
			awayObject.translate(awayObjectPath.nextTranslation(seconds));
		}
		newFrame = false;
		// Always returns false.
		return false;
	}
	
	
	/* (non-Javadoc)
	 * @see raft.karga.world.KargaWorld.FrameListener#timeForRender(raft.karga.world.KargaWorld, long)
	 */
	@Override
	public void timeForRender(KargaWorld world, long frameNo) {
		// The own user's sound source is placed at the listener itself.
		if (pointSound != null)
			if (this == userWorld.getUser())
				// own user's sounds follow the listener
				pointSound.update(userWorld.getUserLocation(), userWorld.getUserLocation(), userWorld.getUserDirection());
			else
				pointSound.update(this.getTranslation(), userWorld.getUserLocation(), userWorld.getUserDirection());
	}
	
	private void playSequenceSound(PlaySequence.Sequence sequence) {
		// ANIMATE may be returned on many frames; the flag limits the sound to once per sequence.
		if (sequence.playedSound)
			return;
		PlaySequence.Sound sound = sequence.sound;
		if (sound != null) {
			if (sound.ambient)
				userWorld.soundBank.playAmbientSound(sound.name);
			else
				if (sound.loop)
					pointSound.playLoop(sound.name, getTranslation(), userWorld.getUserLocation(), userWorld.getUserDirection());
				else
					pointSound.playOnce(sound.name, getTranslation(), userWorld.getUserLocation(), userWorld.getUserDirection());
		}
		sequence.playedSound = true;
	}
	
	private void doTubeStuff(float seconds) {
		if (tubeCycle != null) {
			float tubeAnimIndex = tubeCycle.getNextIndexForComplete(seconds);
			// getNextIndexForComplete returns exactly 0 or 1 only when the cycle ends, so those
			// values mean the tube is finished.
			if (tubeAnimIndex != 0 && tubeAnimIndex != 1) {
				tube.animate("bump", tubeAnimIndex, false);
				// action is done at the middle of tube animation
				if (tubeAnimIndex >= 0.5f && ! tubeActionDone) {
					tubeActionDone = true;
					if (tubeAction != null)
						switch (tubeAction) {
						case VISIBILITY:
						case TELEPORT_IN_NODE:
							setVisibility();
							break;
						case CHANGE_APPERANCE:
							// CHANGE_APPERANCE requires tubeData to be a Look.OneChangedApperance.
							Look.OneChangedApperance oneChangedApperance = (Look.OneChangedApperance)tubeData;
							setVariations(oneChangedApperance.variations);
							break;
						case DISAPPEAR:
							setVisibility(false);
							break;
						default:
							throw new AssertionError("tubeAction: " + tubeAction);
						}
				}
			} else {
				// index 0 or 1, tube is done now
				tube.setVisibility(false);
				tubeCycle = null;
				if (tubeAction != null) {
					switch (tubeAction) {
					case VISIBILITY:
					case CHANGE_APPERANCE:
					case TELEPORT_IN_NODE:
						break;
					// The listener below is called before the deferred removal runs on the Swing
					// event thread.
					case DISAPPEAR:
						// removal is deferred with invokeLater
						SwingUtilities.invokeLater(new Runnable() {
							@Override public void run() {
								userWorld.removeUser(user.name);	
							}
						});
						break;
					default:
						throw new AssertionError("tubeAction: " + tubeAction);
					}
					// The listener is only called when an action was given.
					if (tubeListener != null)
						tubeListener.tubeDone(this, tubeAction, tubeData);
				}
			}
		}
	}
	
	public void playRandomSequence() {
		playSequence(new PlaySequence(this, getRandomAnimation(), true));
	}
	
	private static final List<String> RANDOM_ANIM_NAMES = 
		Arrays.asList(new String[] {"stand", "look-left", "look-right"});

	protected List<PlaySequence.Segment> getRandomAnimation() {
		// Picks 0, 1 or 2 with equal chance.
		int index = (int)(Math.random() * RANDOM_ANIM_NAMES.size());
		// Truncated, so the repeat count is between 5 and 20.
		int repeats = (int)Util.Random.uniform(5, 20);
		AvatarInfo.Animation animation = avatarInfo.animations.get(RANDOM_ANIM_NAMES.get(index));
		return Arrays.asList(new PlaySequence.Segment[] {new PlaySequence.Animate(animation, repeats)});
	}

	private void moveToPosition(MovePath.Position position, float seconds) {
		setLocation(position.location);
		setDirection(position.direction);
		step(position.step, position.medium, seconds);
		
		if (visible && position.sound != null && playSound)
			pointSound.playOnce(position.sound, getTranslation(), userWorld.getUserLocation(), userWorld.getUserDirection());
	}

	public void playSequence(PlaySequence playSequence) {
		logger.fine("{0}, playing sequence: {1}", user.name, playSequence);
		// The replaced sequence's sounds are stopped before the new one starts, and any pending
		// path is dropped.
		if (this.playSequence != null && pointSound != null)
			pointSound.stop(this.playSequence.getSoundNames(user.name));
		this.moveIterator = User3D.EMPTY_MOVE_ITERATOR;
		this.playSequence = playSequence;
		this.lastSequencePosition = null;
	}
	
	/**
	 * all components must be allocated already, otherwise {@link NullPointerException}
	 */
	public void prepareBalloons(Balloons.Placer placer, FrameBuffer buffer, float resolution) {
		if (! KConfig.balloonsEnabled || balloons.isEmpty())
			return;
		boolean firstPerson = false;
		// An invisible avatar shows balloons only on its own screen in first-person view, and only
		// if showFirstPersonBalloons is set.
		if (! visible) {
			if (this != userWorld.getUser() || userWorld.cameraman.getView() != Cameraman.View.FIRST_PERSON)
				return;
			// speaker in invisible user's own screen
			if (! KConfig.showFirstPersonBalloons)
				return;
			firstPerson = true;
		}
		// head ellipsoid for balloons
		SimpleVector headPos = getTranslation();
		// Negative y is up in jPCT, so the head is two vertical radii above the translation.
		headPos.y -= bodyEllipsoid.y * 2.0f;
		float distanceInMeters = 4.0f;
		// put it on someones head
		SimpleVector screenPos = Interact2D.project3D2D(world.getCamera(), buffer, headPos);
		if (screenPos == null) {
			if (! firstPerson)
				return;
			// With no projection, balloons are centred horizontally. x is multiplied by resolution
			// because it is divided by it later: width 800 at resolution 2 gives 800 here and 400
			// on screen.
			screenPos = new SimpleVector(buffer.getOutputWidth()*resolution / 2, 
				buffer.getOutputHeight() * KConfig.balloonsBottomLine, 0);
		} else {
			SimpleVector cameraPos = world.getCamera().getPosition();
			SimpleVector direction = headPos.calcSub(cameraPos);
			float distanceInUnits = direction.length();
			distanceInMeters = distanceInUnits / world.worldInfo.oneMeter;
			// check screen bounds, if not in screen, check distance for visibility threshold
			if (outOfScreen(buffer, screenPos, resolution))
				if (distanceInMeters > KConfig.maxOutOfScreenBalloonsDistance)
					return;
			// Adds 2 m before balloon sizing.
			distanceInMeters += 2.0f;
			// collision check
			float collideOffset = Config.collideOffset;
			// Config.collideOffset is global, so it is saved and restored around this one ray
			// check.
			Config.collideOffset = 2*distanceInUnits;
			int objectId = world.checkCollision(cameraPos, direction.normalize(), distanceInUnits);
			Config.collideOffset = collideOffset;
			// -100: no object in between
			if (objectId != -100)
				return;
			// Balloons always sit on the configured bottom line; only x follows the head.
			screenPos.y = buffer.getOutputHeight() * KConfig.balloonsBottomLine; 
		}
		// prepare balloons
		Graphics2D g2d = (Graphics2D)buffer.getOutputBuffer().getGraphics();
		// Balloons shrink with distance. Width 800 at 4 m gives 800/5 = 160.
		float perspective = buffer.getOutputWidth() / (distanceInMeters+1);
		int tailY = (int)(buffer.getOutputHeight() * KConfig.balloonsTailLine);
		balloons.prepare(placer, g2d, distanceInMeters, perspective, (int)(screenPos.x/resolution), (int)screenPos.y, tailY); 
	}
	
	private boolean outOfScreen(FrameBuffer buffer, SimpleVector screenPos, float resolution) {
		// at back screenPos == null
		if (screenPos == null)
			return true;
		// Negative coordinates are checked raw; upper bounds are checked after dividing by
		// resolution.
		return screenPos.x < 0 || screenPos.x/resolution > buffer.getOutputWidth() ||
			screenPos.y < 0 || screenPos.y/resolution > buffer.getOutputHeight();
	}

	/**
	 * Any step restarts the idle timer and cancels an interruptable sequence, unless the step
	 * comes from that sequence's own path.
	 */
	@Override
	protected void step(Util3D.Step step, Util3D.Medium medium, float seconds) {
		// reset idle timer
		resetIdleTimer();
		// physical moves interrupt an interruptable sequence
		if (! movingForPlaySequence && playSequence != null && playSequence.interruptable) {
			if (pointSound != null)
				pointSound.stop(playSequence.getSoundNames(user.name));
			playSequence = null;
		}
		switch (step) {
		case NONE:
			break;
		case FORWARD:
		case FAST_FORWARD:
		case BACKWARD:
		case LEFT:
		case RIGHT:
		case TURN_LEFT:
		case TURN_RIGHT:
			// There is no break here: movement steps set the sound flag and then fall through to
			// animate like jumps and falls.
			playedStepSound = (medium == Util3D.Medium.GROUND);
		case JUMP_UP:
		case JUMP_FALL:
		case FALL_DOWN:
			// move now :)
			if (wasVisible() && lastLodLevel == 1) {
				// Only animated when visible and at full-detail LoD level 1.
				Animater.Frame frame = animater.getNext(step, seconds);
				animate(frame.sequence, frame.index, true);
			}
			break;
		default:
			throw new AssertionError("step: " + step);
		}
		if (playedStepSound && userWorld != null && playSound) {
			String terrain = userWorld.getTerrainType(getTranslation()).toString();
			// For the own user the step loop is placed at the listener.
			SimpleVector sourcePos = this == userWorld.getUser() ? userWorld.getUserLocation() : getTranslation();
			pointSound.playLoop("user/step", 
					"user/step/" + terrain, 
					sourcePos, 
					userWorld.getUserLocation(), 
					userWorld.getUserDirection());
		}
	}
	
	/**
	 * returns rotation matrix without the avatar's Y rotation correction
	 */
	@Override
	public Matrix getRotationMatrix() {
		// correctionY is in units of π, so 0.5 means 90°. The stored matrix contains the
		// correction; a clone is returned with it undone, leaving the internal matrix untouched.
		Matrix m = super.getRotationMatrix();
		// optimization for 0 correction
		if (avatarInfo == null || avatarInfo.correctionY == 0)
			return m;
		// clone because we change matrix values
		m = m.cloneMatrix();
		// undo correction
		m.rotateY((float)(-Math.PI * avatarInfo.correctionY));
		return m;
	}
	
	/**
	 * only correct Y value, others not
	 */
	@Override
	public void setRotationMatrix(Matrix matrix) {
		super.setRotationMatrix(matrix);
		// updates visual matrix
		if (avatarInfo == null || avatarInfo.correctionY == 0)
			return;
		// Mirrors getRotationMatrix: callers pass an uncorrected matrix and the correction is
		// added back.
		rotateY((float)(Math.PI * avatarInfo.correctionY));
	}

	public boolean isPlayingSequence() {
		return playSequence != null;
	}
	
	public PlaySequence getPlaySequence() {
		return playSequence;		
	}
	
	public Util.TimeIterator<MovePath.Position> getMoveIterator() {
		return moveIterator;
	}
	
	public boolean isBusy() {
		return isPlayingSequence() && ! playSequence.interruptable;
	}
	
	public void move(List<Move.Movement> moves) {
		// ignore moves while busy
		if (isBusy())
			return;
		// ignore moves while not added to world
		if (userWorld == null)
			return;
		this.playSequence = null;
		// When invisible, moves must not be empty; only the last movement's final location and
		// direction are applied.
		if (getVisibility()) {
			MovePath movePath = new MovePath(this, moves);
			this.moveIterator = movePath;
		} else {
			// accept only last location/orientation in invisible moves
			Move.Movement lastMove = moves.get(moves.size() - 1);
			setLocation(lastMove.getLastLocation());
			setDirection(lastMove.getLastDirection());
		}
	}
	
	@Override
	public SimpleVector getDirection() {
		// Same result as getRotationMatrix().getZAxis(), without cloning the matrix.
		SimpleVector direction = super.getRotationMatrix().getZAxis();
		if (avatarInfo == null || avatarInfo.correctionY == 0)
			return direction;
		direction.rotateY((float)(Math.PI * -avatarInfo.correctionY));
		return direction;
	}
	
	/**
	 * @return user's current placement in a Position object
	 */
	public Util3D.Position getPosition() {
		Util3D.Position position = new Util3D.Position(getTranslation(), getDirection());
		return position;
	}
    
	public void setInfo3D(Info3D info3d) {
		setLocation(info3d.getLocation());
		// The direction is flattened to the horizontal plane.
		SimpleVector direction = Util3D.Vector.horizontal(info3d.getDirection()); 
		setDirection(direction);
		setAway(info3d.isAway());
	}

	/**
	 * @return appearing shortly after visible object takes the place of inviisble one.
	 */
	@Override
	public boolean isAppearing() {
		return appearing;
	}
	
	@Override
	public boolean getVisibility() {
		return visible;
	}
	
	private boolean visible = true;
	/**
	 * sets visibility of current lod object and accessories
	 * 
	 * @param visible
	 */
	@Override
	public void setVisibility(boolean visible) {
		this.visible = visible;
		boolean accessoriesVisible = false;
		// check our last used lod object
		if (lastLodObject == this) {
			// object visibility
			super.setVisibility(visible);
			// remember visibility 
			accessoriesVisible = visible;
		} else
			if (lastLodObject != null)
				lastLodObject.setVisibility(visible);
		for (KAnimation variation : meshVariations.values())
			variation.setVisibility(accessoriesVisible);
		setAway(isAway());
	}
	
	/**
	 * set visibility by using {@link Info3D#isVisible()} info
	 */
	public void setVisibility() {
		setVisibility(shouldBeVisible());
		// no more appearing
		appearing = false;
	}
	
	/**
	 * visibility change done with tube action
	 */
	public void setVisibilityWithTube() {
		// The tube only plays when the visibility actually changes.
		if (shouldBeVisible() ^ getVisibility()) 
			doTubeAction(TubeAction.VISIBILITY, null, null);
	}

	private boolean shouldBeVisible() {
		// Requires userWorld and its own user to be set.
		return user.isVisibleTo(userWorld.getUser().user) && user.getInfo3D().isVisible();
	}

	public void talk(Act.OneSaid oneSaid) {
		assert user.name.equals(oneSaid.userName);
		balloons.newBalloon(oneSaid);
		// The balloon is always shown; only the animation is skipped while busy.
		if (isBusy())
			return;
		playSequence(new PlaySequence(this, parseHotWords(oneSaid.message), true));
	}
	
	/**
	 * hotwords are surrounded with ':'. For example: "hello :wave: world"
	 */
	private List<PlaySequence.Segment> parseHotWords(String message) {
		List<PlaySequence.Segment> actions = new ArrayList<PlaySequence.Segment>();
		int startIndex = -1;
		int endIndex = -1;
		int talkStartIndex = 0;
		// For "hi :wave: x" with 0.5 cycles per character: talk max(1, 3×0.5 → 1), then wave, then
		// talk for " x" 2×0.5 = 1. An unknown or unclosed word resets endIndex to its opening
		// colon, so its closing colon can open the next hot word.
		while ((startIndex = message.indexOf(':', endIndex+1)) != -1) {
			endIndex = message.indexOf(':', startIndex+1);
			if (endIndex != -1) {
				String hotWord = message.substring(startIndex+1, endIndex);
				AvatarInfo.Action action = avatarInfo.getActionForHotWord(hotWord);
				if (action != null) {
					// first add talk animation
					int talkInterval = startIndex - talkStartIndex;
					if (talkInterval != 0) {
						String talkString = message.substring(talkStartIndex, startIndex).trim();
						if (talkString.length() > 0) {
							// The character count includes the untrimmed spaces before the hot
							// word.
							int talkRepeats = (int)(talkInterval * KConfig.talkAnimationCyclesPerCharacter);
							talkRepeats = talkRepeats < 1 ? 1 : talkRepeats;
							actions.add(new PlaySequence.Animate(avatarInfo.animations.get("talk"), talkRepeats));
						}
					}
					// add special animation
					actions.add(new PlaySequence.Animate(avatarInfo.animations.get(action.animation), action.repeats));
					// set talk start as index after endIndex
					talkStartIndex = endIndex + 1;
				} else // no action for hotword, skip for next hot word seek 
					endIndex = startIndex; 
			} else
				// no more enpIndex, set it as startindex to skip it
				endIndex = startIndex;
		}
		// add talk for remaining of message to the end
		if (talkStartIndex < message.length()) {
			int talkRepeats = (int)((message.length()-talkStartIndex) * KConfig.talkAnimationCyclesPerCharacter);
			talkRepeats = talkRepeats < 1 ? 1 : talkRepeats;
			actions.add(new PlaySequence.Animate(avatarInfo.animations.get("talk"), talkRepeats));
		}
		return actions;
	}

	/**
	 * starts tube animation, given action is done at the middle of it.
	 * @param tubeAction
	 * @param tubeData 
	 * @param tubeListener 
	 */
	public void doTubeAction(TubeAction tubeAction, Object tubeData, TubeListener tubeListener) {
		// if already busy, apply visibility immediately
		if (tubeCycle != null)
			setVisibility();
		// A restarted tube drops the earlier action and listener; only visibility is settled
		// first.
		tube.setVisibility(true);
		tubeCycle = new AnimationCycle(tube.animations.get("bump"));
		// The first step makes the index non-zero; at 0 doTubeStuff would treat the tube as
		// already done.
		tube.animate("bump", tubeCycle.getNextIndexForLoop(AnimationCycle.LOOP_TIME_STEP_SECONDS), false);
		tubeActionDone = false;
		this.tubeAction = tubeAction;
		this.tubeData = tubeData;
		this.tubeListener = tubeListener;
	}
	
	/**
	 * @return all ranges of this user3d, must not be empty. First range start distance is 0 and last range end 
	 * distance is {@link Float#MAX_VALUE}.
	 */
	private List<LodObject.LodRange> initLodRanges() {
		// With lodLevel 3, distances 10 and 20, scale 1 and buffer ratio 0.1 the ranges are: L1
		// 0–10, L1 buffer 10–11, L2 11–20, L2 buffer 20–20.9, L3 20.9–MAX.
		List<LodObject.LodRange> lodRanges = new ArrayList<LodObject.LodRange>();
		// first lod level starts at closest distance
		float lastDistance = 0;
		// first one must be there
		int upperIndex = avatarInfo.noneLodAllowed ? avatarInfo.lodLevel : avatarInfo.lodLevel-1;
		// we starting to range lod levels, from level 1 and so on ...
		for (int i=0; i<upperIndex; i++) {
			// range end of current lod level, this is also range start of next lod level 
			float end = avatarInfo.lodLevels.get(i+1).distance;
			end *= avatarInfo.scale;
			// sanity
			if (end <= lastDistance)
				throw new IllegalStateException("lod lodRanges overlap. start: " + lastDistance + 
					" end: " + end + " index: " + i);
			// lod level starts at last level's end and ends current level's end
			LodObject.LodRange regularRange = new LodObject.LodRange(i+1, lastDistance, end, false);
			lodRanges.add(regularRange);
			// The buffer is a share of the regular range's length, so a level of 10 units with
			// ratio 0.1 gets 1 unit.
			float buffer = (end - lastDistance) * KConfig.lodSafetyBufferRatio;
			// add a buffer zone after regular range
			LodObject.LodRange bufferRange = new LodObject.LodRange(i+1, end, end + buffer, true);
			lodRanges.add(bufferRange);
			lastDistance = end + buffer;
		}
		// latest one
		LodObject.LodRange lastRange = new LodObject.LodRange(upperIndex+1, lastDistance, Float.MAX_VALUE, false);
		lodRanges.add(lastRange);
		return lodRanges;
	}
	
	public void startLoD() {
		lodStarted = true;
	}
	
	@Override
	public void doLoD(Camera camera) {
		if (! lodStarted)
			return;
		if (lodObjects.size() == 1 && ! avatarInfo.noneLodAllowed)
			return;
		// get center point of avatar : bounding box is probably a transformed box, so we need this.
		SimpleVector center = getTransformedCenter();
		// The distance is measured to the bounding sphere surface, not the centre.
		float distance = camera.getPosition().calcSub(center).length() - boundingBox.radius;
		// clamp to 0 if camera is inside
		distance = distance < 0 ? 0 : distance;
		LodObject.LodRange range = getRange(distance);
		// offsets of levels
		boolean objectChanged = false;
		// A buffer range carries the level of the range before it. Coming closer into a nearer
		// level's buffer keeps the farther mesh; moving outward into one's own buffer is a
		// difference of 0. This keeps the mesh from flickering at a boundary. A jump of two or
		// more levels always switches.
		switch (Math.abs(range.level - lastLodLevel)) {
		case 0:
			break;
		case 1:
			// can be buffer too
			objectChanged = ! range.isBuffer;
			break;
		default:
			// abs value > 1, definetly skipping levels
			objectChanged = true;
		}
		// set visibility
		if (objectChanged) {
			// Hiding all lodObjects calls this class's setVisibility(false) on index 0, which
			// overwrites this.visible. It is saved here and restored below.
			boolean visible = this.visible;
			// hide all
			for (Object3D object : lodObjects)
				object.setVisibility(false);
			// show new sheet 
			if (lodObjects.size() >= range.level) {
				// Levels are 1-based.
				lastLodObject = lodObjects.get(range.level-1);
				// show if we are supposed to be
				lastLodObject.setVisibility(visible);
			} else {
				// Only the none level lies past the list, and it shows nothing.
				assert avatarInfo.noneLodAllowed;
				lastLodObject = null;
			}
			this.visible = visible;
			setAway(isAway());
			lastLodLevel = range.level;
			logger.fine("set lod level to {0} for {1}, visible {2}, distance: {3}, range: {4}", 
				range.level, user.name, this.visible, distance, range);
		}
	}
	
	private LodObject.LodRange getRange(float distance) {
		// The ranges run from 0 to Float.MAX_VALUE and the distance is clamped to at least 0, so
		// one is found.
		for (LodObject.LodRange range : lodRanges)
			if (range.contains(distance))
				return range;
		throw new AssertionError("distance: " + distance);
	}
	
	/**
	 * Tracks one animation's index from 0 to 1. The part between loopStartIndex and loopEndIndex
	 * repeats, and completion plays the rest to finish.
	 */
	class AnimationCycle {
		public static final float LOOP_TIME_STEP_SECONDS = 0.025f;
		
		/**
		 * general info about this animation
		 */
		private final AvatarInfo.Animation animInfo;
		
		private final float incrementPerSecond;
		
		/**
		 * current index. it is synched with rendering frames
		 */
		private float animIndex = 0;
		
		/**
		 * whether cycle is in completion mode
		 */
		private boolean completingCycle = false;
		
		/**
		 * whether next cycle should be completed or not
		 */
		private boolean scheduledCompleteCycle = false;
		
		private AnimationCycle(AvatarInfo.Animation animInfo) {
			this.animInfo = animInfo;
			// A 2 s period gives 0.5 of the index per second.
			incrementPerSecond = 1.0f / animInfo.period;
		}
		
		/**
		 * @param seconds
		 * @return animation index increment for current seconds
		 */
		private float getAnimIndexIncrement(float seconds) {
			return incrementPerSecond * seconds;
		}
		
		/**
		 * increments and returns its current index
		 */
		private float getNextIndexForLoop(float seconds) {
			// some last moves can override completing mode, important
			completingCycle = false;
			scheduledCompleteCycle = false;
			animIndex += getAnimIndexIncrement(seconds);
			// Overshoot carries into the loop start: with loop 0.2–0.8, 0.78 + 0.05 becomes 0.2 +
			// 0.03 = 0.23.
			animIndex = animIndex > animInfo.loopEndIndex ? 
					animInfo.loopStartIndex + animIndex - animInfo.loopEndIndex : animIndex;
			return animIndex;
		}
		
		private float getNextIndexForComplete(float seconds) {
			scheduledCompleteCycle = false;
			// Completion runs completeSpeed times faster. Within one step of 0 or 1 the cycle ends
			// at 1 or 0, depending on completesAtEnd.
			float increment = getAnimIndexIncrement(seconds) * animInfo.completeSpeed;
			// end cyle in any mode condition
			if (animIndex < increment || 1.0f - animIndex < increment) {
				// end this cycle
				completingCycle = false;

				animIndex = animInfo.completesAtEnd ? 1.0f : 0.0f;
				return animIndex;
			}
			// Before the loop start, crossing it jumps past the loop. With loop 0.2–0.8, 0.18 +
			// 0.05 becomes 0.8 + 0.03 = 0.83.
			if (animIndex <= animInfo.loopStartIndex) {
				animIndex += increment;
				animIndex = animIndex > animInfo.loopStartIndex ? 
						animInfo.loopEndIndex + animIndex - animInfo.loopStartIndex : animIndex;
			} else if (animIndex < 1.0f) {
				// After the loop start the index runs on to 1, and overshoot ends the cycle.
				animIndex += increment;
				if (animIndex > 1.0f) {
					animIndex = animInfo.completesAtEnd ? 1.0f : 0.0f;
					completingCycle = false;
				}
			} else
				logger.warning("animindex: {0}", animIndex);
			return animIndex;
		}
		
		/**
		 * resets all values i.e., index to 0
		 */
		private void reset() {
			animIndex = 0;
			completingCycle = false;
			scheduledCompleteCycle = false;
		}
	}
	
	/**
	 * A lower-detail mesh that keeps a reference to its owning User3D.
	 */
	public class UserLodObject extends KObject3D {
		private static final long serialVersionUID = 1L;
		
		public final User3D user3d;
		
		UserLodObject(Object3D object) {
			super(object, User3D.this.user, true);
			user3d = User3D.this;
		}
		
		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return "UserLodObject: " + User3D.this.user.name;
		}
	}
	
	/**
	 * Called once the tube animation finishes, and only when an action was given.
	 */
	public interface TubeListener {
		/**
		 * called when tube operation is done. 
		 * @param user
		 * @param tubeAction
		 * @param tubeData
		 */
		public void tubeDone(User3D user, TubeAction tubeAction, Object tubeData);
	}
		
	
}
