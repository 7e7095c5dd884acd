/*
 * Swing panel that renders a node's 3D world and keeps it in step with server messages from the
 * PostMan, for which it registers as a listener in its constructor. Move messages drive loading:
 * userEntered and changeNode store the node, region and entry name and start a world load, and
 * worldLoaded then places the own avatar at that entry, adds the other node users, attaches mouse
 * handling and posts the user's appearance. Events about other users (movement, talk, actions,
 * games, visibility, appearance, seized points) are mapped onto their User3D avatars as play
 * sequences and tube effects, and an avatar is created on demand when the node knows a user the
 * world lacks. Local movement reported by the world is sent to the server only once the user has
 * appeared, and a per-frame check marks the user away after inactivity or a long pause. Keyboard
 * input opens the popup, triggers avatar actions and toggles mute, and in debug mode it also
 * offers tuning and diagnostic keys.
 */
package raft.karga.gui.swing;

import com.threed.jpct.Config;
import com.threed.jpct.Object3D;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import raft.karga.client.Mail;
import raft.karga.client.PostMan;
import raft.karga.core.KAction;
import raft.karga.core.Locater;
import raft.karga.core.Logger;
import raft.karga.core.Node;
import raft.karga.core.Region;
import raft.karga.core.Root;
import raft.karga.core.User;
import raft.karga.core.Util;
import raft.karga.core.Util3D;
import raft.karga.gui.swing.jpct.RenderPanel;
import raft.karga.net.Act;
import raft.karga.net.Game;
import raft.karga.net.Login;
import raft.karga.net.Logout;
import raft.karga.net.Look;
import raft.karga.net.Move;
import raft.karga.net.OneChangedAwayStatus;
import raft.karga.net.Seize;
import raft.karga.net.Visibility;
import raft.karga.sound.AmbientSound;
import raft.karga.sound.SoundBank;
import raft.karga.world.ActionBox;
import raft.karga.world.AvatarInfo;
import raft.karga.world.Balloons;
import raft.karga.world.Cameraman;
import raft.karga.world.KConfig;
import raft.karga.world.KargaWorld;
import raft.karga.world.PlaySequence;
import raft.karga.world.User3D;
import raft.karga.world.UserWorld;
import raft.karga.world.WorldInfo;

/**
 * One panel instance implements every listener interface, so it receives all the PostMan callbacks
 * registered in the constructor; several of these callbacks have empty bodies.
 */
