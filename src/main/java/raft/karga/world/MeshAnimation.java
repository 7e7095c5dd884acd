package raft.karga.world;

import com.threed.jpct.Animation;
import com.threed.jpct.Config;
import com.threed.jpct.DeSerializer;
import com.threed.jpct.Loader;
import com.threed.jpct.Mesh;
import com.threed.jpct.Object3D;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import raft.karga.core.Logger;
import raft.karga.core.User;
import raft.karga.core.Util;

/**
 * keyframe mesh animation built from jPCT meshes
 */
public class MeshAnimation implements Serializable {

  private static final long serialVersionUID = 1L;
  /**
   * whether animations are loaded from single frame files or from
   * animation.info (a serialized file)
   */
  public static final boolean LOAD_FROM_FRAMES = true,  LOAD_FROM_SERIALIZED = !LOAD_FROM_FRAMES;
  private final Logger logger = Logger.getLogger();
  private final float scale;
  public final AvatarInfo avatarInfo;
  private final Object3D object3d;
  /** first lod for default.3ds, then lod_<n>.3ds */
  private final List<Object3D> lodObjects;
  private final Animation animation;
  /**
   * Sequence name to jPCT sub sequence number.
   */
  private final Map<String, Integer> sequences = new Util.SafeSortedMap<String, Integer>();
  public final Map<String, AvatarInfo.Animation> animationInfos;
  //used while loading only
  private Map<String, Mesh> meshesCache = new Util.SafeMap<String, Mesh>();
  private static final String FILE_PREFIX = "frame_";
  private static final String FILE_SUFFIX = ".3ds";

  public MeshAnimation(String directory, boolean loadFromFrames) throws IOException {
    this(directory, (AvatarInfo)Util.Resource.loadObjectFromResource(directory + "/" + "avatar.info"), loadFromFrames);
  }

  public MeshAnimation(String directory, AvatarInfo avatarInfo, boolean loadFromFrames) throws IOException {
    this.avatarInfo = avatarInfo;
    scale = avatarInfo.scale;
    //load default avatar
    Loader.setVertexOptimization(false);
    object3d = Util.JPCT.load3DSObject(directory + "/" + "default.3ds", avatarInfo.scale, true);
    //makes lod and collision objects
    List<Object3D> tmpLodObjects = new ArrayList<Object3D>();
    tmpLodObjects.add(object3d);
    //lod objects are loaded with vertex optimization
    Loader.setVertexOptimization(true);
    //lods loaded by file index
    for (int i = 1; i < avatarInfo.lodLevel; i++) {
      String resource = directory + "/" + "lod_" + i + ".3ds";
      Object3D tmpObject = Util.JPCT.load3DSObject(resource, avatarInfo.scale);
      //lod objects take no part in collision detection
      tmpObject.setCollisionMode(Object3D.COLLISION_CHECK_NONE);
      tmpLodObjects.add(tmpObject);
    }
    lodObjects = Collections.unmodifiableList(tmpLodObjects);

    //load animation
    Loader.setVertexOptimization(false);
    //one sub sequence per animation plus one
    Config.maxAnimationSubSequences = Math.max(Config.maxAnimationSubSequences, avatarInfo.animations.size() + 1);
    //building animation
    if (loadFromFrames) {
      //init default mesh
      meshesCache.put("default", stripMesh(object3d.getMesh().cloneMesh(true)));
      //init jpct animation
      animation = new Animation(avatarInfo.getFrameCount());
      String animationDir = directory + "/" + "animation";
      for (AvatarInfo.Animation animationInfo : avatarInfo.animations.values()) {
        loadAnimation(animationDir, animationInfo);
      }
    } else {
      //load serialized animation
      String animResource = directory + "/" + "animation.info";
      Object3D animationObject = new DeSerializer().deserialize(Util.Resource.getResourceAsStream(animResource));
      animation = animationObject.getAnimationSequence();
      logger.info("loaded animation from {0}", animResource);
      // Numbers follow the iteration order of avatarInfo.animations and must match the order the
      // saved file was built in.
      int sequence = 1;
      for (AvatarInfo.Animation animationInfo : avatarInfo.animations.values()) {
        sequences.put(animationInfo.name, sequence);
        sequence++;
      }
    }
    animationInfos = Collections.unmodifiableMap(avatarInfo.animations);
    // Left on after loading, as for the lod objects.
    Loader.setVertexOptimization(true);

    //  apply animation to default model
    object3d.setAnimationSequence(animation);

    //Help GC
    meshesCache = null;
  }

