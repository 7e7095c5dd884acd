package raft.karga.world;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import raft.karga.core.KObject;
import raft.karga.core.Physics;
import raft.karga.core.Util3D;

public abstract class Bones extends KObject3D {
  private static final long serialVersionUID = 1L;

  //
  // PRIVATE STATE
  //

  private static enum Movement {
    NONE, WALK, JUMP, GRAVITY
  }

  private Movement movement = Movement.NONE;

  //
  // PROTECTED STATE
  //

  // the world we are in. Null for not initialized
  protected UserWorld userWorld;

  protected SimpleVector bodyEllipsoid;

  //
  // PRIVATE STATE
  //

  private SimpleVector bodyCenter = new SimpleVector();

  // orientation
  // unitary vector of the vector pointing in the direction where the head is pointing to
  private SimpleVector horizontalDirection = new SimpleVector(0, 0, 1);
  private float verticalAngle = 0;

  // height the body is lifted off the ground while moving
  private final float safetyHeight;

  // jump state
  private boolean jumping = false;
  private boolean jumpCompleted = false;
  private Util3D.JumpPath jumpPath;

  // gravity state
  private boolean gravityOn = true;
  private boolean fallingDown = false;
  // gravity's path
  private Util3D.ScalarPath gravity;

  private Util3D.Step lastStep = Util3D.Step.NONE;

  // eventual pack of messages describing the movements of this object
  protected MovePack movePack = null;

  // vectors reused for performance
  // vector of the current movement
  private final SimpleVector moveVector = new SimpleVector();
  // closest moving down the ellipsoid
  private final SimpleVector closeDown = new SimpleVector();
  // far moving down the ellipsoid
  private final SimpleVector allWayDown = new SimpleVector();

  //
  // STATIC STATE
  //

  /**
   * sets of direction of movement
   */
  public static class DirectionSet {
    private final Set<Util3D.Direction> prDirections = EnumSet.noneOf(Util3D.Direction.class);
    /**
     * This is a read-only live view of prDirections, and iteration follows enum declaration order.
     */
    public final Set<Util3D.Direction> directions = Collections.unmodifiableSet(prDirections);

    public boolean isEmpty() {
      return prDirections.isEmpty();
    }

    public void clear() {
      prDirections.clear();
    }

    public void add(Util3D.Direction direction) {
      switch (direction) {
      case DOWN -> {
        // Opposite directions cancel: adding DOWN while UP is held removes UP and adds nothing, so
        // the set never holds both. LEFT/RIGHT and the turn pairs follow the same rule. Adding a
        // direction already present changes nothing.
        if (!prDirections.remove(Util3D.Direction.UP)) {
          prDirections.add(direction);
        }
      }
      case UP -> {
        if (!prDirections.remove(Util3D.Direction.DOWN)) {
          prDirections.add(direction);
        }
      }
      // These three cancel to nothing only when both of the other two were present. Otherwise the
      // new one is added, and a BACKWARD found first is still removed. {BACKWARD} + FORWARD gives
      // {FORWARD}, {BACKWARD, FAST_FORWARD} + FORWARD gives {}, and {FAST_FORWARD} + FORWARD keeps
      // both.
      case FORWARD -> {
        if (!(prDirections.remove(Util3D.Direction.BACKWARD)
            && prDirections.remove(Util3D.Direction.FAST_FORWARD))) {
          prDirections.add(direction);
        }
      }
      case FAST_FORWARD -> {
        if (!(prDirections.remove(Util3D.Direction.BACKWARD)
            && prDirections.remove(Util3D.Direction.FORWARD))) {
          prDirections.add(direction);
        }
      }
      case BACKWARD -> {
        if (!(prDirections.remove(Util3D.Direction.FORWARD)
            && prDirections.remove(Util3D.Direction.FAST_FORWARD))) {
          prDirections.add(direction);
        }
      }
      case LEFT -> {
        if (!prDirections.remove(Util3D.Direction.RIGHT)) {
          prDirections.add(direction);
        }
      }
      case RIGHT -> {
        if (!prDirections.remove(Util3D.Direction.LEFT)) {
          prDirections.add(direction);
        }
      }
      case TURN_LEFT -> {
        if (!prDirections.remove(Util3D.Direction.TURN_RIGHT)) {
          prDirections.add(direction);
        }
      }
      case TURN_RIGHT -> {
        if (!prDirections.remove(Util3D.Direction.TURN_LEFT)) {
          prDirections.add(direction);
        }
      }
      case TURN_UP -> {
        if (!prDirections.remove(Util3D.Direction.TURN_DOWN)) {
          prDirections.add(direction);
        }
      }
      case TURN_DOWN -> {
        if (!prDirections.remove(Util3D.Direction.TURN_UP)) {
          prDirections.add(direction);
        }
      }
      // A null direction throws NullPointerException from the switch itself, before reaching this
      // branch.
      default -> throw new AssertionError("direction: " + direction);
      }
    }

  }

