/*
 * Loads an avatar's default model, its initial translation and rotation, and keyframes made of
 * rotation matrices and translations for each animation. On each call it applies an interpolated
 * keyframe to a Target's object. Frames can reuse earlier frames by key through two caches that
 * exist only during construction. An animation can therefore only refer to "default" or to frames
 * of animations built before it. A Target remembers the translation it last applied, so every call
 * moves its object by the difference and keeps movement made elsewhere.
 */
package raft.karga.world;

import com.threed.jpct.Matrix;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import raft.karga.core.Logger;
import raft.karga.core.Util;

/**
 * <code>MathAnimation</code> animates objects by per-frame rotation matrices and translations,
 * loaded from <code>.anim</code> files.
 */
public class MathAnimation implements Cloneable {

  public static final String ANIM_FILE_SUFFIX = ".anim";
  private static final String TRANSLATION_KEY_NAME = "initial.translation";
  private static final String ROTATION_KEY_NAME = "initial.rotation";
  private final Logger logger = Logger.getLogger();
  public final String name;
  private Object3D object3d;
  private final float scale;
  private final SimpleVector initialTranslation;
  private final Map<String, MaxAnimation> animations;
  public final Map<String, AvatarInfo.Animation> animationInfos;
  //used while loading only
  private Map<String, Matrix> rotationsCache = new Util.SafeMap<String, Matrix>();
  private Map<String, SimpleVector> translationsCache = new Util.SafeMap<String, SimpleVector>();

  public MathAnimation(String name, String dir, AvatarInfo avatarInfo) throws IOException {
    this.name = name;
    this.scale = avatarInfo.scale;
    //load default avatar
    String defaultFile = dir + "/" + "default.3ds";
    // Loaded with the avatar scale; translations from the properties file and the .anim files are
    // parsed with the same scale, so they fit the model.
    object3d = Util.JPCT.load3DSObject(defaultFile, this.scale);

    //initial translation and rotation
    String propsFile = dir + "/default.properties";
    Properties p = new Properties();
    InputStream propsStream = Util.Resource.getResourceAsStream(propsFile);
    try {
      p.load(propsStream);
    } finally {
      propsStream.close();
    }

    String value = p.getProperty(TRANSLATION_KEY_NAME);
    if (value == null) {
      throw new IllegalArgumentException(propsFile + " does not contain " + TRANSLATION_KEY_NAME);
    }
    initialTranslation = Util.JPCT.parseSimpleVector(value, this.scale);
    // Cached under "default" so that frames of any animation can refer to the initial pose.
    translationsCache.put("default", initialTranslation);

    value = p.getProperty(ROTATION_KEY_NAME);
    if (value == null) {
      throw new IllegalArgumentException(propsFile + " does not contain " + ROTATION_KEY_NAME);
    }
    Matrix initialRotation = Util.JPCT.parseRotationMatrix(value);
    rotationsCache.put("default", initialRotation);

    Map<String, MaxAnimation> tmpAnimations = new Util.SafeMap<String, MaxAnimation>();
    // Built in the iteration order of avatarInfo.animations; a frame's uses key must name
    // "default" or a frame of an animation built earlier, because later ones are not cached yet.
    for (AvatarInfo.Animation animation : avatarInfo.animations.values()) {
      MaxAnimation maxAnimation = new MaxAnimation(animation, dir + "/" + animation.name + ANIM_FILE_SUFFIX);
      tmpAnimations.put(animation.name, maxAnimation);
      logger.fine("loaded max animation {0}: {1}", animation.name, maxAnimation);
    }
    animations = Collections.unmodifiableMap(tmpAnimations);
    animationInfos = Collections.unmodifiableMap(avatarInfo.animations);

    //Help GC
    rotationsCache = null;
    translationsCache = null;
    logger.info("loaded {0} math animations from {1}", animations.keySet(), dir);
  }

  /**
   * creates an animation target for the given object
   */
  public Target createTarget(Object3D targetFor) {
    // The target's last applied translation starts at the initial translation, so the first
    // animate call moves the object by the frame's translation minus the initial one.
    return new Target(targetFor, initialTranslation);
  }

  /**
   * @return Returns the object3d.
   */
  public Object3D getObject3D() {
    return object3d;
  }

  public void animate(Target target, String sequence, float index, boolean useClamping) {
    // Method 0 blends between the two neighbouring frames.
    animate(target, sequence, index, 0, useClamping);
  }

