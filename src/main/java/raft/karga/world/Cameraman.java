/*
 * Drives the jPCT camera each frame from the user's Bones: where it sits, where it looks, and how
 * fast it catches up. Keyboard code changes view, distance and angle through setView, switchView,
 * moveCamera and moveFreeCamera, and placeCamera then turns that state into a camera pose.
 * setBones must run first, because nearly every method reads bones and the camera ellipsoid it
 * creates. Position and look-at target are eased toward desired values by interpolation, so
 * lastCameraTarget and desiredCameraPosition carry state from one frame to the next. The animate
 * methods override the custom angle until their iterator runs out.
 */
package raft.karga.world;

import com.threed.jpct.Camera;
import com.threed.jpct.Matrix;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;

import raft.karga.core.Logger;
import raft.karga.core.Util;
import raft.karga.core.Util3D;

/**
 * Class to control Camera in the 3D KargaWorld. USES A LOT OF MAGIC NUMBERS.
 * Cameraman controls the camera, invokes camera position and angle updates, moves camera with animations.
 */
public class Cameraman {
    //DATA TYPES
    public enum View {
        FIRST_PERSON,
        THIRD_PERSON_BACK,
        THIRD_PERSON_FRONT,
        THIRD_PERSON_CUSTOM,
        /**
         * In this view the camera leaves the body: moveFreeCamera moves desiredCameraPosition, and
         * turns rotate cameraDirectionMatrix.
         */
        FREE,
    }

    // come from keyboard shortcuts
    public enum MoveCamera {
        CLOSER,
        FARTHER,
        TURN_LEFT,
        TURN_RIGHT,
    }

    /**
     * Sweeps the custom angle around the body; placeCamera makes CIRCULAR_LEFT the mirror of
     * CIRCULAR_RIGHT by negating the angle.
     */
    public enum Animate {
        CIRCULAR_LEFT,
        CIRCULAR_RIGHT,
    }

    //LINK FIELDS
    private final Logger logger = Logger.getLogger();
    private final World world;
    private Bones bones;

    //COLLISION FIELDS
    private SimpleVector cameraEllipsoid; // ellipsoid to move the camera with collision detection

    //CAMERA FIELDS
    private View view = View.THIRD_PERSON_BACK;
    /**
     * Yaw in radians added to the body direction in third-person views: 0 puts the camera behind
     * the body, PI in front of it.
     */
    private float customCameraAngle = 0;
    /**
     * Multiplier of the body height, so the orbit radius scales with the avatar's size;
     * setCameraDistance keeps it between the configured limits.
     */
    private float cameraDistance = KConfig.initialCameraDistance;
    /**
     * Look-at point of the previous frame; each frame moves it only part of the way toward the
     * desired target.
     */
    private final SimpleVector lastCameraTarget = new SimpleVector(); // smooths the movement
    /**
     * In FREE view moveFreeCamera accumulates it; in the other views placeCamera recomputes it
     * every frame before the camera is eased toward it.
     */
    private final SimpleVector desiredCameraPosition = new SimpleVector(); // smooths the movement
    private final SimpleVector desiredCameraTranslation = new SimpleVector(); // the direction to which the camera is moving, according to user's input
    /**
     * Orientation used by the FIRST_PERSON and FREE views; it starts out looking along +z.
     */
    private final Matrix cameraDirectionMatrix = new SimpleVector(0, 0, 1).getRotationMatrix();
    private Animate animate = null;
    /**
     * Null while no animation has been started; placeCamera reads it only while animate is
     * non-null.
     */
    private Util.TimeIterator<Util.FloatM> angleIterator = null; // the variable angle during animation, the animation ends when this iterator is finished


    public Cameraman(World world) {
        this.world = world;
    }