  //
  // ABSTRACT PRIVATE AND PROTECTED METHODS
  //

  /**
   * @return eye height for camera
   */
  abstract public float getEyeHeight();

  /**
   * Is the object controllable by the local user at the very moment?
   *
   * @return true if the object can be controlled by the local user, false return otherwise
   */
  protected abstract boolean canMoveByController();

  /**
   * Will be called when the position of the component is changed, eg by the method {@link #move}.
   * Should concretely make the component take the effect of the movement.
   *
   * @param step
   * @param medium
   * @param seconds elapsed by last frame
   */
  protected abstract void step(Util3D.Step step, Util3D.Medium medium, float seconds);

  protected abstract void playJumpSound();

  //
  // METHODS
  //

  /**
   * @param o3d
   * @param kobject
   */
  public Bones(Object3D o3d, KObject kobject) {
    super(o3d, kobject, false);

    bodyEllipsoid = super.boundingBox.asEllipsoid();
    // safetyHeight is a fraction of the full body height, which is 2 * the y radius.
    safetyHeight = 2 * bodyEllipsoid.y * KConfig.safetyHeightRatio;

    // The far gravity probe reaches maxGravityIterations body heights down. For example, a y
    // radius of 1 and 10 iterations give a 20 unit probe.
    allWayDown.set(0, bodyEllipsoid.y * 2 * KConfig.maxGravityIterations, 0);

    // init state
    resetGravity();
  }

  void addedToWorld(UserWorld world) {
    super.addedToWorld(world);

    userWorld = world;
    // Each world entry starts with a fresh gravity path.
    resetGravity();
  }

  /**
   * Places the object in the given location, facing the horizontal part of the given direction
   *
   * @param location
   * @param direction
   */
  public void place(SimpleVector location, SimpleVector direction) {
    bodyCenter = new SimpleVector(location);

    horizontalDirection = Util3D.Vector.horizontal(direction).normalize();

    // init position of this object
    placeCenterAt(bodyCenter);
    setRotationMatrix(horizontalDirection.getRotationMatrix());
  }

  /**
   * Translates me so that the ellipsoid center lies half its height above _bodyCenter_.
   *
   * @param bodyCenter position at floor level
   */
  private void placeCenterAt(SimpleVector bodyCenter) {
    moveVector.set(bodyCenter);
    moveVector.y += bodyEllipsoid.y;

    // translate is relative, so subtracting the current translation makes the placement absolute.
    // setLocation and getLocation undo the bodyEllipsoid.y offset.
    super.translate(moveVector.calcSub(getTranslation()));
  }

  /**
   * Places the object in the given location without changing its orientation, so that the center of the object is
   * in _location_
   *
   * @param location
   */
  public void setLocation(SimpleVector location) {
    // drop any previous translation
    getTranslationMatrix().setIdentity();
    super.translate(location);
    // Keeps bodyCenter consistent with placeCenterAt's offset of bodyEllipsoid.y.
    bodyCenter.set(location);
    bodyCenter.y -= bodyEllipsoid.y;
  }

  /**
   * Sets the direction that the object is facing to. The axis must not have y component
   * <p>
   *
   * @param axe
   */
  public void setDirection(SimpleVector axe) {
    // avoid possible degenerations
    if (axe.length() == 0) {
      return;
    }

    // Unlike place(), the y part is not removed here; callers must pass a horizontal axis.
    setRotationMatrix(axe.getRotationMatrix());
    horizontalDirection = axe.normalize();
  }

