/*
 * Turns arrow and letter keys into held-state flags. Each frame it converts those flags into a
 * DirectionSet for either the user's Bones or the free camera, then forwards the camera keys to
 * the Cameraman. Key events only set and clear booleans; timeForNewFrame runs the frame in a fixed
 * order: fill the directions, move the body or the free camera, then adjust the camera. Up-arrow
 * double presses switch to running, with extra timing rules on Linux that tell repeated key events
 * apart from a real second press. setBones may be left unset; body movement, jump and pitch reset
 * are skipped while bones is null.
 */
package raft.karga.world;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import raft.karga.core.Logger;
import raft.karga.core.Util3D;

/**
 * Controller to control the user by the keyboard keys.
 * Invokes the user's movement actions, sets the Cameraman to move the camera.
 */
public class Controller implements KeyListener, KargaWorld.FrameListener {
    //FIELDS
    private final Logger logger = Logger.getLogger();
    private final UserWorld world;
    /**
     * Chosen once in the constructor and selects which up-arrow timing rule keyPressed uses.
     */
    private final boolean isLinux;
    private Bones bones;

    /**
     * Reused every frame; fillDirectionSet clears it before refilling.
     */
    private final Bones.DirectionSet directionSet = new Bones.DirectionSet();
    private boolean movingForward = false;
    private boolean movingBackward = false;
    private boolean running = false;
    private boolean movingLeft = false; // left strafe
    private boolean movingRight = false; // right strafe
    private boolean movingUp = false;
    private boolean movingDown = false;
    private boolean turningLeft = false;
    private boolean turningRight = false;
    private boolean turningUp = false;
    private boolean turningDown = false;
    private boolean turningCameraLeft = false;
    private boolean turningCameraRight = false;
    private boolean movingCameraCloser = false;
    private boolean movingCameraFarther = false;

    /// FOR extraordinary running on Linux
    private boolean lastMovingForward = false;
    private boolean lastRunning = false;
    /**
     * Both timestamps start at construction time and are compared with the time of each up-arrow
     * press.
     */
    private long forwardKeyLastReleasedAt = System.currentTimeMillis();
    private long forwardKeyLastPressedAt = System.currentTimeMillis();
    ///

    //CONSTRUCTOR
    public Controller(UserWorld world) {
        this.world = world;
        this.world.addFrameListener(this);

        // If the property cannot be read, the non-Linux timing is used.
        boolean tmpLinux = false;
        try {
            tmpLinux = System.getProperty("os.name").startsWith("Linux");
        } catch (Exception e) {logger.warning("couldnt get system property os.name, assuming windows {0}", e);}
        this.isLinux = tmpLinux;
    }

    //LINK
    public void setBones(Bones bones) {
        this.bones = bones;
    }

    //PUBLIC
    public void stop() {
        this.movingForward = false;
        this.running = false;
        this.movingBackward = false;
        this.movingLeft = false;
        this.movingRight = false;
        this.movingUp = false;
        this.movingDown = false;
        this.turningLeft = false;
        this.turningRight = false;
        this.turningUp = false;
        this.turningDown = false;
        this.turningCameraLeft = false;
        this.turningCameraRight = false;
        this.movingCameraCloser = false;
        this.movingCameraFarther = false;
    }

    /////////////////////////////////////////////// INTERFACE METHODS ////////////////////////////////////////////////////

    @Override
    public void keyTyped(KeyEvent keyEvent) {
    }