    public void setBones(Bones bones) {
        this.bones = bones;

        // The camera's collision ellipsoid is 5% of the body's, so it can slip into tighter spaces
        // than the body.
        cameraEllipsoid = new SimpleVector(bones.bodyEllipsoid);
        cameraEllipsoid.scalarMul(.05f); // collision detection smaller than user ellipsoid
        // jPCT's y axis points down, so subtracting the height lifts the first target above the
        // body; the camera starts five body heights behind it along the facing direction.
        this.lastCameraTarget.set(this.bones.getTranslation());
        this.lastCameraTarget.y -= this.bones.getHeight();
        SimpleVector cameraPosition = new SimpleVector(this.bones.getDirection());
        cameraPosition.scalarMul(-5 * this.bones.getHeight());
        cameraPosition.add(this.lastCameraTarget);
        this.world.getCamera().setPosition(cameraPosition);
    }

    ////////////////////////// PUBLIC ///////////////////////////

    public View getView() {
        return this.view;
    }

    public float getCameraDistance() {
        return this.cameraDistance;
    }

    /**
     * Out-of-range values are clamped, not rejected, so repeated zoom steps stop at the limits.
     */
    public void setCameraDistance(float distance) {
        this.cameraDistance = distance;
        if (this.cameraDistance < KConfig.minCameraDistance) {
            this.cameraDistance = KConfig.minCameraDistance;
        }
        if (this.cameraDistance > KConfig.maxCameraDistance) {
            this.cameraDistance = KConfig.maxCameraDistance;
        }
    }

    public float getCameraAngle() {
        return this.customCameraAngle;
    }

    public void setCameraAngle(float angle) {
        this.customCameraAngle = angle;
    }

    public void setView(View view) {
        // The early return matters because moveCamera calls setView(THIRD_PERSON_CUSTOM) on every
        // step, and re-entering a view would reset angle and distance.
        if (this.view == view) {
            return;
        }
        this.view = view;
        switch (this.view) {
            case FIRST_PERSON:
                // Turns the camera at once to the body's facing and pitch, so first person starts
                // without a turning animation.
                SimpleVector cameraDirection = Util3D.Vector.rotateVertical(this.bones.getDirection(), this.bones.getVerticalAngle());
                this.world.getCamera().setBack(cameraDirection.getRotationMatrix().invert3x3());
                this.customCameraAngle = 0;
                this.cameraDistance = KConfig.initialCameraDistance;
                break;
            case THIRD_PERSON_CUSTOM:
                // Keeps the current angle and distance, so a custom view continues from whatever
                // view was active.
                break; // do NOT use here: this.setCameraAngle(0); --- it resets the custom angle
            case THIRD_PERSON_BACK:
                this.customCameraAngle = 0;
                this.cameraDistance = KConfig.initialCameraDistance;
                break;
            case THIRD_PERSON_FRONT:
                this.customCameraAngle = (float) Math.PI;
                this.cameraDistance = KConfig.initialCameraDistance;
                break;
            case FREE:
                // Free movement starts from the camera's current position, so the camera does not
                // jump when this view is entered.
                this.desiredCameraPosition.set(this.world.getCamera().getPosition());
                break;
            default:
                throw new AssertionError("view: " + view);
        }
        this.logger.info("changed view to {0}", view);
    }

    /**
     * Cycles BACK, FRONT, FIRST_PERSON, then BACK again; CUSTOM and FREE also return to BACK, so
     * this method never enters FREE.
     */
    public void switchView() {
        switch (this.view) {
            case FIRST_PERSON:
                this.setView(View.THIRD_PERSON_BACK);
                break;
            case THIRD_PERSON_CUSTOM:
                this.setView(View.THIRD_PERSON_BACK);
                break;
            case THIRD_PERSON_BACK:
                this.setView(View.THIRD_PERSON_FRONT);
                break;
            case THIRD_PERSON_FRONT:
                this.setView(View.FIRST_PERSON);
                break;
            case FREE:
                this.setView(View.THIRD_PERSON_BACK);
                break;
            default:
                throw new AssertionError("view: " + view);
        }
    }