  /**
   * @param movePack
   */
  public void setMovePack(MovePack movePack) {
    this.movePack = movePack;
  }

  /**
   * @return the location at floor level
   */
  public SimpleVector getLocation() {
    SimpleVector location = getTranslation();
    location.y -= bodyEllipsoid.y;
    return location;
  }

  /**
   * @return the horizontal (facing) direction, with y=0
   */
  public SimpleVector getDirection() {
    return new SimpleVector(horizontalDirection);
  }

  /** @return the vertical angle */
  public float getVerticalAngle() {
    return verticalAngle;
  }

  /**
   * Sets the vertical angle, clamped to the vertical limits
   *
   * @param angle
   */
  public void setVerticalAngle(float angle) {
    verticalAngle = angle;

    // check for vertical limit. Limits can be inverted
    float minVariaton = Math.min(0, Math.min(-0.15707964F, 0.15707964F));
    float maxVariaton = Math.max(0, Math.max(-0.15707964F, 0.15707964F));
    // minVariaton is always -0.15707964 and maxVariaton 0.15707964, whichever order the limits
    // take. The angle is therefore clamped to about [-0.7854, 0.7854], since 0.9424778 -
    // 0.15707964 = 0.78539816.
    if (verticalAngle > VERTICAL_ANGLE_LIMIT + minVariaton) {
      verticalAngle = VERTICAL_ANGLE_LIMIT + minVariaton;
    }
    if (verticalAngle < -VERTICAL_ANGLE_LIMIT + maxVariaton) {
      verticalAngle = -VERTICAL_ANGLE_LIMIT + maxVariaton;
    }
  }
  
  /**
   * @return the total height of the object (ellipsoid)
   */
  public float getHeight() {
    return 2 * bodyEllipsoid.y;
  }

  /**
   * @return if the component is falling down, because of gravity or not
   */
  public boolean isFallingDown() {
    return fallingDown;
  }

  /**
   * @return if gravity force is applied
   */
  public boolean isGravityOn() {
    return gravityOn;
  }

  /**
   * Turn on or off the gravity. The state of gravity can be changed regardless anything else like whether the
   * element can fly, whether its falling down or whether it is controlled by the local user
   *
   * @param on
   */
  public void setGravityOn(boolean on) {
    gravityOn = on;
    // send a regular movement even if i'm falling down
    if (!gravityOn && fallingDown) {
      movement = Movement.GRAVITY;
      if (movePack != null) {
        // Sends the current fall position once. The seconds given are unused for GRAVITY, which
        // records only position and direction.
        packMovement(1.0f / 40);
      }
      fallingDown = false;
    }
  }

  /**
   * Moves the avatar according to the given direction. Checks for collision, and does other stuff like jumping and
   * applying gravity.
   *
   * @param direction
   * @param passedSeconds
   */
  public final void move(DirectionSet direction, float passedSeconds) {
    // When not controllable, no movement, gravity or move pack record happens this frame.
    if (!canMoveByController()) {
      return;
    }

    // <<remove the safety height>>
    bodyCenter.y -= safetyHeight;
    lastStep = Util3D.Step.NONE;
    movement = Movement.NONE;

    boolean collisionObjectVisible = false;
    // The object's own collision helpers are hidden so the checks below don't hit them. Only those
    // that were visible are shown again at the end.
    if (moveCollisionObject != null) {
      collisionObjectVisible = moveCollisionObject.getVisibility();
      moveCollisionObject.setVisibility(false);
    }
    boolean cameraCollisionObjectVisible = false;
    if (cameraCollisionObject != null) {
      cameraCollisionObjectVisible = cameraCollisionObject.getVisibility();
      cameraCollisionObject.setVisibility(false);
    }

    prepareForNewFrame();

    doJump(passedSeconds);
    doMovement(direction, passedSeconds);
    doGravity(passedSeconds);

    // Only now is the mesh moved; the steps above change just bodyCenter.
    placeCenterAt(bodyCenter);

    if (movePack != null) {
      packMovement(passedSeconds);
    }
    if (collisionObjectVisible) {
      moveCollisionObject.setVisibility(true);
    }
    if (cameraCollisionObjectVisible) {
      cameraCollisionObject.setVisibility(true);
    }
  }

