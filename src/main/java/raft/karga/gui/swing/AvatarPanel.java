/*
 * A Swing panel for changing a user's avatar look. It shows a rotating 3D preview rendered with
 * jPCT, a column of variation groups, and the buttons of the chosen group. Picking a button
 * updates the preview at once and recomputes the cost of items the user does not own. Apply sends
 * the selection and expected purchases to the server session and then broadcasts the new look;
 * cancel puts the preview back to the look it had before. The panel works only after `populate` or
 * a login event has set `user` and `user3d`, because showing it calls `resetState`, which reads
 * `user3d`. The two constructors differ: the one taking a desktop adds apply/cancel buttons, key
 * bindings and connection listening, while the `AvatarBank` one gives a bare preview.
 */
package raft.karga.gui.swing;

import com.threed.jpct.Camera;
import com.threed.jpct.Config;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Interact2D;
import com.threed.jpct.Matrix;
import com.threed.jpct.Object3D;
import com.threed.jpct.Primitives;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import raft.karga.core.Info3D;
import raft.karga.core.Inventory;
import raft.karga.core.Logger;
import raft.karga.core.User;
import raft.karga.core.Util;
import raft.karga.core.Util3D;
import raft.karga.net.Login;
import raft.karga.net.Logout;
import raft.karga.net.Look;
import raft.karga.world.AvatarBank;
import raft.karga.world.AvatarInfo;
import raft.karga.world.KConfig;
import raft.karga.world.KargaWorld;
import raft.karga.world.User3D;

public class AvatarPanel extends Swing.ListenerAlphaPanel {

    private final Logger logger = Logger.getLogger();

    private static final int ICON_SIZE = 64;
    /**
     * 1000*60*60*24 = 86,400,000 ms; used to turn an expiry timestamp into whole remaining days.
     */
    private static final long MILLIS_IN_DAY = 1000L*60*60*24;
    /**
     * Alpha 0 means each frame is cleared to full transparency, so with an alpha framebuffer only
     * the avatar is opaque.
     */
    private static final Color BACKGROUND_COLOR = new Color(0,0,0,0);
    /**
     * Fallback thumbnail for a "none" option whose group has no none.png of its own.
     */
    private final Icon noneIcon =
            new ImageIcon(getClass().getResource("/images/none.png"));
    /**
     * Fallback thumbnail for texture, mesh and combined variations whose png is not found.
     */
    private final Icon unknownIcon =
            new ImageIcon(getClass().getResource("/images/unknown.png"));

    private final Desktop desktop;
    private final AvatarBank avatarBank;
    private final ResourceBundle resources =
            ResourceBundle.getBundle("raft.karga.gui.swing.res.RAvatarPanel",
                    KConfig.locale);

    /**
     * In desktop mode the avatar's texture is registered under this fixed name, so each populate
     * replaces the same texture-manager entry instead of adding a new one.
     */
    private static final String TEXTURE_NAME = "AvatarPanel/user3d/texture";

    private final TextureManager textureManager = TextureManager.getInstance();

    private final MiddlePanel middlePanel = new MiddlePanel();
    private final Swing.Panel eastPanel = new Swing.Panel();
    private final GroupsPanel groupsPanel = new GroupsPanel();
    private final Swing.Panel variationGroupPanel = new Swing.Panel();

    /**
     * Name of the group whose `VariationPanel` is shown; set by `showVariationGroup` and cleared
     * on `populate`.
     */
    private String selectedGroup = null;
    /**
     * One panel per variation group, hidden groups included, keyed by group name; hidden groups
     * get no group button, but their selection still counts in `getSelection`.
     */
    private final Map<String,VariationPanel> variationPanels=new Util.SafeMap<>();

    private final Swing.Button applyButton =
            new Swing.Button(resources.getString("applyButton"), Swing.BUTTON_COLOR);
    private final Swing.Button cancelButton =
            new Swing.Button(resources.getString("cancelButton"), Swing.BUTTON_COLOR);
    private final JPanel contentPane = new Swing.Panel();

    private User user; // player himself, friends, etc.
    private User3D user3d;
    private Texture texture; // default texture of user
    /**
     * Baseline look: the avatar's variations when the panel was populated or last shown, or after
     * a successful apply. Cancel and failed applies restore it, and `updateVariations` compares
     * against it.
     */
    private Set<Info3D.Variation> userVariations;
    private String baseDir;
    /**
     * True while the chosen selection differs from `userVariations`; apply does nothing
     * server-side while it is false.
     */
    private boolean variationsModified=false;
    /**
     * Sum of prices of selected items the inventory lacks; recomputed from zero on every selection
     * change.
     */
    private long totalCost=0;
    /**
     * Variations chosen in the buttons, rebuilt by `updateVariations`; it is null until that
     * method has run once.
     */
    private Set<Info3D.Variation> selectedVariations;
    /**
     * Buttons whose items would be bought by apply; a non-empty list triggers the purchase
     * confirmation.
     */
    private final List<VariationPanel.VariationButton> boughtItemsButtons= new ArrayList<>();
    /**
     * Maps an inventory item's key string to its button so that items reported by the server can
     * be traced back to buttons; `VariationButton` constructors fill it.
     */
    private final Map<String,VariationPanel.VariationButton> buttonsMap= new Util.SafeMap<>();

    /**
     * Read only while group and variation buttons are built, so a change takes effect on the next
     * populate.
     */
    public boolean showHidden=false;
    public boolean useTransparency=true;
    public boolean rotateUser=true;
    public boolean animateUser=true;
    public boolean keyFramesOnly=false;
    public AvatarInfo.Animation animation=null;
    public float animationIndex=0; // used if animateUser==false
    /**
     * Revolutions per second: each frame turns by rotateSpeed*2π*seconds, so 0.25 gives a full
     * turn every 4 seconds.
     */
    public float rotateSpeed=.25f;
    /**
     * Fixed Y rotation in radians used when `rotateUser` is false; π turns the model half way
     * round.
     */
    public float rotateAngle=(float) Math.PI;
    /**
     * FOV is interpolated linearly; for example, with min 0.5, max 1.5 and ratio 0.5 the FOV is
     * 1.0.
     */
    public float fovRatio=.5f; // min FOV --> 0, max FOV --> 1
    /**
     * Multiplies the y of the initial camera position each frame; 1.0 keeps the computed height.
     */
    public float cameraHeightRatio=1.0f;
    /**
     * Read in `RenderPanel.populate`; when true, a plane is placed behind the avatar.
     */
    public boolean useBackGroundPanel=false;