    /**
     * Each call scales the distance by 1.1 or turns by a turn-speed step. For example, distance 2
     * becomes about 1.818 on CLOSER and 2.2 on FARTHER. The result is clamped, and the view
     * switches to custom without resetting these values.
     */
    public void moveCamera(MoveCamera moveCamera) {
        switch (moveCamera) {
            case CLOSER:
                this.cameraDistance /= 1.1f;
                break;
            case FARTHER:
                this.cameraDistance *= 1.1f;
                break;
            case TURN_LEFT:
                this.customCameraAngle -= this.bones.getTurnSpeed(0.025f);
                break;
            case TURN_RIGHT:
                this.customCameraAngle += this.bones.getTurnSpeed(0.025f);
                break;
            default:
                throw new AssertionError("moveCamera: " + moveCamera);
        }
        this.setCameraDistance(this.cameraDistance);
        this.setView(View.THIRD_PERSON_CUSTOM);
    }

    public void moveFreeCamera(Bones.DirectionSet directionSet, float seconds) {
        // Does nothing outside FREE view or with no keys held, so desiredCameraPosition stays
        // where it was.
        if (this.view != View.FREE || directionSet.isEmpty()) {
            return;
        }

        // according to body movement directions, set camera movement directions
        this.desiredCameraTranslation.set(0, 0, 0);
        for (Util3D.Direction direction : directionSet.directions) {
            switch (direction) {
                case DOWN:
                    // DOWN adds to y because jPCT's y axis points down.
                    this.desiredCameraTranslation.y += this.bones.getRunSpeed(seconds);
                    break;
                case UP:
                    this.desiredCameraTranslation.y -= this.bones.getRunSpeed(seconds);
                    break;
                case FORWARD:
                    SimpleVector cameraDirection = this.world.getCamera().getDirection();
                    cameraDirection.scalarMul(this.bones.getRunSpeed(seconds));
                    this.desiredCameraTranslation.add(cameraDirection);
                    break;
                case FAST_FORWARD:
                    SimpleVector cameraDirection2 = this.world.getCamera().getDirection();
                    cameraDirection2.scalarMul(2 * this.bones.getRunSpeed(seconds));
                    this.desiredCameraTranslation.add(cameraDirection2);
                    break;
                case BACKWARD:
                    SimpleVector cameraDirection1 = this.world.getCamera().getDirection();
                    cameraDirection1.scalarMul(-this.bones.getRunSpeed(seconds));
                    this.desiredCameraTranslation.add(cameraDirection1);
                    break;
                case LEFT:
                    cameraDirection1 = this.world.getCamera().getDirection();
                    cameraDirection1.scalarMul(this.bones.getRunSpeed(seconds));
                    // Rotating the scaled forward vector a quarter turn about Y gives the sideways
                    // strafe; RIGHT uses the opposite sign.
                    cameraDirection1.rotateY((float) (Math.PI / 2));
                    this.desiredCameraTranslation.add(cameraDirection1);
                    break;
                case RIGHT:
                    cameraDirection1 = this.world.getCamera().getDirection();
                    cameraDirection1.scalarMul(this.bones.getRunSpeed(seconds));
                    cameraDirection1.rotateY((float) (-Math.PI / 2));
                    this.desiredCameraTranslation.add(cameraDirection1);
                    break;
                case TURN_LEFT:
                    this.cameraDirectionMatrix.rotateY(-this.bones.getTurnSpeed(seconds));
                    break;
                case TURN_RIGHT:
                    this.cameraDirectionMatrix.rotateY(this.bones.getTurnSpeed(seconds));
                    break;
                // Pitch keys have no effect on the free camera.
                case TURN_UP:
                    break;
                case TURN_DOWN:
                    break;
                default:
                    throw new AssertionError("direction: " + direction);
            }
        }

        // jPCT slides the small camera ellipsoid along the geometry, with up to 5 recursion steps,
        // and returns the part of the translation that can actually be moved.
        SimpleVector moveableDistance = this.world.checkCollisionEllipsoid(this.desiredCameraPosition, this.desiredCameraTranslation, this.cameraEllipsoid, 5);
        this.desiredCameraPosition.add(moveableDistance);
    }