  /**
   * Invoked just before starting moving for a frame. Useful for subclasses for pre-calculations.
   */
  protected void prepareForNewFrame() {
  }

  /**
   * @return false by default
   */
  public boolean isAppearing() {
    return false;
  }

  /**
   * Starts a jump if not already jumping
   */
  public final void jump() {
    // jumps only if NOT already jumping
    if (canMoveByController() && !jumping) {
      // Jump height scales with body height: the ratio times 2 * the ellipsoid y radius.
      float jumpHeight = KConfig.jumpHeightBodyHeightRatio * bodyEllipsoid.y * 2;

      jumpPath = new Util3D.JumpPath(jumpHeight, KConfig.jumpSpringSeconds, KConfig.jumpSeconds, KConfig.jumpTopSeconds);
      jumping = true;

      if (movePack != null) {
        movePack.jump();
      }
    }
  }

  /**
   * Advances the current jump, if any, along its path
   *
   * @param seconds
   */
  private final void doJump(float seconds) {
    if (jumping) {
      // will eventually set up below
      jumpCompleted = false;
      movement = Movement.JUMP;

      // `jump' the component
      float h = jumpPath.nextTranslation(seconds).value;
      if (jumpPath.isFalling()) {
        move(UP_VECTOR, true, Util3D.Step.JUMP_FALL, h, seconds);
      } else {
        move(UP_VECTOR, true, Util3D.Step.JUMP_UP, h, seconds);
      }
      if (movePack != null && jumpPath.isAtTop()) {
        movePack.jumpTopAt(getTranslation(), horizontalDirection);
      }

      // end of the jump path? -> reset the jumping flag
      if (!jumpPath.hasNext()) {
        jumpCompleted = true;
        jumping = false;
      }

      if (jumpPath.isAtEndOfSpring()) {
        playJumpSound();
      }
    }
  }

  /**
   * Applies the requested movements and rotations
   *
   * @param direction
   * @param passedSeconds
   */
  private final void doMovement(DirectionSet direction, float passedSeconds) {
    SimpleVector userDir = horizontalDirection.normalize();

    for (Util3D.Direction dir : direction.directions) {
      switch (dir) {
      case UP -> {
        if (!gravityOn) {
          // vertical move only without gravity
          move(UP_VECTOR, true, Util3D.Step.FORWARD, getWalkSpeed(passedSeconds), passedSeconds);
        }
      }
      case DOWN -> {
        if (!gravityOn) {
          // vertical move only without gravity
          move(UP_VECTOR, false, Util3D.Step.FORWARD, getWalkSpeed(passedSeconds), passedSeconds);
        }
      }
      case FORWARD -> {
        move(userDir, FORWARD, Util3D.Step.FORWARD, getWalkSpeed(passedSeconds), passedSeconds);
      }
      case FAST_FORWARD -> {
        move(userDir, FORWARD, Util3D.Step.FAST_FORWARD, getRunSpeed(passedSeconds), passedSeconds);
      }
      case BACKWARD -> {
        move(userDir, BACKWARD, Util3D.Step.BACKWARD, getWalkSpeed(passedSeconds), passedSeconds);
      }
      case LEFT -> {
        // rotateY turns userDir in place, so the quarter turn stays applied to any later direction
        // handled in this loop.
        userDir.rotateY(1.5707964F);
        move(userDir, FORWARD, Util3D.Step.LEFT, getStrafeSpeed(passedSeconds), passedSeconds);
      }
      case RIGHT -> {
        userDir.rotateY(-1.5707964F);
        move(userDir, FORWARD, Util3D.Step.RIGHT, getStrafeSpeed(passedSeconds), passedSeconds);
      }
      case TURN_LEFT -> {
        rotateHorizontal(ROTATE_LEFT, getTurnSpeed(passedSeconds), passedSeconds);
      }
      case TURN_RIGHT -> {
        rotateHorizontal(ROTATE_RIGHT, getTurnSpeed(passedSeconds), passedSeconds);
      }
      case TURN_UP -> {
        rotateVertical(ROTATE_UP, getTurnSpeed(passedSeconds));
      }
      case TURN_DOWN -> {
        rotateVertical(ROTATE_DOWN, getTurnSpeed(passedSeconds));
      }
      default -> {
        throw new AssertionError("direction: " + dir);
      }
      }
    }
  }