    @Override
    public void keyPressed(KeyEvent keyEvent) {
        // Any key with Alt held is ignored, including the release branch's counterpart on press.
        if (keyEvent.isAltDown()) { //DO NOT USE at all
            return;
        }
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.VK_UP: // UP ARROW
                // Shift+Up zooms the camera in instead of walking; the Up release clears both
                // flags.
                if (keyEvent.isShiftDown()) {
                    this.movingCameraCloser = true;
                }
                else if (this.isLinux) {
                    // Measures from the more recent of the last press and the last release. Below
                    // minRunStartPeriod the event counts as a repeat and the earlier state is
                    // restored. Between the two periods it counts as a double press and starts
                    // running. Otherwise it is a fresh walk. For example, with periods of 50 and
                    // 300 ms, a press 150 ms after release runs. A press exactly at
                    // minRunStartPeriod falls through to walking.
                    long now = System.currentTimeMillis();
                    long elapsed = Math.min(now - this.forwardKeyLastReleasedAt, now - this.forwardKeyLastPressedAt);
                    if (elapsed < KConfig.minRunStartPeriod) {
                        // dont change anything: keep the before key state. This is not the Up button double-press, but some accidental event
                        this.running = this.lastRunning;
                        this.movingForward = this.lastMovingForward;
                    }
                    else if (elapsed > KConfig.minRunStartPeriod && elapsed < KConfig.maxRunStartPeriod) {
                        this.running = true;
                        this.movingForward = false;
                    }
                    else {
                        this.running = false;
                        this.movingForward = true;
                    }
                    this.lastMovingForward = this.movingForward;
                    this.lastRunning = this.running;
                    this.forwardKeyLastPressedAt = System.currentTimeMillis();
                }
                else {
                    // Without the Linux check, any press soon enough after the last release starts
                    // running.
                    long now = System.currentTimeMillis();
                    long elapsed = now - this.forwardKeyLastReleasedAt;
                    if (elapsed < KConfig.maxRunStartPeriod) {
                        this.running = true;
                        this.movingForward = false;
                    }
                    else if(this.running) {
                        this.running = true;
                        this.movingForward = false;
                    }
                    else {
                        this.running = false;
                        this.movingForward = true;
                    }
                }
                break;
            case KeyEvent.VK_DOWN: // DOWN ARROW
                if (keyEvent.isShiftDown()) {
                    this.movingCameraFarther = true;
                }
                else {
                    this.movingBackward = true;
                }
                break;
            case KeyEvent.VK_LEFT: // LEFT ARROW
                // Ctrl turns the arrow into a sideways step, Shift turns the camera instead, and
                // without modifiers the body turns.
                if (keyEvent.isControlDown()) {
                    this.movingLeft = true;
                }
                else if (keyEvent.isShiftDown()) {
                    this.turningCameraLeft = true;
                }
                else {
                    this.turningLeft = true;
                }
                break;
            case KeyEvent.VK_RIGHT: // RIGHT ARROW
                if (keyEvent.isControlDown()) {
                    this.movingRight = true;
                }
                else if (keyEvent.isShiftDown()) {
                    this.turningCameraRight = true;
                }
                else {
                    this.turningRight = true;
                }
                break;
            case KeyEvent.VK_CONTROL: // CTRL
                // Pressing Ctrl while an arrow is held changes turning into strafing at once;
                // releasing Ctrl changes it back.
                if (this.turningLeft) {
                    this.turningLeft = false;
                    this.movingLeft = true;
                }
                if (this.turningRight) {
                    this.turningRight = false;
                    this.movingRight = true;
                }
                break;
            case KeyEvent.VK_SPACE: // SPACE
                if (this.bones != null) {
                    this.bones.jump();
                }
                break;
            case KeyEvent.VK_S:
                this.movingUp = true;
                break;
            case KeyEvent.VK_X:
                this.movingDown = true;
                break;
            case KeyEvent.VK_Z:
                this.turningDown = true;
                break;
            case KeyEvent.VK_A:
                this.turningUp = true;
                break;
            case KeyEvent.VK_HOME:
                if(this.bones!=null) {
                    this.bones.resetVerticalAngle();
                }
                break;
            case KeyEvent.VK_V:
                // V cycles the camera views on every press.
                this.world.cameraman.switchView();
                break;
            default:
                return;
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
        switch(e.getKeyCode()) {
            case KeyEvent.VK_UP:
                // The current forward state is saved before the flags are cleared, so the next
                // Linux press can restore it.
                this.lastMovingForward = this.movingForward;
                this.lastRunning = this.running;
                this.movingForward = false;
                this.movingCameraCloser = false;
                this.running = false; // this one going after the others, because lastRunning uses it
                this.forwardKeyLastReleasedAt = System.currentTimeMillis();
                break;
            case KeyEvent.VK_DOWN:
                this.movingBackward = false;
                this.movingCameraFarther = false;
                break;
            case KeyEvent.VK_LEFT:
                // Releasing an arrow clears all three of its modes, whichever modifier was held
                // when it was pressed.
                this.movingLeft = false;
                this.turningLeft = false;
                this.turningCameraLeft = false;
                break;
            case KeyEvent.VK_RIGHT:
                this.movingRight = false;
                this.turningRight = false;
                this.turningCameraRight = false;
                break;
            case KeyEvent.VK_CONTROL: // CTRL
                if (this.movingLeft) {
                    this.movingLeft = false;
                    this.turningLeft = true;
                }
                if (this.movingRight) {
                    this.movingRight = false;
                    this.turningRight = true;
                }
                break;
            case KeyEvent.VK_S:
                this.movingUp = false;
                break;
            case KeyEvent.VK_X:
                this.movingDown = false;
                break;
            case KeyEvent.VK_Z:
                this.turningDown = false;
                break;
            case KeyEvent.VK_A:
                this.turningUp = false;
                break;
            default:
                return;
        }
    }