    /**
     * Picks one of the Animate values at random.
     */
    public void animate(float seconds) {
        Animate[] animates = Animate.values();
        this.animate(animates[(int)(Math.random() * animates.length)], seconds);
    }
    public void animate(Animate animate, float seconds) {
        this.animate = animate;
        // A non-positive duration falls back to 3 seconds.
        this.angleIterator = Util.FloatIterator.getMinMaxInstance(KConfig.animationCameraStartAngle, KConfig.animationCameraEndAngle, seconds > 0 ? seconds : 3f);
    }

    public void placeCamera(float seconds) {
        if (this.animate != null) {
            int side = 1;
            switch (this.animate) {
                // Falls through on purpose: only the left animation changes side, and both then
                // break.
                case CIRCULAR_LEFT:
                    side = -1;
                case CIRCULAR_RIGHT:
                    break;
                default:
                    throw new AssertionError("animate:" + this.animate);
            }
            // Sets the field directly instead of calling setView, so the distance is not reset
            // while the animation runs.
            this.view = View.THIRD_PERSON_CUSTOM;
            this.customCameraAngle = side * this.angleIterator.next(seconds).value;
            if (!this.angleIterator.hasNext()) {
                // The animation ends once the iterator runs out; the last custom angle is kept.
                this.animate = null;
            }
        }

        Camera camera = this.world.getCamera();

        // Everything starts hidden; the third-person and free branches show the body again, so in
        // first person it stays hidden.
        this.bones.setVisibility(false);
        if (this.bones.moveCollisionObject != null) {
            this.bones.moveCollisionObject.setVisibility(false);
        }
        if (this.bones.cameraCollisionObject != null) {
            this.bones.cameraCollisionObject.setVisibility(false);
        }

        // 0 at the minimum distance and 1 at the initial one. The pitch offset follows it: ratio
        // 0.5 gives -PI/40, ratio 1.75 gives -PI/20 + 0.5*PI/10 = 0, and from 2.5 on it stays at
        // PI/20, which keeps the curve continuous.
        float cameraDistanceRatio = (this.cameraDistance - KConfig.minCameraDistance) / (KConfig.initialCameraDistance - KConfig.minCameraDistance);
        float usedCameraAngle;
        if (cameraDistanceRatio < 1) { // if less than initial size
            usedCameraAngle = 0 + cameraDistanceRatio * ((float) -Math.PI / 20f);
        }
        else if (cameraDistanceRatio < 2.5f) {
            float usedRatio = (cameraDistanceRatio - 1f) / 1.5f;
            usedCameraAngle = (float)-Math.PI / 20f + usedRatio * ((float) Math.PI / 10f);
        }
        else {
            usedCameraAngle = (float)Math.PI / 20f;
        }
        // The body's facing tilted by its own pitch minus the distance-dependent offset, so a far
        // camera looks down more.
        SimpleVector combinedUserDirection = Util3D.Vector.rotateVertical(this.bones.getDirection(), this.bones.getVerticalAngle() - usedCameraAngle);

        switch (this.view) {
            case FIRST_PERSON:
                this.desiredCameraPosition.set(this.bones.getTranslation());
                this.desiredCameraPosition.y -= this.bones.getEyeHeight();

                break;
            case THIRD_PERSON_CUSTOM:
            case THIRD_PERSON_BACK:
            case THIRD_PERSON_FRONT:
                // Rotating by the custom angle and scaling by the negative distance times height
                // points the offset away from the body's facing, i.e. behind it when the angle is
                // 0.
                combinedUserDirection.rotateY(this.customCameraAngle);
                combinedUserDirection.scalarMul(-this.cameraDistance * this.bones.getHeight());
                SimpleVector moveCameraFrom = new SimpleVector(this.bones.getLocation());

                float cameraTakeBackHeight;
                // Below the initial distance the height blends from the minimum to the maximum
                // take-back height; at or beyond it the maximum is used.
                if (cameraDistanceRatio < 1) { // if less than initial size
                    cameraTakeBackHeight = KConfig.cameraMinTakeBackHeight + cameraDistanceRatio * (KConfig.cameraMaxTakeBackHeight - KConfig.cameraMinTakeBackHeight);
                }
                else {
                    cameraTakeBackHeight = KConfig.cameraMaxTakeBackHeight;
                }

                // Maps a fraction of the body height to a y offset: 1 lifts by half the height and
                // 0.5 lifts by nothing, since jPCT's y points down.
                moveCameraFrom.y -= (this.bones.getHeight() / 2) * (2 * cameraTakeBackHeight - 1);
                // Recursion depth 1 lets the camera stop at the first obstacle between body and
                // camera, so walls push it closer.
                SimpleVector moveableDistance = this.world.checkCollisionEllipsoid(moveCameraFrom, combinedUserDirection, this.cameraEllipsoid, 1);

                // The body is shown unless it is still appearing.
                this.bones.setVisibility(!this.bones.isAppearing());

                this.desiredCameraPosition.set(moveCameraFrom);
                this.desiredCameraPosition.add(moveableDistance);
                break;
            case FREE:
                this.bones.setVisibility(!this.bones.isAppearing());
                break;
            default:
                throw new AssertionError("view: " + this.view);
        }

        // Moves the camera only a fraction, set by cameraMoveTightness, toward the desired
        // position, which smooths jumps between frames.
        SimpleVector cameraPosition = Util3D.Vector.interpolate(this.world.getCamera().getPosition(), this.desiredCameraPosition, KConfig.cameraMoveTightness);
        this.world.getCamera().setPosition(cameraPosition);

        switch (this.view) {
            case FIRST_PERSON:
                // Looks slightly below the body's own pitch, and the orientation is eased toward
                // it just as the position is.
                SimpleVector firstPersonDirection = Util3D.Vector.rotateVertical(this.bones.getDirection(), this.bones.getVerticalAngle() - 0.12566371f);
                this.cameraDirectionMatrix.interpolate(camera.getDirection().getRotationMatrix(), firstPersonDirection.getRotationMatrix(), KConfig.cameraTurnTightness);
                camera.setBack(this.cameraDirectionMatrix.invert3x3());
                break;
            case THIRD_PERSON_CUSTOM:
            case THIRD_PERSON_BACK:
            case THIRD_PERSON_FRONT:
                SimpleVector desiredCameraTarget = new SimpleVector(this.bones.getLocation());
                float cameraTargetHeight;
                // Close in, the target sits lower: ratio 0 gives height fraction 0.8, so the
                // target is 0.3 body heights up; at ratio 1 or more it is 0.5 heights up.
                if (cameraDistanceRatio < 1) {
                    cameraTargetHeight = .8f + cameraDistanceRatio * (1f - .8f);
                } else {
                    cameraTargetHeight = 1;
                }
                desiredCameraTarget.y -= (this.bones.getHeight() / 2) * (2 * cameraTargetHeight - 1);
                // Pushes the target ahead of the body by half its height, scaled down by the ratio
                // when close, so a close camera looks at the body itself.
                SimpleVector targetFrontOffset = this.bones.getDirection(); targetFrontOffset.scalarMul(this.bones.getHeight() / 2);
                if (cameraDistanceRatio < 1) {
                    targetFrontOffset.scalarMul(cameraDistanceRatio);
                }
                desiredCameraTarget.add(targetFrontOffset);

                // The smoothed target is stored so that the next frame eases on from it rather
                // than from the raw desired point.
                SimpleVector cameraTarget = Util3D.Vector.interpolate(this.lastCameraTarget, desiredCameraTarget, KConfig.cameraTargetTightness);
                camera.lookAt(cameraTarget);
                this.lastCameraTarget.set(cameraTarget);
                break;
            case FREE:
                camera.setBack(this.cameraDirectionMatrix.invert3x3());
                break;
            default:
                throw new AssertionError("view: " + this.view);
        }
    }
}