  /**
   * <b>only</b> animation is loaded (no info file)
   */
  public MeshAnimation(String directory, Collection<AvatarInfo.Animation> animations, float scale, boolean loadFromFrames) throws IOException {
    // Animation only: no lods, and getUser3D refuses this instance.
    this.avatarInfo = null;
    this.scale = scale;
    this.lodObjects = null;

    //load default avatar
    Loader.setVertexOptimization(false);
    object3d = Util.JPCT.load3DSObject(directory + "/" + "default.3ds", scale, true);

    //load animation
    //one sub sequence per animation plus one
    Config.maxAnimationSubSequences = Math.max(Config.maxAnimationSubSequences, animations.size() + 1);
    //building animation
    if (loadFromFrames) {
      //init default mesh
      meshesCache.put("default", stripMesh(object3d.getMesh().cloneMesh(true)));
      //init jpct animation
      int frameCount = 0;
      for (AvatarInfo.Animation animationInfo : animations) {
        frameCount += animationInfo.numberOfFrames;
      }
      // Same sizing as above, summed over the given animations.
      animation = new Animation(frameCount);
      String animationDir = directory + "/" + "animation";
      for (AvatarInfo.Animation animationInfo : animations) {
        loadAnimation(animationDir, animationInfo);
      }
    } else {
      String animResource = directory + "/" + "animation.info";
      Object3D animationObject = new DeSerializer().deserialize(Util.Resource.getResourceAsStream(animResource));
      animation = animationObject.getAnimationSequence();
      //the serialized object may contain no animation
      if (animation == null) {
        throw new IllegalArgumentException("no animation in file " + animResource);
      }
      logger.info("loaded animation from {0}", animResource);
      int sequence = 1;
      for (AvatarInfo.Animation animationInfo : animations) {
        sequences.put(animationInfo.name, sequence);
        sequence++;
      }
    }
    Loader.setVertexOptimization(true);

    //  apply animation to default model
    object3d.setAnimationSequence(animation);
    Map<String, AvatarInfo.Animation> tmpAnimations = new Util.SafeMap<String, AvatarInfo.Animation>();
    for (AvatarInfo.Animation animationInfo : animations) {
      tmpAnimations.put(animationInfo.name, animationInfo);
    }
    this.animationInfos = Collections.unmodifiableMap(tmpAnimations);

    //Help GC
    meshesCache = null;
  }

  /**
   * attention: hard dependency on order of files
   */
  private void loadAnimation(String modelDir, AvatarInfo.Animation anim) throws IOException {
    // Keyframes added after this call belong to the new sub sequence, so animations must be loaded
    // one after another.
    int sequence = animation.createSubSequence(anim.name);
    sequences.put(anim.name, sequence);

    // Every frame file must have the default mesh's unique vertex count, or loading stops.
    int desiredMeshCount = this.object3d.getMesh().getUniqueVertexCount();

    for (int index = 0; index < anim.numberOfFrames; index++) {
      Mesh mesh;
      // Frame files count up from frame_0.3ds; a frame listed in anim.frames has no file and
      // reuses a cached mesh.
      if (!anim.frames.containsKey(index)) {
        String resource = modelDir + "/" + anim.name + "/" + FILE_PREFIX + index + FILE_SUFFIX;
        Object3D frame = Util.JPCT.load3DSObject(resource, scale, true);
        mesh = stripMesh(frame.getMesh());
        int meshCount = mesh.getUniqueVertexCount();
        if (meshCount != desiredMeshCount) {
          throw new IllegalStateException("mesh size does not match, desired: " + desiredMeshCount +
                  " current: " + meshCount + "\nin: " + resource);
        }
      } else {
        //use value from other keyFrame
        AvatarInfo.Frame frameInfo = anim.frames.get(index);
        logger.fine("using {0}:{1} from: {2}", anim.name, index, frameInfo);
        // The uses key must name a mesh cached earlier: "default" or a "name:index" already
        // loaded.
        mesh = meshesCache.get(frameInfo.uses);
      }

      //adding the mesh
      animation.addKeyFrame(mesh);
      // Cached even when reused, so later frames can point at this key too.
      meshesCache.put(anim.name + ":" + index, mesh);
      logger.fine("added keyFrame {0} of {1}", index, anim.name);
    }
    logger.info("loaded {0}", anim);
  }

  /**
   * memory tightening and fast drawing lists
   */
  private Mesh stripMesh(Mesh mesh) {
    mesh.compress();
    mesh.strip();
    mesh.setSerializeMethod(2);
    return mesh;
  }

  /**
   * serializes the animated object to animation.info in the given directory<br/>
   * this has to be called once, whenever new animations were added/changed
   */
  public void saveAnimation(String directory) throws IOException {
    // Creates the directory when missing; a plain file at that path is rejected.
    File dir = new File(directory);
    if (dir.exists()) {
      if (!dir.isDirectory()) {
        throw new IllegalArgumentException(directory + " not a directory");
      }
    } else if (!dir.mkdirs()) {
      throw new IllegalArgumentException("couldnt create directory: " + directory);
    }
    File file = new File(directory, "animation.info");
    FileOutputStream fos = new FileOutputStream(file);
    try {
      // Writing object3d includes the animation set on it, which the serialized branch reads back
      // with getAnimationSequence.
      new DeSerializer().serialize(object3d, fos, false);
      logger.info("saved animation to {0}", file);
    } finally {
      fos.close();
    }
  }

  /**
   * @return Returns the object3d.
   */
  public Object3D getObject3D() {
    return object3d;
  }

  public Animation getAnimation() {
    return animation;
  }

  public Set<String> getSequenceNames() {
    return Collections.unmodifiableSet(sequences.keySet());
  }

  public int getSequenceNumber(String sequence) {
    return sequences.get(sequence);
  }

  /**
   * @param user the user the created avatar belongs to
   */
  public User3D getUser3D(User.Human user) {
    if (avatarInfo == null) {
      throw new IllegalStateException("avatarInfo is null, this isnt created for avatar animation");
    }
    List<Object3D> objectClones = new ArrayList<Object3D>();
    // Each user gets its own mesh clones while all share this animation.
    for (Object3D lodObject : lodObjects) {
      Object3D objectClone = lodObject.cloneObject();
      objectClones.add(objectClone);
    }
    User3D user3d = new User3D(objectClones, user, avatarInfo);
    //apply animation
    user3d.setAnimationSequence(this.animation);
    user3d.setMeshAnimation(this);
    user3d.animate("stand", 0, false);

    return user3d;
  }

  @Override
  public String toString() {
    return "MeshAnimation from " + avatarInfo;
  }
}