  // do movement constants
  private static final SimpleVector UP_VECTOR = new SimpleVector(0, -1, 0);
  private static final boolean FORWARD = true;
  private static final boolean BACKWARD = false;
  // maximal recursion for movement's collision check
  private static final int RECURSE_DEPTH = 5;

  /**
   * Moves the object along _axe_ by the given distance, corrected by collision checks
   *
   * @param axe
   * @param forward
   * @param step
   * @param seconds distance to move
   * @param elapsedSeconds elapsed by last frame
   */
  private final void move(SimpleVector axe, boolean forward, Util3D.Step step, float seconds, float elapsedSeconds) {
    // calc displacement vector
    moveVector.set(axe);
    // "seconds" is a distance here, produced by the speed getters. Negating it moves against axe,
    // so BACKWARD and DOWN reuse the same axis.
    moveVector.scalarMul(forward ? seconds : -seconds);
    // apply the displacement corrected by collisions
    bodyCenter.add(world.checkCollisionEllipsoid(bodyCenter, moveVector, bodyEllipsoid, RECURSE_DEPTH));

    // Only the first step of a tick is recorded, so during a jump the jump step wins over walking
    // in the same frame.
    doStep(step, elapsedSeconds);
  }

  // do movement constants
  private static final boolean ROTATE_RIGHT = true;
  private static final boolean ROTATE_LEFT = false;
  private static final boolean ROTATE_UP = true;
  private static final boolean ROTATE_DOWN = false;

  /**
   * Rotate the component left or right by the given angle
   *
   * @param right
   * @param seconds angle
   * @param elapsedSeconds
   */
  private final void rotateHorizontal(boolean right, float seconds, float elapsedSeconds) {
    // Turning right is a negative angle about y.
    horizontalDirection.rotateY(right ? -seconds : seconds);
    setRotationMatrix(horizontalDirection.getRotationMatrix());

    // don't step while jumping
    if (!jumping) {
      doStep(right ? Util3D.Step.TURN_RIGHT : Util3D.Step.TURN_LEFT, elapsedSeconds);
    }
  }

  // do movement constants
  private static final float VERTICAL_ANGLE_LIMIT = 0.9424778F;

  /**
   * Rotate the component up or down by the given angle
   *
   * @param up
   * @param seconds angle
   */
  private final void rotateVertical(boolean up, float seconds) {
    setVerticalAngle(up ? verticalAngle + seconds : verticalAngle - seconds);
  }

  /**
   * Resets the vertical angle
   */
  public final void resetVerticalAngle() {
    // This bypasses the clamp; 0 always lies inside it.
    verticalAngle = 0;
  }

  /**
   * Apply the gravity to this component
   *
   * @param passedSeconds
   */
  private void doGravity(float passedSeconds) {
    // move() lifts bodyCenter by safetyHeight before moving (negative y is up, as UP_VECTOR
    // shows), so every branch here must take that lift back: directly with += safetyHeight, or
    // inside closeDown, which adds it to this frame's fall distance.
    if (jumping || !gravityOn || !canMoveByController()) {
      // getting up
      bodyCenter.y += safetyHeight;
    } else {
      // gravity path
      closeDown.set(0, gravity.nextTranslation(passedSeconds).value + safetyHeight, 0);
      // check for possible collision below
      SimpleVector closeCorrected = world.checkCollisionEllipsoid(bodyCenter, closeDown, bodyEllipsoid, 1);

      // collided close? apply final correction and continue
      if (!closeCorrected.equals(closeDown)) {
        // Hitting something within the close probe means ground was reached. Gravity restarts from
        // its initial speed, and a body that was falling reports one last GRAVITY movement for the
        // landing.
        resetGravity();
        if (fallingDown) {
          movement = Movement.GRAVITY;
        }
        bodyCenter.add(closeCorrected);
        fallingDown = false;
      } else {
        // else test if there is any ground far below
        SimpleVector allWayCorrected = world.checkCollisionEllipsoid(bodyCenter, allWayDown, bodyEllipsoid, 1);
        // ground found: keep falling
        if (!allWayCorrected.equals(allWayDown)) {
          // There is ground within the far probe, so the body keeps falling by the whole
          // closeDown, which equals closeCorrected in this branch.
          fallingDown = true;
          bodyCenter.add(closeCorrected);
          doStep(Util3D.Step.FALL_DOWN, passedSeconds);
        } else {
          // no ground below: don't fall
          bodyCenter.y += safetyHeight;
          // With nothing below within the far probe the body keeps its height instead of dropping,
          // and gravity restarts.
          fallingDown = false;
          resetGravity();
        }
      }
    }
  }