public class WorldPanel extends RenderPanel 
        implements UserWorld.MoveListener, Mail.WindowListener, Mail.ConnectionListener, 
        Mail.UserMoveListener, Mail.OneMoveListener, Mail.OneActListener, Mail.GameListener, 
        Mail.ApperanceListener, Mail.VisibilityListener, Mail.UserActListener,
        Mail.ConfigurationListener, Mail.ActivityListener, Mail.SeizeListener {

    private static final long serialVersionUID = 1L;
    /**
     * Named booleans for getUserFromWorld's setVisibility argument and for User3D.setVisibility,
     * so call sites read as intent; DONT_SET_VISIBILITY is false.
     */
    private static final boolean SET_VISIBILITY = true, DONT_SET_VISIBILITY = false;
    /**
     * Passed as the teleport flag of oneChangedLocation: oneTeleported passes true and
     * oneChangedNode passes false.
     */
    private static final boolean CHANGED_LOCATION_TELEPORT = true, CHANGED_LOCATION_REGULAR = false;
    /**
     * Entry used when no entry is named, or when the named one is missing from the loaded
     * WorldInfo.
     */
    private static final String MAIN_ENTRY_NAME = "main";

    private final Logger logger = Logger.getLogger();

    private final Desktop desktop;
    private final ResourceBundle resources = ResourceBundle.getBundle(
            "raft.karga.gui.swing.res.RWorldPanel", KConfig.locale);

    /**
     * root and user are set by login; region and node are replaced on each userEntered or
     * changeNode, before the world for that node is loaded.
     */
    private Root root;
    private Region region;
    private User user;
    /**
     * Own avatar, assigned in worldLoaded and set to null when the state becomes NO_WORLD;
     * clearAwayStatus checks it for null before use.
     */
    private User3D user3d;
    private Node node;
    private final Mouse mouse;
    /**
     * Entry where the user is placed in the next loaded world; userEntered resets it to main and
     * changeNode sets it from the message.
     */
    private String entryName = MAIN_ENTRY_NAME;

    /**
     * Shared balloon layout; worldRendered resizes it to each frame's size before use, so the
     * bounds read at construction only serve as a starting value.
     */
    private final Balloons.Placer placer = new Balloons.Placer(getBounds());

    /**
     * clearAwayStatus refreshes lastActivityTime and each pause refreshes pausedTime;
     * timeForNewFrame measures elapsed time from one of them to decide whether the user is away.
     */
    private long lastActivityTime = System.currentTimeMillis(),
            pausedTime = System.currentTimeMillis();

    /**
     * Looping ambient sound of the current world, or null; it is kept so playAmbientSound can skip
     * when it already runs, and so muting or the audio settings can drop it.
     */
    private AmbientSound ambientSound = null;

    /**
     * False until the own avatar is placed in the world; userMoved sends nothing to the server
     * until userAppeared sets it.
     */
    private boolean userAppeared = false;

    /**
     * Recent shift-typed characters; checkForWords scans them for keywords and trims them to the
     * last 10.
     */
    private String typedWord = "";

    public WorldPanel(Desktop desktop) {
        super(desktop.getSize());
        this.desktop = desktop;

        // The Mouse handler is added as a listener only in worldLoaded and removed on NO_WORLD, so
        // it gets no events while no world is shown.
        this.mouse = new Mouse(desktop, this);

        backgroundImage = desktop.backgroundImage;

        // Registers this panel for every message kind it handles; the PostMan then calls the
        // matching listener methods below.
        PostMan postMan = desktop.getPostMan();
        postMan.addConnectionListener(this);
        postMan.addWindowListener(this);
        postMan.addUserMoveListener(this);
        postMan.addUserActListener(this);
        postMan.addOneMoveListener(this);
        postMan.addOneActListener(this);
        postMan.addGameListener(this);
        postMan.addApperanceListener(this);
        postMan.addVisibilityListener(this);
        postMan.addConfigurationListener(this);
        postMan.addActivityListener(this);
        postMan.addSeizeListener(this);

        // Every key press, release and typed character counts as user activity for the away check.
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent keyEvent) {
                // Reports activity through the PostMan, with which this panel is also registered
                // as an activity listener.
                desktop.getPostMan().postUserDidSomething();
                switch (keyEvent.getKeyCode()) {
                case KeyEvent.VK_ESCAPE:
                    // Opens the popup at the panel centre. It is deferred to the event queue so it
                    // runs after the current key event has been handled.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            mouse.popup(getWidth() / 2, getHeight() / 2);
                        }
                    });
                    break;

                default:
                    break;

                }
            }

            @Override
            public void keyReleased(KeyEvent keyEvent) {
                desktop.getPostMan().postUserDidSomething();
            }

            // Handles typed characters: keyword detection first, then a switch where most keys
            // work only in debug mode.
            @Override
            public void keyTyped(KeyEvent keyEvent) {
                desktop.getPostMan().postUserDidSomething();
                // Typed keys do nothing until a world is loaded, although the activity report
                // above has already been sent.
                if (world == null) {
                    return;
                }
                // Characters typed with Alt are ignored completely, keyword detection included.
                if (keyEvent.isAltDown()) {
                    return;
                }

                // Only shift-typed characters build the keyword buffer, so keywords must be typed
                // in upper case with shift held; once a keyword matches, the character is consumed
                // and goes no further.
                if (keyEvent.isShiftDown()) {
                    typedWord += keyEvent.getKeyChar();
                    if (checkForWords()) {
                        return;
                    }
                }

                // May be null; only the digit keys check it.
                User3D worldUser = world.getUser();
                switch (keyEvent.getKeyChar()) {
                // Shift with '+' raises the sampling level and shows the new level; plain '+'
                // grows the render buffer. The '-' case does the same in the other direction.
                case '+':
                    if (keyEvent.isShiftDown()) {
                        changeSampling(true);
                        samplingChanged(getSampling());
                    }
                    else {
                        resizeBuffer(true);
                    }
                    break;

                case '-':
                    if (keyEvent.isShiftDown()) {
                        changeSampling(false);
                        samplingChanged(getSampling());
                    }
                    else {
                        resizeBuffer(false);
                    }
                    break;

                case 'D':
                case 'd':
                    if(! KConfig.DEBUG) {
                        return;
                    }
                    // Debug-only dump: the own user's position, ellipsoid and camera, the
                    // visibility lists, inventory and seized points, then the world users, the
                    // node users and every world object with its visibility.
                    logger.all("user feet @ {0}, ellipsoid: {1}, camera @ {2}, "
                            + "+ {3} vis size: {4}, far plane: {5}", 
                            world.getUserLocationFeet(), world.getBodyEllipsoid(),
                            world.getCamera().getPosition(), 
                            world.getCamera().getDirection(), 
                            world.getVisibilityList().getSize(), 
                            Config.farPlane);

                    System.out.println("user visible to: " + user.getVisibleList());
                    System.out.println("user invisible to: " + user.getInvisibleList());
                    System.out.println("inventory: " + user.getInventory());
                    System.out.println("seized node points: " + user.getNode().getSeizedPoints());

                    System.out.println("== == world users == == ");
                    for(User3D  user3d : world.getUsers()) {
                        System.out.println(user3d);
                    }

                    System.out.println("== == node users == == ");
                    for(User user : world.getUser().user.getNode().getUsers()) {
                        System.out.println(user + ", actions: " + user.getActions() + " seized: " + user.getSeizedPoints());
                    }

                    System.out.println("== == objects == == ");
                    // The world returns its objects as a raw Enumeration, which is why each
                    // element is cast to Object3D.
                    for(Enumeration<?> e = world.getObjects() ; e.hasMoreElements() ; ) {
                        Object3D o = (Object3D)e.nextElement();
                        System.out.println(o + "\t:" + o.getVisibility());
                    }

                    break;
                    
                case 'P':
                case 'p':
                    if(! KConfig.DEBUG) {
                        return;
                    }
                    
                    for(User3D user : world.getUsers()) {
                        System.out.println(user + ", wasVisible: " + user.wasVisible());
                    }
                    break;

                // Lower case only; toggles the display of collision objects.
                case 'c':
                    if(! KConfig.DEBUG) {
                        return;
                    }
                    
                    KConfig.showCollisionObjects = !KConfig.showCollisionObjects;
                    desktop.showMessage("showCollisionObjects: " + KConfig.showCollisionObjects, 
                            KConfig.showMessagePeriod);
                    break;

                case 'L':
                case 'l':
                    if(! KConfig.DEBUG) {
                        return;
                    }
                    
                    world.setLightsOn(! world.isLightsOn());
                    break;

                case 'N':
                case 'n':
                    if(! KConfig.DEBUG) {
                        return;
                    }
                    
                    // User names are drawn into balloon images, so the balloons of every avatar
                    // are rebuilt after the toggle.
                    KConfig.showUserNameOnBalloons = ! KConfig.showUserNameOnBalloons;
                    desktop.showMessage("user names on balloons " + 
                            (KConfig.showUserNameOnBalloons ? "ON" : "OFF"), KConfig.showMessagePeriod);
                    for (User3D user3d : world.getUsers()) {
                        user3d.recreateBalloonImages();
                    }
                    break;

                case 'G':
                case 'g':
                    // Outside debug mode the gravity key shows a denial message, while most other
                    // debug keys are silently ignored.
                    if(! KConfig.DEBUG) {
                        desktop.showMessage(resources.getString("GRAVITY_ACCESS_DENIED"), 
                                KConfig.showMessagePeriod);
                        break;
                    }
                    
                    world.setGravityOn(!world.isGravityOn());
                    desktop.showMessage(resources.getString(world.isGravityOn() ? 
                            "GRAVITY_ON" : "GRAVITY_OFF"), KConfig.showMessagePeriod);
                    break;

                case 'i':
                    if(! KConfig.DEBUG) {
                        return;
                    }
                    
                    // Saves the current frame buffer as a PNG to the chosen file. The output
                    // buffer is cast to BufferedImage, and any failure is logged as a warning.
                    JFileChooser chooser = new JFileChooser();
                    if (chooser.showSaveDialog(desktop) == JFileChooser.APPROVE_OPTION) {
                        try {
                            if (ImageIO.write((BufferedImage) getFrameBuffer().getOutputBuffer(), 
                                    "png", chooser.getSelectedFile())) {
                                logger.all("saved to {0}", chooser.getSelectedFile());
                            }
                        }
                        catch (Exception e) {
                            logger.warning(e);
                        }
                    }
                    break;

                // Digits 1 to 9 select avatar actions 0 to 8 through getKeyChar() - '1'; for
                // example '3' gives index 2. Nothing happens while the avatar is busy or while any
                // modifier is held.
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    if (worldUser != null) {
                        if (!worldUser.isBusy() && keyEvent.getModifiers() == 0) {
                            AvatarInfo.Action action = worldUser.avatarInfo
                            .getAction(keyEvent.getKeyChar() - '1');
                            if(action != null) {
                                // The action is played locally first and then sent as OneActed,
                                // which is why oneActed ignores messages about the own user.
                                worldUser.playSequence(new PlaySequence(user3d, 
                                        user3d.avatarInfo.animations.get(action.animation), 
                                        true, action.repeats));
                                desktop.getConnector().sendMessage(new Act.OneActed(user, action.name));
                            }
                        }
                    }
                    break;
                
                case 'm':
                case 'M':
                    // After unmuting, the ambient sound restarts only when it is enabled in the
                    // configuration, because setMute drops it when muting.
                    setMute(! KConfig.mute);
                    if(! KConfig.mute && KConfig.playAmbientSound) {
                        playAmbientSound();
                    }
                    desktop.showMessage(resources.getString(KConfig.mute ? "MUTE_ON" : "MUTE_OFF"), 
                            KConfig.showMessagePeriod);
                    break;

                case 'r':
                case 'R':
                    if(! KConfig.DEBUG) {
                        return;
                    }
                    
                    logger.all("playing random");
                    if (worldUser.isBusy()) {
                        break;
                    }
                    user3d.playRandomSequence();
                    break;

                case 't':
                case 'T':
                    if(! KConfig.DEBUG) {
                        return;
                    }
                    
                    // The input is split on single spaces: "a b" teleports to region a, node b and
                    // no entry, while "a b c" adds entry c. Fewer than two words throws inside the
                    // try, and only the stack trace is printed.
                    String s = JOptionPane.showInternalInputDialog(
                            desktop, "teleport <region> <node> [node entry]");
                    if (s == null) {
                        break;
                    }
                    try {
                        String[] parts = s.split(" ");
                        String region = parts[0];
                        String node = parts[1];
                        String entry = parts.length > 2 ? parts[2] : null;
                        desktop.showMessage("teleporting to " + region + ":" + node + ":" + entry, 3000);
                        // The current user position is sent together with the target.
                        desktop.getConnector().getSession().teleport(region, node, entry, 
                                world.getUserPosition());
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;

                case 'f':
                case 'F':
                    if(! KConfig.DEBUG) {
                        return;
                    }
                    
                    Config.texelFilter = !Config.texelFilter;
                    desktop.showMessage("texelFilter " + (Config.texelFilter ? "ON" : "OFF"), 
                            KConfig.showMessagePeriod);
                    break;

                case 'q':
                    if(! KConfig.DEBUG) {
                        return;
                    }
                    
                    // Each 'q' divides the value by 1.1, so 0.5 becomes about 0.4545; a result at
                    // or below zero is reset to 0.00001. 'Q' multiplies by 1.1 and caps the value
                    // at 1.0.
                    KConfig.cameraMoveTightness /= 1.1f;
                    if (KConfig.cameraMoveTightness <= 0) {
                        KConfig.cameraMoveTightness = 0.00001f;
                    }
                    desktop.showMessage("cameraMoveTightness: " + KConfig.cameraMoveTightness, 
                            KConfig.showMessagePeriod);
                    break;

                case 'e':
                    if(! KConfig.DEBUG) {
                        return;
                    }
                    
                    // Same scheme for the camera target tightness: 'e' divides by 1.1 with the
                    // 0.00001 floor, and 'E' multiplies by 1.1 with the 1.0 cap.
                    KConfig.cameraTargetTightness /= 1.1f;
                    if (KConfig.cameraTargetTightness <= 0) {
                        KConfig.cameraTargetTightness = 0.00001f;
                    }
                    desktop.showMessage("cameraTargetTightness: " + KConfig.cameraTargetTightness, 
                            KConfig.showMessagePeriod);
                    break;

                case 'w':
                case 'W':
                    if(! KConfig.DEBUG) {
                        return;
                    }
                    
                    drawWireFrame = !drawWireFrame;
                    break;

                case 'y':
                    if(! KConfig.DEBUG) {
                        return;
                    }
                    
                    // 'y' divides the walk-speed ratio by 1.1 with a 0.00001 floor; 'Y' multiplies
                    // it by 1.1.
                    KConfig.walkSpeedBodyHeightRatio /= 1.1f;
                    if (KConfig.walkSpeedBodyHeightRatio <= 0){
                        KConfig.walkSpeedBodyHeightRatio = 0.00001f;
                    }
                    desktop.showMessage("walk speed: " + KConfig.walkSpeedBodyHeightRatio, 
                            KConfig.showMessagePeriod);
                    break;

                case 'u':
                    if(! KConfig.DEBUG) {
                        return;
                    }
                    
                    // 'u' and 'U' scale gravity down or up by a factor of 1.1 per press.
                    KConfig.gravity /= 1.1f;
                    desktop.showMessage("gravity: " + KConfig.gravity, 
                            KConfig.showMessagePeriod);
                    break;

                case 'k':
                    if(! KConfig.DEBUG) {
                        return;
                    }
                    
                    // 'k' and 'K' scale safetyHeightRatio by 1.1, using double arithmetic.
                    KConfig.safetyHeightRatio /= 1.1;
                    desktop.showMessage("safetyHeightRatio: " + KConfig.safetyHeightRatio, 
                            KConfig.showMessagePeriod);
                    break;

                case 'Y':
                    if(! KConfig.DEBUG) {
                        return;
                    }
                    
                    KConfig.walkSpeedBodyHeightRatio *= 1.1f;
                    desktop.showMessage("walk speed: " + KConfig.walkSpeedBodyHeightRatio, 
                            KConfig.showMessagePeriod);
                    break;

                case 'U':
                    if(! KConfig.DEBUG) {
                        return;
                    }
                    
                    KConfig.gravity *= 1.1f;
                    desktop.showMessage("gravity: " + KConfig.gravity, 
                            KConfig.showMessagePeriod);
                    break;

                case 'K':
                    if(! KConfig.DEBUG) {
                        return;
                    }
                    
                    KConfig.safetyHeightRatio *= 1.1;
                    desktop.showMessage("safetyHeightRatio: " + KConfig.safetyHeightRatio, 
                            KConfig.showMessagePeriod);
                    break;

                case 'Q':
                    if(! KConfig.DEBUG) {
                        return;
                    }
                    
                    KConfig.cameraMoveTightness *= 1.1f;
                    if (KConfig.cameraMoveTightness > 1.0f) {
                        KConfig.cameraMoveTightness = 1.0f;
                    }
                    desktop.showMessage("cameraMoveTightness: " + KConfig.cameraMoveTightness, 
                            KConfig.showMessagePeriod);
                    break;

                case 'E':
                    if(! KConfig.DEBUG) {
                        return;
                    }
                    
                    KConfig.cameraTargetTightness *= 1.1f;
                    if (KConfig.cameraTargetTightness > 1.0f) {
                        KConfig.cameraTargetTightness = 1.0f;
                    }
                    desktop.showMessage(
                            "cameraTargetTightness: " + KConfig.cameraTargetTightness, 
                            KConfig.showMessagePeriod);
                    break;

                default:
                    break;
                }
            }
        });
    }

    /**
     * Reacts to the render states set by RenderPanel by updating the progress and pause messages
     * and the running state of the world; a state not listed here throws AssertionError.
     */
    @Override
    protected void stateSet(State state, String error) {
        switch (state) {
        case DOWNLOADING:
            desktop.showProgress(resources.getString("DOWNLOADING_MESSAGE"));
            break;

        case LOADING:
            desktop.showProgress(resources.getString("LOADING_MESSAGE"));
            break;

        // Resuming also counts as activity, so a user marked away during a pause is reported back
        // as present.
        case RUNNING:
            desktop.hideProgress();
            desktop.hideMessage(resources.getString("PAUSED_MESSAGE"));
            clearAwayStatus();
            if (world != null) {
                world.start();
            }
            break;

        case FAILED:
            String errMessage = MessageFormat.format(
                    resources.getString("ERROR_PATTERN"), error);
            desktop.showMessage(errMessage);
            break;

        case NO_WORLD:
            // Drops the own avatar and removes the mouse handler added in worldLoaded, then
            // requests a garbage collection now that the world is gone.
            user3d = null;
            mouse.reset();
            removeMouseListener(mouse);
            removeMouseMotionListener(mouse);
            removeMouseWheelListener(mouse);
            System.gc();
            break;

        case PAUSED:
            world.pause();
            // pausedTime is used by the paused-away check in timeForNewFrame.
            pausedTime = System.currentTimeMillis();
            break;

        case LOST_FOCUS:
            // The world keeps running when noPause is set or when the desktop shows a popup, so
            // opening a popup does not pause the scene.
            if (! KConfig.noPause && ! desktop.isPopupShowing()) {
                world.pause();
                pausedTime = System.currentTimeMillis();
                desktop.showMessage(resources.getString("PAUSED_MESSAGE"));
            }
            break;

        default:
            throw new AssertionError("state: " + state);
        }
    }

    /**
     * Runs after each frame: every user's speech balloons go to the shared Placer, which lays them
     * out around the screen centre, and only the balloons it placed are drawn.
     */
    @Override
    protected void worldRendered(Graphics2D g, int width, int height, float resolution) {
        mouse.update();

        // Resizing and clearing on every frame keeps the layout matched to the current buffer size
        // and drops the previous frame's balloons.
        placer.resize(width, height);
        placer.clear();

        for (User3D user3d : world.getUsers()) {
            user3d.prepareBalloons(placer, getFrameBuffer(), resolution);
        }

        placer.run(new Point(width / 2, height / 2));

        for (Balloons b : placer.getPlacedBalloons()) {
            b.draw(g);
        }
    }

    @Override
    protected void worldUpdated() {}

    /**
     * Runs once a node's world has loaded, and relies on the node and entryName that userEntered
     * or changeNode set before the load.
     */
    @Override
    protected void worldLoaded(WorldInfo worldInfo) {
        // The entry is resolved first, so a missing entry name falls back to main.
        WorldInfo.Entry entry = getWorldEntry(entryName);
        user3d = desktop.getAvatarBank().getUser3D(user);
        user3d.playSound = true;
        // Every other node user is added before the own avatar is placed.
        showUsers();

        world.placeUser(user3d, entry.location, entry.direction);

        // The own avatar is skipped; every other avatar has its visibility set once all avatars
        // exist.
        for (User3D user3d : world.getUsers()) {
            if (this.user3d.equals(user3d)) {
                continue;
            }
            user3d.setVisibility();
        }

        addMouseListener(mouse);
        addMouseMotionListener(mouse);
        addMouseWheelListener(mouse);

        // From here on, the world reports the user's own movements to userMoved.
        world.addMoveListener(this);
        world.start();

        if(KConfig.playAmbientSound) {
            playAmbientSound();
        }

        // Posts the arrival and sets userAppeared, which allows userMoved to start sending
        // movement.
        userAppeared();
    }

    /**
     * Looks up the display text under the key "SAMPLING_" followed by the sampling value, and
     * formats it into SET_SAMPLING_PATTERN.
     */
    private void samplingChanged(KConfig.Sampling sampling) {
        String samplingString = resources.getString("SAMPLING_" + sampling);
        String message = MessageFormat.format(resources
                .getString("SET_SAMPLING_PATTERN"), samplingString);
        desktop.showMessage(message, KConfig.showMessagePeriod);
    }

    /**
     * Adds avatars for all node users except the own user, whom worldLoaded places separately.
     */
    private void showUsers() {
        for (User user : node.getUsers()) {
            if (this.user.equals(user)) {
                continue;
            }

            showUser(user);
        }
    }

    /**
     * Gets the avatar bank's User3D for a node user and adds it to the world with the user's
     * stored 3D info. Without a world it does nothing; oneMoved then keeps that stored info up to
     * date.
     */
    private void showUser(User user) {
        if (world == null) {
            return;
        }

        User3D user3d = desktop.getAvatarBank().getUser3D(user);
        world.addUser(user3d);

        user3d.setInfo3D(user.getInfo3D());
        user3d.setVisibility(DONT_SET_VISIBILITY);
        user3d.startLoD();

        // A user who already holds a seized point is put straight at that point's location and
        // direction, in its looping animation, instead of walking there as in oneSeizedPoint. With
        // several points, only the first one the set yields is used.
        Set<String> seizedPoints = user.getSeizedPoints();
        if(! seizedPoints.isEmpty()) {
            WorldInfo.Seizable seizable = worldInfo.seizables.get(seizedPoints.iterator().next());
            user3d.setLocation(seizable.location);
            user3d.setDirection(seizable.direction);
            
            AvatarInfo.Animation seizeAnimation = user3d.avatarInfo.animations.get(seizable.animation);
            user3d.animateTo(seizeAnimation.name, seizeAnimation.loopStartIndex);
            user3d.playSequence(new PlaySequence(user3d, seizeAnimation, false, -1));
        }
    }

    /**
     * Disposes the world and hides the panel; logout takes this same path.
     */
    public void connectionClosed() {
        super.disposeWorld();
        super.setVisible(false);
    }

    /**
     * Stores the logged-in user and root; no world is loaded until userEntered arrives.
     */
    public void login(Login login) {
        this.user = login.user;
        this.root = login.root;
    }

    public void logout(Logout logout) {
        connectionClosed();
    }

    /**
     * Only PAUSED and LOST_FOCUS restart rendering when the window is activated; the other states
     * are left unchanged.
     */
    public void windowActivated() {
        switch (getState()) {
        case DOWNLOADING:
        case LOADING:
        case FAILED:
        case NO_WORLD:
        case RUNNING:
            break;

        case PAUSED:
        case LOST_FOCUS:
            start();
            break;

        default:
            throw new AssertionError("state: " + getState());
        }
    }


    /**
     * Deactivation stops a RUNNING or LOST_FOCUS world unless noPause is set; states without a
     * running world are left alone.
     */
    public void windowDeactivated() {
        switch (getState()) {
        case DOWNLOADING:
        case LOADING:
        case FAILED:
        case NO_WORLD:
        case PAUSED:
            break;

        case RUNNING:
        case LOST_FOCUS:
            if (! KConfig.noPause) {
                stop();
            }
            break;

        default:
            throw new AssertionError("state: " + getState());
        }
    }

    /**
     * For example, region "a" and node "b" give "/3d/regions/a/b". userEntered and changeNode
     * both pass the node's resource name.
     */
    private String getBaseDir(String regionName, String nodeName) {
        return KConfig.REGIONS_BASE_DIR + "/" + regionName + "/" + nodeName;
    }

    /**
     * Runs the action boxes and updates the away status of the user.
     * Returns whether a new frame should be rendered.
     */
    @Override
    public boolean timeForNewFrame(KargaWorld _world, long frameNo, float seconds) {
        // Whether to render is decided by RenderPanel; everything below runs on every call,
        // whatever that result is.
        boolean result = super.timeForNewFrame(world, frameNo, 0);

        // Every action box acts on each call.
        for(ActionBox actionBox : world.getActionBoxes()) {
            actionBox.act(desktop, world);
        }

        if(KConfig.awayEnabled) {
            // Away detection runs only while the own avatar is not away yet, so each transition
            // into away is sent once; clearAwayStatus handles the way back.
            if(! user3d.isAway()) {
                long now = System.currentTimeMillis();
                boolean away = false;

                // While paused, time counts from pausedTime, with a separate limit when the avatar
                // panel is showing; otherwise it counts from lastActivityTime. For example, with
                // inactivityAwayPeriod at 300000 and the last activity 301000 ms ago, the user
                // becomes away.
                if (getState() == State.PAUSED) {
                    long passedTime = now - pausedTime;
                    if (desktop.isAvatarPanelShowing()) {
                        away = (passedTime > KConfig.avatarPanelAwayPeriod);
                    }
                    else {
                        away = (passedTime > KConfig.pausedAwayPeriod);
                    }
                }
                else if((now - lastActivityTime) > KConfig.inactivityAwayPeriod) {
                    away = true;
                }

                if(away) {
                    user3d.setAway(true);
                    desktop.getConnector().sendMessage(new OneChangedAwayStatus(user, true));
                }
            }
        }

        return result;
    }

    // // //
    // // Move listener methods
    // //

    /**
     * Called when the server makes the user enter a node.
     */
    public void userEntered(Move.UserEntered userEntered) {
        // Shows the panel and records the entry node and its region; resetting entryName makes
        // worldLoaded place the user at the main entry.
        super.setVisible(true);
        node = userEntered.entryNode;
        region = node.getRegion();
        entryName = MAIN_ENTRY_NAME;
        // Loads from the getBaseDir path with the node version and the desktop's sound bank;
        // RenderPanel calls worldLoaded once the load finishes.
        super.loadWorld(getBaseDir(region.getName(), node.getResourceName()), 
                node.getVersion(), desktop.getSoundBank());
    }

    /**
     * Called when the user changes node; loads the world of the new node.
     */
    public void userChangedNode(Move.UserChangedNode userChangedNode) {
        changeNode(userChangedNode.to, userChangedNode.entryName);
    }

    /**
     * A teleport inside the same node keeps the world: the own avatar plays the in-node tube and
     * is then removed and placed again at the target entry. A teleport to another node goes
     * through changeNode.
     */
    public void userTeleported(final Move.UserTeleported userTeleported) {
        super.setVisible(true);
        if(userTeleported.sameNode) {
            world.cameraman.setView(Cameraman.View.THIRD_PERSON_BACK);
            // Movement sending is suspended until the avatar is placed again and userAppeared
            // runs.
            userAppeared = false;
            user3d.resetMovePack();
            user3d.doTubeAction(User3D.TubeAction.TELEPORT_IN_NODE, null, new User3D.TubeListener() {
                public void tubeDone(User3D u3d, User3D.TubeAction action, Object tubeData) {
                    // Places the avatar again only when the finished tube belongs to the own
                    // avatar and is the in-node teleport.
                    if(u3d == user3d && action == User3D.TubeAction.TELEPORT_IN_NODE) {
                        world.removeUser(user3d.user.name);
                        WorldInfo.Entry entry = getWorldEntry(userTeleported.entryName);
                        world.placeUser(user3d, entry.location, entry.direction);
                        userAppeared();
                    }
                }
            });
        }
        else {
            changeNode(userTeleported.to, userTeleported.entryName);
        }
    }

    /**
     * A null name gives the main entry. A name missing from the loaded WorldInfo logs a warning
     * and also gives main; for example "door2", if absent, yields the main entry.
     */
    private WorldInfo.Entry getWorldEntry(String entryName) {
        if (entryName == null) {
            return worldInfo.entries.get(MAIN_ENTRY_NAME);
        }
        
        if (worldInfo.entries.containsKey(entryName)) {
            return worldInfo.entries.get(entryName);            
        }
        
        logger.warning("node entry {0} not found, using default: {1}", 
                entryName, MAIN_ENTRY_NAME);
        return worldInfo.entries.get(MAIN_ENTRY_NAME);
    }

    /**
     * Posts the user's feet location and direction as UserAppeared and enables movement sending.
     */
    private void userAppeared() {
        Move.UserAppeared userAppeared = new Move.UserAppeared(user.name, 
                world.getUserLocationFeet(), world.getUserDirection());
        desktop.getPostMan().postUserAppeared(userAppeared);
        this.userAppeared = true;
    }

    /**
     * The fields are set before loading because worldLoaded reads entryName. The old world is
     * disposed first, and userAppeared stays false until the new placement is done.
     */
    private void changeNode(Node newNode, String entryName) {
        node = newNode;
        region = newNode.getRegion();
        this.entryName = entryName;
        userAppeared = false;

        super.disposeWorld();
        super.loadWorld(getBaseDir(region.getName(), node.getResourceName()), 
                node.getVersion(), desktop.getSoundBank());
    }

    public void userAppeared(Move.UserAppeared userAppeared) {}

    public void userMoved(Move.UserChangedNode userMoved) {}

    public void oneEntered(Move.OneEntered oneEntered) {
        // A user entering this node gets an avatar at once, provided a world is loaded.
        showUser(oneEntered.user);
    }

    public void oneExiting(Move.OneExited oneExited) {
        // A visible user leaves with the DISAPPEAR tube effect and an invisible one is removed at
        // once; the own user always counts as visible.
        if(canUserSee(oneExited.userName)) {
            User3D user3d = world.getUser(oneExited.userName);
            user3d.doTubeAction(User3D.TubeAction.DISAPPEAR, null, null);            
        }
        else {
            world.removeUser(oneExited.userName);
        }
    }

    public void oneExited(Move.OneExited oneExited) {}

    public void oneAppeared(Move.OneAppeared oneAppeared) {
        if (world == null) {
            return;
        }

        // Visibility is not set during the lookup, because setVisibilityWithTube runs right after
        // with the new 3D info.
        User3D user3d = getUserFromWorld(oneAppeared.userName, false);
        user3d.setInfo3D(oneAppeared.info3d);
        user3d.setVisibilityWithTube();
        user3d.startLoD();
    }

    public void oneChangedNode(Move.OneChangedNode oneChangedNode) {
        oneChangedLocation(oneChangedNode.user, oneChangedNode.from, oneChangedNode.to, 
                oneChangedNode.userPosition, CHANGED_LOCATION_REGULAR);
    }

    public void oneTeleported(Move.OneTeleported oneTeleported) {
        // Handled like a node change, but flagged as a teleport.
        oneChangedLocation(oneTeleported.user, oneTeleported.from, oneTeleported.to,
                oneTeleported.userPosition, CHANGED_LOCATION_TELEPORT);
    }

    /**
     * Another user leaving or entering this node. When leaving, a visible user walks forward to
     * the given position and then disappears, and an invisible one is removed. When entering,
     * showUser adds the avatar. A move between two other nodes trips the assert only when
     * assertions are enabled.
     */
    private void oneChangedLocation(final User user, Locater.Node from,
            Locater.Node to, final Util3D.Position position, final boolean teleport) {
        if (world == null) {
            return;
        }

        if (node.isSameNode(from)) {
            if(user.isVisibleTo(this.user.name)) {
                final User3D user3d = world.getUser(user.name);
                user3d.move(Arrays.asList(new Move.Movement[]{
                        new Move.Walk(position.location, position.direction, Util3D.Step.FORWARD, Util3D.Medium.GROUND)}));
                user3d.doTubeAction(User3D.TubeAction.DISAPPEAR, null, new User3D.TubeListener() {
                    public void tubeDone(User3D u3d, User3D.TubeAction action, Object tubeData) {
                        if (teleport && user3d == u3d && action == User3D.TubeAction.DISAPPEAR) {
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    
                                }
                            });
                        }
                    }
                });
            }
            else {
                world.removeUser(user.name);
            }
        }
        else if (node.isSameNode(to)) {
            showUser(user);
        }
        else {
            assert false : "from: " + from + ", to: " + to;
        }
    }

    /**
     * With a world, the moves are played on the avatar. Without one, only the last location and
     * direction are stored on the node user, so showUser places the avatar there once a world
     * loads.
     */
    public void oneMoved(Move.OneMoved oneMoved) {
        if (world != null) {
            User3D user3d = getUserFromWorld(oneMoved.userName, true);
            user3d.move(oneMoved.moves);            
        }
        else {
            User user = node.getUser(oneMoved.userName);
            user.getInfo3D().setLocation(oneMoved.getLastLocation());
            user.getInfo3D().setDirection(oneMoved.getLastDirection());
        }
    }

    public void oneSaid(Act.OneSaid oneSaid) {
        // Messages about the own user are skipped; the own speech is shown through userSaid.
        if (world == null || oneSaid.userName.equals(user.name)) {
            return;
        }

        User3D user3d = getUserFromWorld(oneSaid.userName, true);
        user3d.talk(oneSaid);
    }

    public void oneActed(Act.OneActed oneActed) {
        // The own user's actions are skipped because the digit keys already played them locally.
        if (world == null || oneActed.userName.equals(user.name)) {
            return;
        }

        User3D user3d = getUserFromWorld(oneActed.userName, true);
        // The action name is looked up among the avatar's actions, and its animation is played
        // with the action's repeat count.
        AvatarInfo.Action action = user3d.avatarInfo.actions.get(oneActed.action);
        user3d.playSequence(new PlaySequence(user3d, user3d.avatarInfo.animations.get(action.animation), 
                true, action.repeats));
    }
    
    public void someStopped(Act.SomeStopped someStopped) {}

    public void someStarted(Act.SomeStarted someStarted) {
        logger.fine("processing some started {0}", someStarted);
        // Only GAME actions get a visual start here; other action types are ignored.
        switch (someStarted.action.type) {
        case GAME:
            someStartedGame(someStarted.userNames);
            break;

        default:
            break;
        }
    }

    public void someDid(Act.SomeDid someDid) {
        logger.fine("processing some did {0}", someDid);
        User3D user3d;
        AvatarInfo.Animation animation, animation1, animation2;

        PlaySequence playSequence = null;

        // Sound and camera animation apply only when the own user takes part.
        boolean containsSelfUser = someDid.userNames.contains(user.name);

        Iterator<String> userNames = someDid.userNames.iterator();
        switch (someDid.userNames.size()) {
        // No users, or more than two, throws AssertionError; only solo and pair actions are
        // played.
        case 0:
            throw new AssertionError("someDid users is empty");

        case 1:
            // For a single user, the animation named after the action is used, or jump if the
            // avatar lacks it.
            user3d = getUserFromWorld(userNames.next(), true);

            animation = getAnimationFor(user3d, someDid.action.name);
            playSequence = new PlaySequence(user3d, animation, true);
            break;

        case 2:
            User3D user3d1 = getUserFromWorld(userNames.next(), true);
            User3D user3d2 = getUserFromWorld(userNames.next(), true);

            // UNISEX uses the action name for both avatars. SEXUAL appends the partner's sex: for
            // action "hug" and a partner whose sex prints as FEMALE, the lookup is "hug-female".
            switch (someDid.action.animation) {
            case UNISEX:
                animation1 = getAnimationFor(user3d1, someDid.action.name);
                animation2 = getAnimationFor(user3d2, someDid.action.name);
                break;

            case SEXUAL:
                animation1 = getAnimationFor(user3d1, someDid.action.name + 
                        animationSuffixForSex(user3d2.user.sex));
                animation2 = getAnimationFor(user3d2, someDid.action.name + 
                        animationSuffixForSex((user3d1.user.sex)));
                break;

            default:
                throw new AssertionError("someDid.action.animation" + someDid.action.animation);
            }

            PlaySequence.Sound sound1 = null;
            // The first avatar's sound for this action, if any, plays only when the own user is
            // one of the pair.
            if(containsSelfUser) {
                AvatarInfo.Sound soundInfo = user3d1.avatarInfo.sounds.get(someDid.action.name);
                if(soundInfo != null) {
                    sound1 = new PlaySequence.Sound(soundInfo.sound, true, false);
                }
            }

            // Differing repeat counts are only logged; the first animation's count is used for the
            // pair.
            if(animation1.repeats != animation2.repeats) {
                logger.warning("animation repeats differ for {0}, {1}", 
                        animation1.repeats, animation2.repeats);
            }

            playSequence = new PlaySequence(user3d1, user3d2, animation1, animation2, 
                    sound1, null, animation1.repeats);
            break;
            
        default:
            throw new AssertionError("some did users size: " + someDid.userNames.size());
        }

        if (playSequence != null) {
            // The same sequence object is passed to the avatar of every participant.
            for (String userName : someDid.userNames) {
                world.getUser(userName).playSequence(playSequence);
            }
            
            if(containsSelfUser) {
                // The camera animates for the sequence's length in seconds.
                world.cameraman.animate(playSequence.lengthInSeconds);
            }
        }
    }

    public void actionEnded(Act.ActionEnded actionEnded) {}

    public void userStartedAction(Act.UserStartedAction userStarted) {}

    public void userStartedGame(Act.UserStartedGame userStartedGame) {
        // Builds the player set from the partners plus the own name; a single partner gives the
        // two players that someStartedGame requires.
        someStartedGame(new Util.SafeSet<String>(userStartedGame.partners, 
                new String[] { user.name }));
    }

    public void userStopped(Act.UserStopped userStopped) {}

    public void userSaid(Act.OneSaid oneSaid) {
        // The own speech is shown on the own avatar.
        user3d.talk(oneSaid);
    }

    public void turnCompleted(Game.TurnCompleted turnCompleted) {}

    /**
     * The winner plays "huh" with 3 and then "dance" with 2, with the game_won sound only when the
     * winner is the own avatar. Every other user of the game plays "clap" with 10 and then
     * "respect" with 2.
     */
    public void gameCompleted(Game.GameCompleted gameCompleted) {
        User3D winner = getUserFromWorld(gameCompleted.winner, true);

        PlaySequence.Sound sound = (winner != user3d ? null : 
            new PlaySequence.Sound("game_won", true, false));

        List<PlaySequence.Segment> winSequence = Arrays.asList(
                new PlaySequence.Segment[] {
                new PlaySequence.Animate(winner.avatarInfo.animations.get("huh"), 3, sound), 
                new PlaySequence.Animate(winner.avatarInfo.animations.get("dance"), 2, null)});
        winner.playSequence(new PlaySequence(winner, winSequence, true));

        // The game action is looked up on the winner's user by game id, and its user list supplies
        // the partners.
        KAction game = winner.user.getAction(gameCompleted.gameId);
        for (User partner : game.getUsers()) {
            if (partner.isSameUser(gameCompleted.winner)) {
                continue;
            }

            User3D partner3d = getUserFromWorld(partner.name, true);
            List<PlaySequence.Segment> looseSequence = Arrays.asList(
                    new PlaySequence.Segment[] {
                    new PlaySequence.Animate(partner3d.avatarInfo.animations.get("clap"), 10),
                    new PlaySequence.Animate(partner3d.avatarInfo.animations.get("respect"), 2)});
            partner3d.playSequence(new PlaySequence(partner3d, looseSequence, false));
        }
    }

    public void userDidSomething() {
        // Resets the inactivity timer and clears the away status.
        clearAwayStatus();
    }

    public void oneChangedAwayStatus(OneChangedAwayStatus oneChangedAwayStatus) {
        // Mirrors another user's away flag on their avatar; the message is ignored when no world
        // is loaded.
        if(world == null) {
            return;
        }

        getUserFromWorld(oneChangedAwayStatus.userName, true).setAway(oneChangedAwayStatus.away);
    }

    /**
     * Only two-player games are staged: both avatars play "respect" in one shared sequence at
     * oneMeter * gameDistance world units apart. For example, oneMeter 10 and gameDistance 2 give
     * 20.
     */
    private void someStartedGame(Set<String> players) {
        if (players.size() != 2) {
            return;
        }

        final float distance = KConfig.oneMeter * KConfig.gameDistance;

        Iterator<String> userNames = players.iterator();
        User3D user3d1 = getUserFromWorld(userNames.next(), true);
        User3D user3d2 = getUserFromWorld(userNames.next(), true);

        AvatarInfo.Animation animation1 = getAnimationFor(user3d1, "respect");
        AvatarInfo.Animation animation2 = getAnimationFor(user3d2, "respect");

        PlaySequence playSequence = new PlaySequence(user3d1, user3d2, animation1, animation2,
                distance, null, null, 1);
        user3d1.playSequence(playSequence);
        user3d2.playSequence(playSequence);

        // When the own user plays, the camera switches to the custom third-person view at an angle
        // of +π/2 or -π/2, each with equal chance, and at the initial distance.
        if (players.contains(user.name)) {
            world.cameraman.setView(Cameraman.View.THIRD_PERSON_CUSTOM);

            final float angle = (float) (Math.random() < 0.5d ? 
                    Math.PI / 2 : -1 * Math.PI / 2);
            world.cameraman.setCameraAngle(angle);

            world.cameraman.setCameraDistance(KConfig.initialCameraDistance);
        }
    }

    /**
     * Returns the named animation, or the jump animation if the avatar lacks it; the
     * missing-animation message is shown only for the own user's avatar.
     */
    private AvatarInfo.Animation getAnimationFor(User3D user3d, String animationName) {
        AvatarInfo.Animation animation;
        if (user3d.avatarInfo.animations.containsKey(animationName)) {
            animation = user3d.avatarInfo.animations.get(animationName);
        }
        else {
            animation = user3d.avatarInfo.animations.get("jump");
            if (user3d.isSameUser(user)) {
                desktop.showMessage(MessageFormat.format(resources
                        .getString("COULDNT_FIND_ANIMATION_PATTERN"),
                        animationName), KConfig.showMessagePeriod);
            }
        }
        return animation;
    }

    private String animationSuffixForSex(User.Sex sex) {
        // Returns "-" plus the sex in lower case; the English locale keeps the result independent
        // of the default locale.
        return "-" + sex.toString().toLowerCase(Locale.ENGLISH);
    }

    public void oneChangedApperance(Look.OneChangedApperance oneChangedApperance) {
        // Appearance changes run through the CHANGE_APPERANCE tube, with the message passed as the
        // tube data.
        if(world == null) return;

        User3D user3d = getUserFromWorld(oneChangedApperance.userName, true);
        user3d.doTubeAction(User3D.TubeAction.CHANGE_APPERANCE, oneChangedApperance, null);
    }

    /**
     * Called by the world with the own movements. They are dropped until the user has appeared;
     * after that they are sent as OneMoved and the mouse rechecks its selection distance.
     */
    public void userMoved(List<Move.Movement> moves) {
        if (!userAppeared) {
            return;
        }

        Move.OneMoved oneMoved = new Move.OneMoved(user, moves);
        desktop.getConnector().sendMessage(oneMoved);
        
        mouse.doDistanceCheckForSelection();
    }

    public void oneChangedVisibility(Visibility.OneChangedVisibility oneChangedVisibility) {
        if(world == null) {
            return;
        }

        // Looks up the avatar without setting visibility, then applies the change with the tube
        // effect.
        User3D user3d = getUserFromWorld(oneChangedVisibility.userName, DONT_SET_VISIBILITY);
        user3d.setVisibilityWithTube();
    }

    public void userChangedVisibility(boolean visible) {
        user3d.doTubeAction(null, null, null);
    }

    /**
     * When the own visibility lists change, every avatar rechecks its visibility with the tube
     * effect.
     */
    public void userChangedVisibilityList(Set<String> visibleList, Set<String> invisibleList) {
        for(User3D user3d : world.getUsers()) {
            user3d.setVisibilityWithTube();
        }
    }

    public void oneChangingVisibilityList(Visibility.OneChangedVisibilityList oneChangedVisibilityList) {
    }

    /**
     * A change in another user's lists can affect what this user sees, so every avatar rechecks
     * its visibility.
     */
    public void oneChangedVisibilityList(Visibility.OneChangedVisibilityList oneChangedVisibilityList) {
        if(world == null) {
            return;
        }

        for(User3D user3d : world.getUsers()) {
            user3d.setVisibilityWithTube();
        }
    }
    
    /**
     * The avatar walks forward to the seizable point's location and direction, then plays the
     * point's animation with -1 as its count.
     */
    public void oneSeizedPoint(Seize.OneSeizedPoint oneSeizedPoint) {
        User3D user3d = getUserFromWorld(oneSeizedPoint.userName, true);
        WorldInfo.Seizable seizable = worldInfo.seizables.get(oneSeizedPoint.pointName);
        Util3D.Position gotoPosition = new Util3D.Position(seizable.location, seizable.direction);
        user3d.playSequence(new PlaySequence(user3d, Arrays.asList(new PlaySequence.Segment[] {
                new PlaySequence.Movement(gotoPosition, Util3D.Step.FORWARD),
                new PlaySequence.Animate(user3d.avatarInfo.animations.get(seizable.animation), -1)
            }), false));
    }
    
    /**
     * A release runs in the opposite order: the release animation plays first, then the avatar
     * walks to the release position.
     */
    public void oneReleasedPoint(Seize.OneReleasedPoint oneReleasedPoint) {
        User3D user3d = getUserFromWorld(oneReleasedPoint.userName, true);
        WorldInfo.Seizable seizable = worldInfo.seizables.get(oneReleasedPoint.pointName);
        user3d.playSequence(new PlaySequence(user3d, Arrays.asList(new PlaySequence.Segment[] {
                new PlaySequence.Animate(user3d.avatarInfo.animations.get(seizable.release.animation)),
                new PlaySequence.Movement(new Util3D.Position(seizable.release.location, seizable.release.direction), Util3D.Step.FORWARD)
            }), false));
    }
    
    /**
     * Passes the new sampling and screen size to the renderer.
     */
    public void videoSettingsChanged(KConfig.Video settings) {
        setSampling(settings.sampling);
        setScreenSize(settings.screenSize);
    }
    
    /**
     * Mute is changed only when it differs. The ambient sound is then started, which does nothing
     * if it already runs, or disposed and dropped.
     */
    public void audioSettingsChanged(KConfig.Audio settings) {
        if(KConfig.mute != settings.mute) {
            setMute(settings.mute);
        }
        
        if(settings.playAmbientSound) {
            playAmbientSound();
        }
        else if(ambientSound != null) {
            ambientSound.dispose();
            ambientSound = null;
        }
        
        // A gain change updates the shared SoundBank gain and tells the world's sound bank to
        // apply it.
        if(KConfig.overAllGain != settings.overAllGain) {
            SoundBank.overAllGain = settings.overAllGain;
            world.soundBank.soundSettingsChanged(false);
        }
    }
    
    public void balloonsSettingsChanged(KConfig.Balloons settings) {
        // Balloon images are rebuilt only when the font size multiplier or the show-names flag
        // differs from KConfig.
        if(KConfig.balloonsFontSizeMultiplier != settings.size || 
                KConfig.showUserNameOnBalloons != settings.showNames) {
            for(User3D user3d : world.getUsers()) {
                user3d.recreateBalloonImages();
            }
        }
    }
    
    public void settingsSaved() {}
    
    public void settingsLoaded() {}

    /**
     * Does nothing when the value is unchanged. Muting closes all sounds and forgets the ambient
     * sound, so playAmbientSound creates a new one later; unmuting restarts nothing here.
     */
    private void setMute(boolean mute) {
        if(mute == KConfig.mute) {
            return;
        }

        KConfig.mute = mute;
        if(mute) {
            world.soundBank.closeAll(false);
            ambientSound = null;
        }
    }

    /**
     * Skips when an ambient sound is already running. Otherwise it creates and loops the world's
     * ambient sound, but only if the loaded WorldInfo names one, and logs any failure.
     */
    private void playAmbientSound() {
        if(ambientSound != null && ambientSound.isRunning()) {
            return;
        }

        try {
            if(worldInfo.soundsInfo.ambientSound != null) {
                ambientSound = world.soundBank.createAmbientSound(worldInfo.soundsInfo.ambientSound);
                ambientSound.playLoop();
            }
        }
        catch (Exception e) {
            logger.warning("couldnt create ambient sound {0}", e);
        }
    }

    /**
     * The own user always counts as visible; any other user counts when the node's record of them
     * is visible to this user.
     */
    private boolean canUserSee(String userName) {
        if(user.isSameUser(userName)) {
            return true;
        }
        if(node.getUser(userName).isVisibleTo(user)) {
            return true;
        }
        return false;
    }

    /**
     * Scans the buffer for DEBUG, which toggles debug mode, or LIGHTS, which opens the lights
     * panel; on a match it clears the buffer and returns true. Otherwise it keeps the last 10
     * characters, so "ABCDEFGHIJK" becomes "BCDEFGHIJK", and returns false.
     */
    private boolean checkForWords() {
        if(typedWord.indexOf("DEBUG") != -1) {
            KConfig.DEBUG = !KConfig.DEBUG;
            desktop.showMessage("debug: " + (KConfig.DEBUG ? "ON" : "OFF"), KConfig.showMessagePeriod);
            typedWord = "";
            return true;
        }
        else if(typedWord.indexOf("LIGHTS") != -1) {
            desktop.showLightsPanel();
            typedWord = "";
            return true;
        }
        else if(typedWord.length() > 10) {
            typedWord = typedWord.substring(typedWord.length() - 10);
            return false;
        }
        else {
            return false;
        }
    }

    /**
     * Refreshes the inactivity timestamp on every call; only a change out of away is reported to
     * the server.
     */
    private void clearAwayStatus() {
        lastActivityTime = System.currentTimeMillis();
        if(user3d != null && user3d.isAway()) {
            user3d.setAway(false);
            desktop.getConnector().sendMessage(new OneChangedAwayStatus(user, false));
        }
    }
    
    /**
     * Returns the world's avatar for a name. If the world lacks it, the node's user is added
     * through showUser, a warning is logged, and the visibility tube runs only when setVisibility
     * is true and the user is visible to this user.
     */
    private User3D getUserFromWorld(String userName, boolean setVisibility) {
        try {
            return world.getUser(userName);
        } 
        catch (NoSuchElementException nse) {
            User user = node.getUser(userName);
            logger.warning("node has user {0} but world not, creating it", userName, new Exception());
            
            showUser(user);
            User3D user3d = world.getUser(userName);
            if(setVisibility && user.isVisibleTo(this.user)) {
                user3d.setVisibilityWithTube();
            }
            return user3d;
        }
    }
}