  public void animate(Target target, String sequence, float index, int interpolationMethod, boolean useClamping) {
    MaxAnimation maxAnimation = animations.get(sequence);
    maxAnimation.animate(target, index, interpolationMethod, useClamping);
  }

  @Override
  public String toString() {
    return "MathAnimation: " + this.name;
  }

  /**
   * keyframe rotations and translations of one animation
   */
  private class MaxAnimation {

    /**
     * After construction holds size+1 entries: the frames in order, then a copy of frame 0.
     */
    private final List<Matrix> rotations = new ArrayList<Matrix>();
    private final List<SimpleVector> translations = new ArrayList<SimpleVector>();
    //number of frames, without the repeated first frame
    private final int size;

    private MaxAnimation(AvatarInfo.Animation animation, String resourceName) throws IOException {
      // A derived animation reads no file and needs an entry in frames for every index, each
      // naming an already cached frame.
      if (animation.derived) {
        //special case, all frames reuse cached frames of other animations
        for (int index = 0; index < animation.numberOfFrames; index++) {
          AvatarInfo.Frame frameInfo = animation.frames.get(index);
          SimpleVector translation = translationsCache.get(frameInfo.uses);
          Matrix rotation = rotationsCache.get(frameInfo.uses);
          rotations.add(rotation);
          translations.add(translation);
          //save frames of this animation
          rotationsCache.put(animation.name + ":" + index, rotation);
          translationsCache.put(animation.name + ":" + index, translation);
        }
        this.size = rotations.size();
        //first frame repeated at the end, so the last frame interpolates back to the start
        rotations.add(rotations.get(0));
        translations.add(translations.get(0));
        return;
      }
      //parse keyframes
      InputStream is = Util.Resource.getResourceAsStream(resourceName);
      try {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        SimpleVector translation = null;
        Matrix rotation = null;
        // Each frame takes two lines of the .anim file, a rotation and then a translation; a file
        // ending before a rotation line stops the loop, and the size check below then throws.
        for (int index = 0; index < animation.numberOfFrames; index++) {
          String line = br.readLine();
          if (line == null) {
            break;
          }
          // Frames listed in frames take the cached frame but still consume both lines, so later
          // frames stay aligned with the file.
          if (animation.frames.containsKey(index)) {
            //use value from other keyFrame
            AvatarInfo.Frame frameInfo = animation.frames.get(index);
            translation = translationsCache.get(frameInfo.uses);
            rotation = rotationsCache.get(frameInfo.uses);
            //read translation, because its still there
            line = br.readLine();
            if (line == null) {
              throw new IllegalStateException("translation line missing in: " + is);
            }
          } else {
            //normal parse
            rotation = Util.JPCT.parseRotationMatrix(line);
            line = br.readLine();
            if (line == null) {
              throw new IllegalStateException("translation line missing in: " + is);
            }
            translation = Util.JPCT.parseSimpleVector(line, scale);
          }
          rotations.add(rotation);
          translations.add(translation);
          //save frame of this animation
          rotationsCache.put(animation.name + ":" + index, rotation);
          translationsCache.put(animation.name + ":" + index, translation);
        }
        this.size = rotations.size();
        //first frame repeated at the end, so the last frame interpolates back to the start
        rotations.add(rotations.get(0));
        translations.add(translations.get(0));
      } finally {
        is.close();
      }
      // Catches a file that holds fewer frames than numberOfFrames.
      if (this.size != animation.numberOfFrames) {
        throw new IllegalStateException("size does not match, current: " + this.size +
                " desired: " + animation.numberOfFrames);
      }
    }

    private void animate(Target target, float index, int interpolationMethod, boolean useClamping) {
      Matrix rotationMatrix = getRotationMatrix(index, interpolationMethod, useClamping);
      // Rotation is applied before translation; an unknown interpolation method throws while the
      // rotation is computed, before the target is changed.
      target.rotate(rotationMatrix);
      SimpleVector translation = getTranslationVector(index, interpolationMethod, useClamping);
      target.translate(translation);
    }

