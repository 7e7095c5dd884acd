/*
 * Gives the world a single animate call for two kinds of animated 3D object, each built from an
 * animation source that supplies its Object3D and a map of animation info keyed by sequence name.
 * Math forwards every call to its MathAnimation, together with a target made once from this
 * object, and passes useSameMesh true to the base; Mesh passes false, installs the source's
 * keyframe sequence at construction, and on each call sets interpolation and clamping on that
 * sequence before playing the named sequence.
 */
package raft.karga.world;

import com.threed.jpct.Object3D;

import java.util.Map;

public abstract class KAnimation extends KObject3D {
  
  private static final long serialVersionUID = 1L;

  /**
   * Values meant for useClamping; Mesh maps true to clamping mode 1 and false to 0.
   */
  public final static boolean USE_CLAMPING = true;
  public final static boolean USE_WRAPPING = false;

  public final Map<String, AvatarInfo.Animation> animations;

  public KAnimation(Object3D object3d, boolean useSameMesh, Map<String, AvatarInfo.Animation> animations) {
    super(object3d, null, useSameMesh);
    this.animations = animations;
  }

  /**
   * Delegates with interpolation method 0.
   */
  public void animate(String sequence, float index, boolean useClamping) {
    animate(sequence, index, 0, useClamping);
  }

  public abstract void animate(String sequence, float index, int interpolationMethod, boolean useClamping);

  public static class Math extends KAnimation {

    private static final long serialVersionUID = 1L;
    
    private final MathAnimation mathAnimation;
    private final MathAnimation.Target target;

    public Math(MathAnimation mathAnimation) {
      super(mathAnimation.getObject3D(), true, mathAnimation.animationInfos);
      this.mathAnimation = mathAnimation;
      // Created once per instance and reused by every animate call.
      this.target = mathAnimation.createTarget(this);
    }

    @Override
    public void animate(String sequence, float index, int interpolationMethod, boolean useClamping) {
      mathAnimation.animate(target, sequence, index, interpolationMethod, useClamping);
    }
    
    @Override
    public String toString() {
      // The identity hash keeps the text distinct for each instance.
      return "KAnimation.Math:" + System.identityHashCode(this);
    }
  }

  public static class Mesh extends KAnimation {

    private static final long serialVersionUID = 1L;
    
    private final MeshAnimation meshAnimation;

    public Mesh(MeshAnimation meshAnimation) {
      super(meshAnimation.getObject3D(), false, meshAnimation.animationInfos);
      this.meshAnimation = meshAnimation;
      setAnimationSequence(meshAnimation.getAnimation());
    }

    @Override
    public void animate(String sequence, float index, int interpolationMethod, boolean useClamping) {
      // Both settings are written on every call and stay on the sequence until the next call
      // changes them.
      getAnimationSequence().setInterpolationMethod(interpolationMethod);
      getAnimationSequence().setClampingMode(useClamping ? 1 : 0);
      // Looks up the sequence number by name, then plays position index within it through the
      // inherited keyframe animate.
      super.animate(index, meshAnimation.getSequenceNumber(sequence));
    }
    
    @Override
    public String toString() {
      return "KAnimation.Mesh:" + System.identityHashCode(this);
    }
  }
}