    @Override
    public boolean timeForNewFrame(KargaWorld world, long frameNo, float seconds) {
        // Directions go either to the free camera or to the body, never both, so in FREE view the
        // body stays still.
        this.fillDirectionSet();

        if (this.world.cameraman.getView() == Cameraman.View.FREE) {
            this.world.cameraman.moveFreeCamera(this.directionSet, seconds);
        }
        else if (this.bones != null) {
            this.bones.move(this.directionSet, seconds);
        }

        // Camera keys are applied after movement, once per frame for as long as they are held, so
        // zoom and turn repeat every frame.
        this.moveCamera();

        return false;
    }

    @Override
    public void timeForRender(KargaWorld world, long frameNo) {}

    ///////////////////////////////////////////////// PRIVATE ////////////////////////////////////////////////////////////
    /**
     * after controlling the actions with keyboard events (keyPressed() and keyReleased()), this method fills the DirectionSet object with actual directions,
     * to move the user by this directions.
     */
    private void fillDirectionSet() {
        // Rebuilt from the flags on every frame; a flag that is still held adds its direction
        // again.
        this.directionSet.clear();

        if (this.movingUp) {this.directionSet.add(Util3D.Direction.UP);}
        if (this.movingDown) {this.directionSet.add(Util3D.Direction.DOWN);}
        if (this.turningLeft) {this.directionSet.add(Util3D.Direction.TURN_LEFT);}
        if (this.turningRight) {this.directionSet.add(Util3D.Direction.TURN_RIGHT);}
        if (this.turningUp) {this.directionSet.add(Util3D.Direction.TURN_UP);}
        if (this.turningDown) {this.directionSet.add(Util3D.Direction.TURN_DOWN);}

        if (this.movingForward) {this.directionSet.add(Util3D.Direction.FORWARD);}
        if (this.running) {this.directionSet.add(Util3D.Direction.FAST_FORWARD);}
        if (this.movingBackward) {this.directionSet.add(Util3D.Direction.BACKWARD);}
        if (this.movingLeft) {this.directionSet.add(Util3D.Direction.LEFT);}
        if (this.movingRight) {this.directionSet.add(Util3D.Direction.RIGHT);}
    }

    /**
     * Moves the camera, by its controlling variables, by invoking the method of cameraman.
     */
    private void moveCamera() {
        // Each held camera flag sends one step to the cameraman, and any of them switches the view
        // to custom.
        if (this.turningCameraLeft) {
            this.world.cameraman.moveCamera(Cameraman.MoveCamera.TURN_LEFT);
        }
        if (this.turningCameraRight) {
            this.world.cameraman.moveCamera(Cameraman.MoveCamera.TURN_RIGHT);
        }
        if (this.movingCameraCloser) {
            this.world.cameraman.moveCamera(Cameraman.MoveCamera.CLOSER);
        }
        if (this.movingCameraFarther) {
            this.world.cameraman.moveCamera(Cameraman.MoveCamera.FARTHER);
        }
    }
}