    /**
     * interpolation and clamping of index
     *
     * @param animIndex from 0 to 1 (if clamping on, this mapped to 0-size-1, without: 0-size)
     * @param interpolationMethod 0 to interpolate between frames, 4 to use the lower frame only
     */
    public Matrix getRotationMatrix(float animIndex, int interpolationMethod, boolean useClamping) {
      Index index = new Index(animIndex, useClamping);
      Matrix result = new Matrix();
      // Method 4 passes weight 0, so only the lower frame counts and the animation steps from
      // frame to frame; any other method throws.
      switch (interpolationMethod) {
        case 0:
          result.interpolate(rotations.get(index.lower), rotations.get(index.higher), index.weight);
          break;
        case 4:
          result.interpolate(rotations.get(index.lower), rotations.get(index.higher), 0f);
          break;
        default:
          throw new IllegalArgumentException("interpolationMethod: " + interpolationMethod);
      }
      return result;
    }

    private SimpleVector getTranslationVector(float animIndex, int interpolationMethod, boolean useClamping) {
      Index index = new Index(animIndex, useClamping);
      switch (interpolationMethod) {
        case 0:
          return interpolateVector(index, index.weight);
        case 4:
          return interpolateVector(index, 0);
        default:
          throw new IllegalArgumentException("interpolationMethod: " + interpolationMethod);
      }
    }

    /**
     * Linear blend per component: weight 0 gives the lower frame and 1 the higher.
     */
    private SimpleVector interpolateVector(Index index, float weight) {
      SimpleVector source = translations.get(index.lower);
      SimpleVector dest = translations.get(index.higher);
      SimpleVector result = new SimpleVector();
      result.x = source.x * (1 - weight) + dest.x * weight;
      result.y = source.y * (1 - weight) + dest.y * weight;
      result.z = source.z * (1 - weight) + dest.z * weight;
      return result;
    }

    @Override
    public String toString() {
      return "MaxAnimation " + size + " frames";
    }

    private class Index {

      final int lower;
      final int higher;
      //full weight for higher, 0 weight for lower
      final float weight;

      Index(float index, boolean useClamping) {
        // Under STRICT_CHECK an index outside [0,1] throws; otherwise whole turns are added or
        // removed, e.g. 1.25 becomes 0.25 and -0.5 becomes 0.5, while 1 stays 1.
        if (KConfig.STRICT_CHECK) {
          if (index < 0 || index > 1) {
            throw new IllegalArgumentException("illegal index: " + index);
          }
        } else {
          //reduce value to 0-1
          while (index < 0) {
            index += 1;
          }
          while (index > 1) {
            index -= 1;
          }
        }
        // Example with size 10: without clamping 0.95 gives 9.5, so frames 9 and 10 (the copy of
        // frame 0) blend at weight 0.5, and 1 lands on frame 0 for a seamless loop; with clamping
        // 1 gives 9, the last real frame, and the copy is never used.
        float matrixIndex = index * (useClamping ? size - 1 : size);
        lower = (int) Math.floor(matrixIndex);
        higher = (int) Math.ceil(matrixIndex);
        weight = matrixIndex - lower;
      }

      @Override
      public String toString() {
        return "Index " + lower + ":" + higher + " w: " + weight;
      }
    }
  }

  public class Target {

    private final Object3D object3d;
    /**
     * The translation written by the previous animate call, or the initial translation before the
     * first one.
     */
    private SimpleVector lastTranslation = null;

    private Target(Object3D object3d, SimpleVector initialTranslation) {
      this.object3d = object3d;
      //set initial pos here
      this.lastTranslation = new SimpleVector(initialTranslation);
    }

    private void rotate(Matrix rotationMatrix) {
      // Replaces the whole rotation each frame instead of adding to the existing one.
      object3d.setRotationMatrix(rotationMatrix);
    }

    /**
     * The net move is translation minus lastTranslation; e.g. object at (5,0,0), last (1,0,0), new
     * (3,0,0): the non-animation part is (4,0,0), the goal is (7,0,0) and the move is (2,0,0), so
     * a shift of 4 made elsewhere is kept.
     */
    private void translate(SimpleVector translation) {
      //first we calculate the position without our last animation movement
      SimpleVector currentTranslation = object3d.getTranslation();
      SimpleVector nonAnimationPart = currentTranslation.calcSub(lastTranslation);
      //then we add the desired position
      nonAnimationPart.add(translation);
      //current pos already includes our non-animation part
      //so we just move the distance from lastAniPos to desired pos
      SimpleVector actualTranslation = nonAnimationPart.calcSub(currentTranslation);
      object3d.translate(actualTranslation);

      //save desired position for next calculation
      lastTranslation = new SimpleVector(translation);
    }
  }
}