  private void resetGravity() {
    // gravity vel at floor
    float v0 = KConfig.gravity * KConfig.oneMeter * KConfig.initialSecondsForGravity;
    // Gravity starts at offset 0 with the speed it would have after initialSecondsForGravity
    // seconds of free fall. Units are world units (gravity * oneMeter).
    gravity = Physics.Paths.scalarX0_V0_A(0, v0, KConfig.gravity * KConfig.oneMeter);
  }

  private final void doStep(Util3D.Step step, float seconds) {
    // we allow only one step per tick
    if (lastStep != Util3D.Step.NONE) {
      return;
    }
    // while falling down only the falling step is allowed
    if (fallingDown && step != Util3D.Step.FALL_DOWN) {
      return;
    }

    lastStep = step;
    step(step, getMedium(), seconds);
    // JUMP_UP and JUMP_FALL leave movement as the JUMP set by doJump. FALL_DOWN maps to GRAVITY
    // and anything else to WALK, which is what packMovement reports.
    switch (step) {
    case JUMP_UP:
    case JUMP_FALL:
      break;
    case FALL_DOWN:
      movement = Movement.GRAVITY;
      break;
    default:
      movement = Movement.WALK;
      break;
    }
  }

  /**
   * @return the current medium of this object
   */
  public Util3D.Medium getMedium() {
    // AIR whenever gravity is off, even when standing on something.
    return gravityOn ? Util3D.Medium.GROUND : Util3D.Medium.AIR;
  }

  /**
   * Records the last movement in the move pack
   *
   * @param passedSeconds
   */
  private void packMovement(float passedSeconds) {
    switch (movement) {
      case NONE -> { /* nothing to do */ }
      case JUMP -> {
        if (jumpCompleted) {
          movePack.jumpCompletedAt(getTranslation(), horizontalDirection);
        }
      }
      case WALK -> {
        // This holds because WALK is only set in doStep, right after lastStep.
        assert lastStep != Util3D.Step.NONE;
        movePack.walkTo(getTranslation(), horizontalDirection, lastStep, getMedium(), getTurnSpeed(passedSeconds));
      }
      case GRAVITY -> {
        movePack.fallDownTo(getTranslation(), horizontalDirection);
      }
      default -> throw new AssertionError("movement: " + movement);
    }
  }

  /**
   * Resets the pack of movement
   */
  public void resetMovePack() {
    if (movePack != null) {
      movePack.reset();
    }
  }

  /** @return the walking distance covered in the given seconds */
  public float getWalkSpeed(float seconds) {
    return KConfig.getWalkSpeed(bodyEllipsoid) * seconds;
  }

  /** @return the running distance covered in the given seconds */
  public float getRunSpeed(float seconds) {
    return KConfig.getRunSpeed(bodyEllipsoid) * seconds;
  }

  /** @return the strafe distance covered in the given seconds */
  public float getStrafeSpeed(float seconds) {
    return KConfig.getStrafeSpeed(bodyEllipsoid) * seconds;
  }

  /** @return the rotation angle covered in the given seconds */
  public float getTurnSpeed(float seconds) {
    return KConfig.turnSpeed * seconds;
  }
}