    /**
     * Preview-only mode: there is no desktop, so no buttons or key bindings, no connection
     * listener, and no focus handoff on hide.
     */
    public AvatarPanel(AvatarBank avatarBank) {
        this.desktop=null;
        this.avatarBank=avatarBank;
        initCommonGuiElements();
        super.setContentPane(contentPane);
    }

    /**
     * Desktop mode registers this panel for login, logout and connection-closed events and adds
     * the apply/cancel controls.
     */
    public AvatarPanel(Desktop desktop) {
        this.desktop=desktop;
        this.avatarBank=desktop.getAvatarBank();
        desktop.getPostMan().addConnectionListener(this);
        initCommonGuiElements();
        initDesktopGuiElements();
        super.setContentPane(contentPane);
    }

    /**
     * Center holds the 3D preview, west the group list, and east the selected group's variation
     * column, sized to one icon width plus 25 px.
     */
    private void initCommonGuiElements() {
        contentPane.setLayout(new BorderLayout());
        contentPane.setBorder(
                BorderFactory.createEmptyBorder(5, 5, 0, 5));
        contentPane.add(middlePanel, BorderLayout.CENTER);
        contentPane.add(groupsPanel, BorderLayout.WEST);
        eastPanel.setLayout(new BorderLayout());
        eastPanel.setPreferredSize(new Dimension(ICON_SIZE+25,ICON_SIZE));
        variationGroupPanel.setLayout(new BorderLayout());
        eastPanel.add(variationGroupPanel, BorderLayout.CENTER);
        contentPane.add(eastPanel, BorderLayout.EAST);

        // Revalidates on resize so the nested layered pane resizes its render panel, which in turn
        // recreates the framebuffer.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent event) {
                revalidate();
            }
        });
    }

    /**
     * Apply first checks whether anything changed and whether the user is a guest. It then asks
     * for confirmation if there are purchases, calls the server, and finally decides from two
     * flags whether to revert the preview and whether to hide.
     */
    @SuppressWarnings("serial")
    private final Action applyAction = new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            // `hidePanel` turns false only when wealth is short, so the user can adjust the
            // selection; `takeBack` turns false on success or a wealth error, keeping the chosen
            // look in the preview. Other outcomes revert to `userVariations` and hide.
            boolean hidePanel=true;
            boolean takeBack=true;
            if (variationsModified) {
                if (user.isGuest()) {
                    desktop.showError(resources.
                            getString("GUESTS_CANNOT_DRESS_UP_MESSAGE"));
                } else { // not guest
                    // confirmation only if inventory feature is on (and varitations changed - yes that!)
                    if (!boughtItemsButtons.isEmpty() && KConfig.inventoryOnAvatarPanel) { // confirmation needed
                        // Pauses the preview world while the modal dialog is open, so the frame
                        // listener stops rendering behind it.
                        middlePanel.renderPanel.world.stop();
                        int response=
                            JOptionPane.showInternalOptionDialog(desktop,
                                    new SelectionPanel(boughtItemsButtons,totalCost,true),
                                    resources.getString("CONFIRM_BUY_TITLE"),
                                    JOptionPane.OK_CANCEL_OPTION,
                                    JOptionPane.QUESTION_MESSAGE, null,
                                    new String[]{resources.getString("BUY_BUTTON"),
                                        resources.getString("cancelButton")},
                                    null);
                        middlePanel.renderPanel.world.start();
                        // Option 0 is the buy button; cancel or closing the dialog (-1) returns
                        // with the panel still open and the preview unchanged.
                        if (response!=0) {
                            return;
                        }
                    }
                    try {
                        // Buttons stay disabled and the wait cursor stays on during the blocking
                        // server call; the finally block restores them on every path.
                        applyButton.setEnabled(false);
                        cancelButton.setEnabled(false);
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                        // Key strings of the items the client expects to buy, sent so the server
                        // can compare them with what it actually sells.
                        Set<String> foreseenBoughtItems= new HashSet<>();
                        for (VariationPanel.VariationButton button : boughtItemsButtons) {
                            foreseenBoughtItems.add(button.inventoryItem.getKeyString());
                        }
                        Look.SetVariationsResult setVariationsResult=
                            desktop.getConnector().getSession().setVariations(selectedVariations,
                                    totalCost, foreseenBoughtItems);
                        // The server's inventory is taken over whether or not it agreed with the
                        // expected trade.
                        user.setInventory(setVariationsResult.inventory);
                        // On disagreement, each item the server reports as bought gets its button
                        // updated with the server price and fresh ownership and expiry data. The
                        // buttons are then listed with the server's cost in an info dialog.
                        if (!setVariationsResult.serverAgree) {

                            logger.warning("server didnt agree trade, actually bought items {0}",
                                    setVariationsResult.boughtItems);
                            // update inventory and end-date infos of VariationButtons
                            List<VariationPanel.VariationButton> actuallyBoughtButtons= new ArrayList<>();
                            for (Map.Entry<Inventory.VariationItem,Integer> entry :
                                setVariationsResult.boughtItems.entrySet()) {
                                Inventory.VariationItem item=entry.getKey();
                                int price=entry.getValue();
                                try {
                                    // If this lookup throws `NoSuchElementException`, the item is
                                    // logged and left out of the dialog, and the loop continues.
                                    VariationPanel.VariationButton button=buttonsMap.get(item.getKeyString());
                                    button.price=price;
                                    button.resetInventoryState();
                                    actuallyBoughtButtons.add(button);
                                } catch (NoSuchElementException e) {
                                    logger.warning("couldnt find button for {0}", item);
                                }
                            }
                            JOptionPane.showInternalOptionDialog(desktop,
                                    new SelectionPanel(actuallyBoughtButtons,setVariationsResult.cost, false),
                                    resources.getString("SERVER_DISAGREE_TITLE"),
                                    JOptionPane.YES_NO_OPTION,
                                    JOptionPane.WARNING_MESSAGE, null,
                                    new String[]{resources.getString("ERROR_DIALOG_BUTTON")},
                                    null);
                        }
                        // Reached after the server call even on disagreement: the new look is
                        // posted under the user's name and becomes the new baseline.
                        desktop.getPostMan().
                                postOneChangedApperance(new Look.OneChangedApperance(user.name,
                                        selectedVariations));
                        userVariations=selectedVariations;
                        takeBack=false;
                    } catch (Util.NoEnoughWealthException e) {
                        logger.warning(e);
                        hidePanel=false;
                        takeBack=false;
                        desktop.showError(MessageFormat.format(resources.getString("NOT_ENOUGH_WEALTH_PATTERN"),
                                e.required, e.current));
                    } catch (Exception e) {
                        logger.warning(e);
                        desktop.showError(e);
                    } finally {
                        applyButton.setEnabled(true);
                        cancelButton.setEnabled(true);
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
                }
            }
            // Also true when nothing was modified or the user is a guest, so those paths restore
            // the baseline look before hiding.
            if (takeBack) {
                user3d.setVariations(userVariations);
            }
            if (hidePanel) {
                stopAndHide();
            }
        }  // public void actionPerformed(ActionEvent actionEvent) {
    };

    @SuppressWarnings("serial")
    private final Action cancelAction = new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            cancel();
        }
    };

    /**
     * Enter and Escape trigger apply and cancel while focus is anywhere inside this panel.
     */
    private void initDesktopGuiElements() {
        Swing.Panel pnButtons = new Swing.Panel();
        applyButton.setFocusPainted(true);
        cancelButton.setFocusPainted(true);
        pnButtons.add(applyButton);
        pnButtons.add(cancelButton);
        contentPane.add(pnButtons, BorderLayout.SOUTH);

        applyButton.addActionListener(applyAction);
        cancelButton.addActionListener(cancelAction);

        getActionMap().put("apply", applyAction);
        getActionMap().put("cancel", cancelAction);

        // The char keystrokes '\n' and '\033' correspond to typing Enter and Escape.
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
            .put(KeyStroke.getKeyStroke('\n'), "apply");
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
            .put(KeyStroke.getKeyStroke('\033'), "cancel");

        // Returns keyboard focus to the desktop's world view whenever the panel is hidden.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentHidden(ComponentEvent e) {
                desktop.focusWorld();
            }
        });

    }

    public void populate(User user) {
        this.user=user;
        populate();
    }

    /**
     * Order matters: `baseDir` must be set before the variation panels are built because button
     * icons are resolved from it, and `buttonsMap` is cleared before the panels' buttons register
     * in it.
     */
    private void populate() {
        // The path is the avatars base dir, then the lower-cased sex name, then "variation";
        // thumbnails live below it per group.
        baseDir= KConfig.AVATARS_BASE_DIR+"/"+user.sex.toString().toLowerCase(Locale.ENGLISH)+"/"+"variation";
        user3d=avatarBank.getUser3D(user);
        if (desktop!=null) {
            // The texture name is fixed only in desktop mode; otherwise the avatar keeps its own
            // texture name.
            user3d.setTextureName(TEXTURE_NAME);
        }
        texture=user3d.texture;
        // Poses "stand" at `animationIndex`, then picks "walk" for the preview loop; if that
        // lookup yields null, the frame listener skips animation.
        user3d.animate("stand", animationIndex, false);
        animation=user3d.avatarInfo.animations.get("walk");
        userVariations=user3d.getVariations();
        middlePanel.renderPanel.populate(user3d);

        // Old panels are dropped and the east area emptied; no group is shown until a group button
        // is pressed.
        variationGroupPanel.removeAll();
        variationPanels.clear();

        groupsPanel.populate(user3d.avatarInfo);

        buttonsMap.clear();
        selectedGroup=null;
        // Each group's panel preselects the avatar's current variation in that group.
        for(AvatarInfo.VariationGroup variationGroup :
                user3d.avatarInfo.variationGroups.values()) {
            VariationPanel variationPanel=
                new VariationPanel(variationGroup,
                        user3d.getVariation(variationGroup.name));
            variationPanels.put(variationGroup.name, variationPanel);
        }
        // Apply stays disabled until a selection change makes `updateVariations` enable it.
        applyButton.setEnabled(false);
        revalidate();
    }

    /**
     * Swaps the east area to the given group's panel; both containers are revalidated and
     * repainted so the new child lays out and draws immediately.
     */
    private void showVariationGroup(String group){
        VariationPanel variationPanel= variationPanels.get(group);
        variationGroupPanel.removeAll();
        variationGroupPanel.add(variationPanel, BorderLayout.CENTER);
        variationGroupPanel.revalidate();
        variationPanel.revalidate();
        variationGroupPanel.repaint();
        variationPanel.repaint();
        selectedGroup=group;
    }

    // called when variation's selection changes
    private void updateVariations() {
        // Applies the selection to the preview, then counts as purchases only the priced items the
        // inventory lacks. For example, if selected items cost 30 (not owned) and 0, totalCost is
        // 30 with one bought button; with a total wealth of 25, apply stays disabled.
        Map<Info3D.Variation,VariationPanel.VariationButton> selection=getSelection();
        selectedVariations= new HashSet<>(selection.keySet());
        user3d.setVariations(selectedVariations);
        totalCost=0; boughtItemsButtons.clear();
        Inventory inventory=user.getInventory();
        for (Map.Entry<Info3D.Variation,VariationPanel.VariationButton> entry :
            selection.entrySet()) {
            VariationPanel.VariationButton button=entry.getValue();
            if (!inventory.hasItem(button.inventoryItem) && button.price>0) {
                totalCost+=button.price;
                boughtItemsButtons.add(button);
            }
        }
        variationsModified=!Util.equals(selectedVariations, userVariations);
        applyButton.setEnabled(variationsModified && totalCost<=user.getInventory().getTotalWealth());
    }

    /**
     * One entry per panel whose selected button carries a variation. A non-sellable "none" button
     * has a null variation, so its group adds nothing and the avatar wears nothing there.
     */
    public Map<Info3D.Variation,VariationPanel.VariationButton> getSelection() {
        Map<Info3D.Variation,VariationPanel.VariationButton> selectedVariations=new Util.SafeMap<>();
        for(VariationPanel variationPanel : variationPanels.values()) {
            if (variationPanel.selectedButton!=null
                    && variationPanel.selectedButton.variation!=null) {
                selectedVariations.put(variationPanel.selectedButton.variation,
                        variationPanel.selectedButton);
            }
        }
        return selectedVariations;
    }

    /**
     * A new login replaces the user and rebuilds the whole panel.
     */
    @Override
    public void login(Login login) {
        user=login.user;
        populate();
    }

    /**
     * Rendering stops and the panel hides on logout and when the connection closes.
     */
    @Override
    public void logout(Logout logout) {
        stopAndHide();
    }

    @Override
    public void connectionClosed() {
        stopAndHide();
    }

    /**
     * Resets the buttons to the avatar's current look before the preview world starts running.
     */
    private void restart() {
        resetState();
        middlePanel.renderPanel.start();
    }

    public void start() {
        middlePanel.renderPanel.start();
    }

    public void stop() {
        middlePanel.renderPanel.stop();
    }

    /**
     * Ignored while hidden; otherwise the preview is reverted to the baseline look before hiding.
     */
    public void cancel() {
        if (!this.isVisible())
            return;
        user3d.setVariations(userVariations);
        stopAndHide();
    }

    private void stopAndHide() {
        middlePanel.renderPanel.stop();
        setVisible(false);
    }

    /**
     * Showing always resets state and restarts rendering, so a panel reopened after cancel starts
     * from the avatar's real look. Hiding here does not stop rendering; `stopAndHide` does that.
     */
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            restart();
            requestFocus();
            revalidate();
        }
        super.setVisible(visible);
    }

    /**
     * The baseline is taken from the avatar, each group's button is reselected, and each button's
     * ownership and expiry are refreshed. `updateVariations` then recomputes the cost, and apply
     * is disabled afterwards because nothing has changed yet.
     */
    private void resetState() {
        userVariations=user3d.getVariations();
        variationsModified=false;
        for (VariationPanel variationPanel:variationPanels.values()) {
            variationPanel.resetSelection(user3d.getVariation(variationPanel.variationGroup.name));
            for (VariationPanel.VariationButton variationButton: variationPanel.buttons) {
                variationButton.resetInventoryState();
            }
        }
        updateVariations();
        applyButton.setEnabled(false);
    }

    // ---------------------- KLASLAR ---------------------

    private class MiddlePanel extends JLayeredPane {

        /**
         * Lives on layer 1 of the layered pane; the pane lays out nothing by itself, so the resize
         * listener below stretches it to full size.
         */
        private final RenderPanel renderPanel = new RenderPanel();

        private MiddlePanel() {
            add(renderPanel, Integer.valueOf(1));
            addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent event) {
                    renderPanel.setBounds(0, 0, getWidth(), getHeight());
                }
            });

        }
    }



    /**
     * Owns the jPCT world and framebuffer for the preview. The world's frame listener moves the
     * avatar and camera, then renders into the buffer and paints synchronously; `paintComponent`
     * only blits the finished buffer.
     */
    private class RenderPanel extends Swing.Panel {

        private static final int BORDER_MARGIN=5;

        private FrameBuffer buffer=null;
        private KargaWorld world=null;
        private SimpleVector initialCameraPosition= new SimpleVector();
        private Util3D.Box boundingBox;

        private KargaWorld.FrameListener frameListener =
                new KargaWorld.FrameListener() {
                    // Animation position persists across frames and starts at 0.
                    float animIndex=0;

                    @Override
                    public boolean timeForNewFrame(KargaWorld world2,
                                                   long frameNo, float seconds) {
                        if (user3d==null || !world2.isRunning()) { // only while the world is running
                            return false; // don't render
                        }

                        // animate user
                        if (rotateUser) {
                            // For example, with rotateSpeed 0.25 and a 0.04 s frame, the model
                            // turns 0.25*2π*0.04 ≈ 0.063 rad.
                            user3d.rotateY((float) (rotateSpeed*2*Math.PI*seconds));
                        } else {
                            // Rotation is reset before the fixed angle is applied, so the angle
                            // does not add up frame by frame.
                            user3d.setRotationMatrix(new Matrix());
                            user3d.rotateY(rotateAngle);
                        }
                        if (animation!=null) {
                            if (animateUser) {
                                // Advances by seconds/period and wraps past the loop end back into
                                // the loop. For example, with loop 0.2..1.0, 1.05 becomes
                                // 0.2+1.05-1.0 = 0.25.
                                animIndex+= 1/animation.period*seconds;
                                animIndex= (animIndex>animation.loopEndIndex) ?
                                    animation.loopStartIndex+animIndex-animation.loopEndIndex : animIndex;
                            } else {
                                animIndex= animationIndex;
                            }
                            // `keyFramesOnly` chooses which of the two interpolation modes is
                            // passed to `animate`.
                            int interpolationMethod=keyFramesOnly ? 4 : 0;
                            user3d.animate(animation.name, animIndex, interpolationMethod, animation.useClamping);
                        }
                        // adjust camera according to fovRatio
                        Camera camera=world2.getCamera();
                        float fov=camera.getMinFOV() + (camera.getMaxFOV()-camera.getMinFOV())*fovRatio;
                        camera.setFOV(fov);
                        // Scaling a copy of the initial position keeps `cameraHeightRatio` from
                        // compounding; for example, y -0.9 with ratio 1.2 gives -1.08 on every
                        // frame.
                        SimpleVector cameraPos=new SimpleVector(initialCameraPosition);
                        cameraPos.y*=cameraHeightRatio;
                        camera.setPosition(cameraPos);
                        return false; // dont render
                    }

                    @Override
                    public void timeForRender(KargaWorld world, long frameNo) {
                        // Draws into the buffer and paints right away inside the world's frame
                        // callback instead of queuing a repaint.
                        renderScene();
                        paintImmediately(getBounds());
                    }
                };

        private RenderPanel() {
            setBorder(BorderFactory.createCompoundBorder(
                            BorderFactory.createEmptyBorder(BORDER_MARGIN, BORDER_MARGIN, BORDER_MARGIN, BORDER_MARGIN),
                            BorderFactory.createLineBorder(Swing.TEXT_COLOR))
            );
            // Every resize builds a new framebuffer matching the panel and refits the camera
            // distance.
            addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent event) {
                    logger.fine("AvatarPanel.RenderPanel resized {0}x{1}",
                            getWidth(), getHeight());
                    createBuffer();
                    repaint();
                }
            });
            // Clicking the preview toggles the world between running and paused.
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent event) {
                    if (world!=null) {
                        if (world.isRunning()) {
                            world.stop();
                        } else {
                            world.start();
                        }
                    }
                }
            });
        }

        /**
         * With a buffer and a world, the last rendered image is blitted, with an optional cost
         * overlay (top left) and wealth overlay (bottom right). Otherwise the panel is filled
         * black with a centered red message.
         */
        private void render(Graphics g) {
            Graphics2D g2d=(Graphics2D) g;
            if (buffer!=null && world!=null) {
                // render image
                g.drawImage(buffer.getOutputBuffer(), 0, 0, null);
                // print totalCost, wealth, etc
                if (KConfig.inventoryOnAvatarPanel) {
                    int fontSize=Swing.SMALL_FONT.getSize();
                    g.setFont(Swing.SMALL_FONT);
                    String costString= MessageFormat.format(resources.getString("TOTAL_COST_PATTERN"), totalCost);
                    String wealthString=MessageFormat.format(resources.getString("WEALTH_PATTERN"), user.getInventory().getWealth(), user.getInventory().getBonusWealth());
                    // Cost is drawn in the "on" color when affordable and in the "off" color when
                    // it exceeds total wealth.
                    g.setColor(totalCost<=user.getInventory().getTotalWealth()? Swing.ON_COLOR : Swing.OFF_COLOR);
                    // The baseline sits 1.5 font sizes below the margin, so the text's top stays
                    // inside the border.
                    g.drawString(costString, BORDER_MARGIN+fontSize/2, BORDER_MARGIN+3*fontSize/2);
                    g.setColor(Swing.WARNING_COLOR);
                    Rectangle2D bounds=Swing.SMALL_FONT.getStringBounds(wealthString, g2d.getFontRenderContext());
                    // Right-aligned: x is the width minus the text width, half a font size and the
                    // margin.
                    g.drawString(wealthString, (int)(getWidth()-bounds.getWidth()-fontSize/2-BORDER_MARGIN), getHeight()-fontSize/2-BORDER_MARGIN);
                }
            } else {
                g.setColor(Color.BLACK);
                g.fillRect(0,0,getWidth(), getHeight());
                g.setColor(Color.RED);
                g.setFont(Swing.DEFAULT_FONT);
                String text="no buffer or no world";
                Rectangle2D bounds=Swing.SMALL_FONT.getStringBounds(text, g2d.getFontRenderContext());
                g.drawString(text, (int)((getWidth()-bounds.getWidth())/2.0),
                        (int)((getHeight()-bounds.getHeight())/2.0));
            }
        }


        /**
         * Does nothing until both a buffer and a world exist; clearing to the transparent color
         * first keeps earlier frames from showing through.
         */
        private void renderScene() {
            if (buffer!=null && world!=null) {
                buffer.clear(BACKGROUND_COLOR);
                world.draw(buffer);
                world.renderScene(buffer);
                buffer.update();
            }
        }

        @Override
        protected void paintComponent(Graphics g) {
            render(g);
        }

        /**
         * World operations are null-guarded because the world exists only after `populate`.
         */
        private void start() {
            if (world!=null)
                world.start();
        }

        private void stop() {
            if (world!=null)
                world.stop();
        }

        // called on resize
        private void createBuffer() {
            // A zero width or height leaves `buffer` null, so `render` shows the placeholder text.
            // Otherwise the global alpha flag is set only around the constructor and then put
            // back, so other framebuffers are unaffected.
            if (getWidth()>0 && getHeight()>0) {
                boolean useAlpha=Config.useFramebufferWithAlpha;
                Config.useFramebufferWithAlpha= useTransparency;
                buffer = new FrameBuffer(getWidth(), getHeight(), 1);
                buffer.enableRenderer(1);
                Config.useFramebufferWithAlpha=useAlpha;
                logger.fine("created buffer {0}x{1}", getWidth(), getHeight());
                // The camera distance depends on the buffer height, so it is recomputed for each
                // new buffer.
                calculateCameraPos();
            } else {
                buffer=null;
            }
        }

        /**
         * Builds a fresh world with full ambient light and aims the camera at half the box height
         * along -y. It then registers the avatar texture, adds the avatar, optionally adds a
         * backdrop plane, and hooks the frame listener.
         */
        private void populate(User3D user3d) {
            world= new KargaWorld();
            world.setAmbientLight(255,255,255);
            boundingBox=user3d.boundingBox;
            // set initialCameraPosition according to user bonuds, minFOV.. maxFOV..fovRatio
            Camera camera=world.getCamera();
            float fov=camera.getMinFOV()+(camera.getMaxFOV()-camera.getMinFOV())*fovRatio;
            camera.setFOV(fov);
            // If no buffer exists yet, this falls back to a distance of 1.2 times the box height.
            calculateCameraPos();
            camera.setPosition(initialCameraPosition);
            camera.lookAt(new SimpleVector(0, boundingBox.y.length()*-.5f, 0));
            // Replacement is used when the name is already registered, so repopulating reuses the
            // same entry.
            if (textureManager.containsTexture(user3d.getTextureName())) {
                textureManager.replaceTexture(user3d.getTextureName(), user3d.texture);
            } else {
                textureManager.addTexture(user3d.getTextureName(), user3d.texture);
            }
            user3d.setTexture(user3d.getTextureName());
            user3d.recreateTextureCoords();
            world.addKObject(user3d);
            if (useBackGroundPanel) {
                // The backdrop is 4 times the avatar height and is pushed 2 box depths along z.
                Object3D plane=Primitives.getPlane(1, boundingBox.y.length()*4);
                plane.translate(0,0,boundingBox.z.length()*2);
                plane.build();
                world.addObject(plane);
            }
            world.addFrameListener(frameListener);
            logger.fine("populated");
        }

        /**
         * With a world and buffer, the distance is fitted so that 1.2 times the box height fills
         * the panel; with only a bounding box, it falls back to 1.2 times the height. For example,
         * a height of 1.8 gives (0, -0.9, 2.16).
         */
        private void calculateCameraPos() {
            if (world!=null && buffer!=null) {
                float cameraDistance=calcDistance(world.getCamera(), buffer,
                        getHeight(), boundingBox.y.length()*1.2f);
                initialCameraPosition= new SimpleVector(0,
                        boundingBox.y.length()*-.5f, cameraDistance);
            } else if (boundingBox==null) {
                return;
            } else {
                initialCameraPosition= new SimpleVector(0,
                        boundingBox.y.length()*-.5f, boundingBox.y.length()*1.2f);
            }
        }


        // camera distance at which an object of the given height spans the given view height
        private float calcDistance(Camera camera, FrameBuffer buffer, int height,
                                   float objectHeight) {
            float viewPortHeight = height / 2f;
            float objectHeightHalf = objectHeight / 2f;
            // A new camera with only the FOV copied projects a point at half the object height one
            // unit ahead; its pixel offset from the screen middle gives the half height's
            // on-screen size at distance 1.
            Camera probeCamera = new Camera();
            probeCamera.setFOV(camera.getFOV());
            SimpleVector projected = Interact2D.project3D2D(probeCamera, buffer, new SimpleVector(0, objectHeightHalf, 1));
            // The projected y is divided by a factor specific to each sampling mode; any mode
            // outside 0–3 throws an `AssertionError`.
            switch(buffer.getSamplingMode()) {
                case 0:
                    break;
                case 1:
                    projected.y/=2f;
                    break;
                case 2:
                    projected.y/=0.5f;
                    break;
                case 3:
                    projected.y/=1.5f;
                    break;
                default:
                    throw new AssertionError("sampling: "+buffer.getSamplingMode());
            }
            float offsetY = projected.y - buffer.getMiddleY();
            // Projected size shrinks in proportion to distance. For example, a 400 px panel (half
            // 200) with a 300 px offset at distance 1 gives 1.5, where the half height spans 200
            // px and the object fills the height.
            float distance = (1f / viewPortHeight) * offsetY * 1f;
            return distance;
        }

    }

    /**
     * A vertical, scrollable column with one toggle per visible group; the `ButtonGroup` keeps at
     * most one selected, and pressing one shows that group's variations.
     */
    class GroupsPanel extends Swing.Panel {
        private final JPanel contentsPanel = new Swing.Panel();
        private final ButtonGroup group=new ButtonGroup();
        private final Set<JToggleButton> buttons=new Util.SafeSet<>();

        GroupsPanel() {
            setLayout(new BorderLayout());
            contentsPanel.setLayout(new BoxLayout(contentsPanel,BoxLayout.Y_AXIS));
            Swing.ScrollPane scrollPane = new Swing.ScrollPane(contentsPanel);
            scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            add(scrollPane, BorderLayout.CENTER);
        }

        void populate(AvatarInfo avatarInfo) {
            clearAll();
            for (AvatarInfo.VariationGroup variationGroup : avatarInfo.variationGroups.values()) {
                // Hidden groups get a button only when `showHidden` is set.
                if (!variationGroup.hidden || showHidden) {
                    putButton(new GroupButton(variationGroup.name, variationGroup.getDisplay(KConfig.locale)));
                }
            }
        }

        /**
         * Old buttons are also removed from the `ButtonGroup`, so stale buttons no longer take
         * part in its exclusive selection.
         */
        void clearAll() {
            contentsPanel.removeAll();
            for(JToggleButton button : buttons) {
                group.remove(button);
            }
            buttons.clear();
        }

        void putButton(JToggleButton button) {
            group.add(button);
            contentsPanel.add(button);
            buttons.add(button);
        }

        @Override
        public Dimension getPreferredSize() {
            Dimension d=super.getPreferredSize();
            // The extra 20 px leaves room for the vertical scroll bar so labels are not clipped.
            d.width+=20; // prefered for JScrollPanes
            return d;
        }

        class GroupButton extends Swing.ToggleButton {
            /**
             * Internal group key passed to `showVariationGroup`; the button text is the localized
             * display name.
             */
            final String groupName;
            
            GroupButton(final String groupName, String text) {
                super(text, Swing.LABEL_COLOR);
                this.groupName=groupName;
                setAlignmentX(0.5f);
                setBorderPainted(false);
                setMargin(new Insets(0,0,0,0));
                addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        showVariationGroup(groupName);
                    }
                });
                addChangeListener(new ChangeListener() {
                    @Override
                    public void stateChanged(ChangeEvent e) {
                        // The selected group is shown in the button color and the others in the
                        // label color.
                        setForeground(isSelected()? Swing.BUTTON_COLOR : Swing.LABEL_COLOR);
                    }
                });
            }
        }
    }

    /**
     * One scrollable column of variation buttons for a group; the `ButtonGroup` allows one choice,
     * and `selectedButton` records it for `getSelection`.
     */
    private class VariationPanel extends Swing.Panel {
        private final JPanel contentsPanel = new Swing.Panel();
        private final ButtonGroup group=new ButtonGroup();
        private final String name; // group name
        private final AvatarInfo.VariationGroup variationGroup;
        private final Set<VariationButton> buttons=new Util.SafeSet<>();
        private VariationButton selectedButton=null;

        private VariationPanel(AvatarInfo.VariationGroup variationGroup, Info3D.Variation current) {
            // The preselected variation must belong to this group.
            if (current!=null && !variationGroup.name.equals(current.group)) {
                throw new AssertionError("group: "+variationGroup.name+", current: "+current.name);
            }
            this.name=variationGroup.name;
            this.variationGroup=variationGroup;
            setLayout(new BorderLayout());
            contentsPanel.setLayout(new BoxLayout(contentsPanel,BoxLayout.Y_AXIS));
            Swing.ScrollPane scrollPane = new Swing.ScrollPane(contentsPanel);
            scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            add(scrollPane, BorderLayout.CENTER);
            // A sellable "none" option gets a NONE-type variation, so it can have a price and
            // appears in the selection. A non-sellable one has a null variation: it is free, has
            // no inventory item, and is left out of the selection.
            if (variationGroup.noneAllowed) {
                Info3D.Variation info3dVariation= variationGroup.noneSellable ? new Info3D.Variation(variationGroup.name) : null;
                putButton(new VariationButton(variationGroup.name, info3dVariation, current,variationGroup.nonePrice));
            }
            for (AvatarInfo.Variation variation : variationGroup.variations.values()) {
                if (variation.hidden && !showHidden) {
                    continue;
                }
                // TEXTURE variations give one button each; MESH/MATH and TEXTURE_MESH/TEXTURE_MATH
                // give one button per visible texture, typed MESH or BOTH and priced by the
                // texture. Any other type throws.
                switch(variation.getType()) {
                    case TEXTURE:
                        Info3D.Variation info3dVariation= new Info3D.Variation(Info3D.Variation.Type.TEXTURE,variationGroup.name,variation.name);
                        VariationButton button=new VariationButton(variationGroup.name, info3dVariation, current,variation.price);
                        putButton(button);
                        break;
                    case MESH:
                    case MATH:
                        for (AvatarInfo.Texture texture : variation.textures.values()) {
                            if (texture.hidden && !showHidden) {
                                continue;
                            }
                            info3dVariation= new Info3D.Variation(Info3D.Variation.Type.MESH, variationGroup.name, variation.name,texture.name);
                            button=new VariationButton(variationGroup.name, info3dVariation, current,texture.price);
                            putButton(button);
                        }
                        break;
                    case TEXTURE_MESH:
                    case TEXTURE_MATH:
                        for (AvatarInfo.Texture texture : variation.textures.values()) {
                            if (texture.hidden && !showHidden) {
                                continue;
                            }
                            info3dVariation= new Info3D.Variation(Info3D.Variation.Type.BOTH, variationGroup.name, variation.name,texture.name);
                            button=new VariationButton(variationGroup.name, info3dVariation, current,texture.price);
                            putButton(button);
                        }
                        break;
                    default: throw new AssertionError("type: "+variation.getType());
                }
            }
        }

        void putButton(VariationButton button) {
            group.add(button);
            contentsPanel.add(button);
            buttons.add(button);
            // Each button sets its own initial selection in its constructor, so the preselected
            // button is known as it is added.
            if (button.isSelected()) {
                selectedButton=button;
            }

        }

        /**
         * The first button whose `resetState` matches gets selected and the method stops. If none
         * matches, a warning is logged and `selectedButton` keeps its old value.
         */
        void resetSelection(Info3D.Variation current) {
            logger.fine("reseting selection for {0}, current: {1}", name, current);
            for (VariationButton button: buttons) {
                if (button.resetState(current)) {
                    return;
                }
            }
            logger.warning("couldnt find variation button for {0} current: {1} ", name, current);
        }

        class VariationButton extends Swing.ToggleButton {
            private final Info3D.Variation variation;
            private final Inventory.VariationItem inventoryItem;
            private final Icon icon;
            /**
             * Not final: a server disagreement overwrites it with the price actually charged.
             */
            private int price;
            private boolean userHas;
            /**
             * -2 means free or a "none" option, -1 never expires, 0 comes from an expiry value of
             * 0, and any other value is whole days left, rounded up.
             */
            private long remainingDays;

            VariationButton(final String groupName, final Info3D.Variation variation,
                            final Info3D.Variation current, int price) {
                super("", Color.GREEN);
                this.variation=variation;
                // A null variation has no inventory item and is not registered; a later button
                // with the same key string replaces an earlier one in `buttonsMap`.
                this.inventoryItem= variation!=null ? new Inventory.VariationItem(user.sex, variation) : null;
                this.price=price;
                if (inventoryItem!=null){
                    buttonsMap.put(inventoryItem.getKeyString(), this);
                }
                // Thumbnails are looked up under baseDir/group/thumbnails/. For example, texture
                // variation "red" uses red.png, and mesh "hat" with texture "blue" uses
                // hat_blue.png.
                String iconRes=baseDir+"/"+groupName+"/thumbnails/";
                // is that icon resource exits ?
                if (variation==null) {
                    iconRes+="none.png";
                    URL url=getClass().getResource(iconRes);
                    icon = url!=null ? new ImageIcon(url) : noneIcon;
                } else {
                    Icon notFoundIcon=unknownIcon;
                    switch (variation.type) {
                        case NONE: iconRes+="none.png"; notFoundIcon=noneIcon; break;
                        case TEXTURE: iconRes+=variation.name+".png"; break;
                        case MESH: case BOTH:
                            iconRes+=variation.name+ "_"+variation.texture+".png";
                            break;
                        default: throw new AssertionError("type: "+variation.type);
                    }
                    URL url=getClass().getResource(iconRes);
                    icon = url!=null ? new ImageIcon(url) : notFoundIcon;
                }
                setIcon(icon);
                // Runs after `variation` and `price` are set, since both feed the ownership and
                // expiry state.
                resetInventoryState();
                setAlignmentX(0.5f);
                setBorderPainted(false);
                setMargin(new Insets(0,0,0,0));
                addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Reacts only when this button becomes the new choice, so clicking the
                        // selected button again does not recompute.
                        if (isSelected() && !Util.equals(selectedButton, VariationButton.this)) {
                            selectedButton=VariationButton.this;
                            updateVariations();
                        }
                    }
                });
                addChangeListener(new ChangeListener() {
                    @Override
                    public void stateChanged(ChangeEvent e) {
                        setBorderPainted(isSelected()? true : false);
                    }
                });
                // The selection is set before the panel's `putButton` reads `isSelected`.
                setSelected(Util.equals(variation, current));
                setBorderPainted(isSelected()? true : false);
            }

            /**
             * Refreshes ownership and days left from the current inventory; it runs at
             * construction, on every reset, and after a server disagreement.
             */
            private void resetInventoryState() {

                    if (variation==null) { // none-selected option
                        userHas=true;
                        remainingDays=-2;
                    } else {
                        Inventory.Item inventoryItem=new Inventory.VariationItem(user.sex, variation);
                        userHas=user.getInventory().hasItem(inventoryItem);
                        long expiryDate=user.getInventory().getExpiryDate(inventoryItem);
                        if (price==0) {
                            remainingDays=-2;
                        } else if (expiryDate==-1) { // forever
                            remainingDays=-1;
                        } else if (expiryDate==0) {
                            remainingDays=0;
                        } else {
                            // Integer division plus 1 rounds up; for example, an expiry 2.5 days
                            // ahead gives 216,000,000/86,400,000 = 2, plus 1 = 3.
                            remainingDays=(expiryDate-System.currentTimeMillis())/MILLIS_IN_DAY + 1;
                        }
                    }
                repaint();
            }

            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                // Price and expiry are drawn only when the inventory feature is on and the button
                // has a real variation.
                if (!KConfig.inventoryOnAvatarPanel || variation==null) {
                    return;
                }
                Graphics2D g2d=(Graphics2D) g;
                int fontSize=Swing.SMALL_FONT.getSize();
                g.setFont(Swing.SMALL_FONT);

                // The price is drawn in the "on" color when the item is owned or free, and in the
                // "off" color when it must be bought.
                g.setColor((userHas || price==0) ? Swing.ON_COLOR : Swing.OFF_COLOR);
                String priceString=MessageFormat.format(resources.getString("PRICE_PATTERN"), price);
                g.drawString(priceString, fontSize/2, 3*fontSize/2);

                // Zero days left is drawn in the "off" color.
                g.setColor(remainingDays==0 ? Swing.OFF_COLOR : Swing.ON_COLOR);
                String daysString=MessageFormat.format(resources.getString("EXPIRES_PATTERN"), remainingDays);
                Rectangle2D bounds= Swing.SMALL_FONT.getStringBounds(daysString, g2d.getFontRenderContext());
                g.drawString(daysString, (int)(getWidth()-bounds.getWidth()-fontSize/2), getHeight()-fontSize/2);
            }

            /**
             * With no current variation, the "none" option (null or NONE type) matches; otherwise
             * the variations must be equal. A match selects this button, and the `ButtonGroup`
             * deselects the previous one.
             */
            boolean resetState(Info3D.Variation current) {
                boolean shouldSelected=false;
                if (current==null) {
                    shouldSelected= variation==null || variation.type== Info3D.Variation.Type.NONE;
                } else {
                    shouldSelected= Util.equals(variation,current);
                }
                if (shouldSelected) {
                    selectedButton=this;
                    setSelected(true);
                }
                return shouldSelected;
            }
        }
    }

    /**
     * Dialog body listing items with icon, price and days: before buying it asks for confirmation,
     * and after a server disagreement it reports what was actually bought. A cost line appears at
     * the bottom.
     */
    private class SelectionPanel extends JPanel {
        private static final boolean BEFORE_BUY=true;
        private static final boolean AFTER_BUY=false;
        private final boolean beforeBuy;

        private SelectionPanel(Collection<VariationPanel.VariationButton> buttons, long cost, boolean beforeBuy) {
            this.beforeBuy=beforeBuy;
            setLayout(new BorderLayout());
            Swing.Panel titlePanel=new Swing.Panel();
            titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.Y_AXIS));
            if (beforeBuy) {
                titlePanel.add(createLabel(resources.getString("CONFIRM_BUY_LINE_1")));
                titlePanel.add(createLabel(resources.getString("CONFIRM_BUY_LINE_2")));
            } else {
                titlePanel.add(createLabel(resources.getString("SERVER_DISAGREE_LINE_1")));
                titlePanel.add(createLabel(resources.getString("SERVER_DISAGREE_LINE_2")));
            }
            add(titlePanel, BorderLayout.NORTH);
            Swing.Panel iconsPanel=new Swing.Panel();
            iconsPanel.setLayout(new GridLayout(buttons.size(),1));

            for (VariationPanel.VariationButton button : buttons) {
                iconsPanel.add(createLabel(button));
            }
            Swing.ScrollPane scrollPane = new Swing.ScrollPane(iconsPanel);
            scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            // The viewport shows one icon row, or two when there are several items; further rows
            // scroll.
            scrollPane.setPreferredSize(new Dimension(ICON_SIZE+20,ICON_SIZE*( buttons.size()>1 ? 2:1 )));
            add(scrollPane, BorderLayout.CENTER);
            JLabel costLabel=createLabel(MessageFormat.format(resources.getString("COST_PATTERN"),cost));
            costLabel.setForeground(Swing.OFF_COLOR);
            add(costLabel, BorderLayout.SOUTH);
        }

        private JLabel createLabel(String title) {
            Swing.Label label=new Swing.Label(title, Swing.TITLE_COLOR, SwingConstants.CENTER);
            label.setAlignmentX(0.5f);
            return label;
        }

        private JLabel createLabel(final VariationPanel.VariationButton button) {
            JLabel label=new JLabel(button.icon) {

                @Override
                protected void paintComponent(Graphics g) {
                    super.paintComponent(g);
                    Graphics2D g2d=(Graphics2D) g;
                    int fontSize=Swing.SMALL_FONT.getSize();
                    g.setFont(Swing.SMALL_FONT);

                    g.setColor(Swing.LABEL_COLOR);
                    String priceString=MessageFormat.format(resources.getString("PRICE_PATTERN"), button.price);
                    g.drawString(priceString, fontSize/2, 3*fontSize/2);

                    g.setColor(Swing.ON_COLOR.darker());
                    // Before the purchase a fixed 30 is shown; afterwards, the button's computed
                    // remaining days.
                    long remainingDays=beforeBuy ? 30 : button.remainingDays;
                    String daysString=MessageFormat.format(resources.getString("EXPIRES_PATTERN"), remainingDays);
                    Rectangle2D bounds= Swing.SMALL_FONT.getStringBounds(daysString, g2d.getFontRenderContext());
                    g.drawString(daysString, (int)(getWidth()-bounds.getWidth()-fontSize/2), getHeight()-fontSize/2);
                }
            };
            label.setAlignmentX(0.5f);
            return label;
        }

        
    }
}
