/*
 * Implements a Swing options dialog: a left column of toggle buttons picks one of four pages
 * (video, audio, balloons, privacy), and the chosen page is shown in the center. Each page loads
 * its controls from KConfig, the desktop and the logged-in user in reset. It compares the controls
 * with those sources in isModified and builds a settings object in getSettings. Every slider and
 * check box made through createSlider or createCheckBox calls updateState, which enables Apply
 * only while some page differs. Apply posts changes through the desktop's post man and connector,
 * stores settings and hides the panel. Cancel, logout and connection loss reload all pages and
 * hide it.
 */
package raft.karga.gui.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import raft.karga.core.Logger;
import raft.karga.core.User;
import raft.karga.net.Login;
import raft.karga.net.Logout;
import raft.karga.net.Visibility;
import raft.karga.world.KConfig;

/**
 * panel for setting options
 *
 */
public class OptionsPanel extends Swing.ListenerAlphaPanel {
    private static final long serialVersionUID = 1L;

    /**
     * Keys for the four pages; each GroupButton carries one, and showContent maps it to the panel
     * placed in the center.
     */
    private enum Content {
        VIDEO,
        AUDIO,
        PRIVACY,
        BALLOONS;
    }

    /**
     * Read once at class load; WindowSizeModel uses it as the strict upper bound for preset sizes
     * and as the extra top entry that stands for a maximized window.
     */
    private static final Dimension SCREEN_SIZE = Toolkit.getDefaultToolkit().getScreenSize();
    /**
     * Preset window sizes. A preset is offered only if it meets KConfig.MIN_WIDTH and MIN_HEIGHT
     * and is strictly smaller than the screen in both directions.
     */
    private static final List<Dimension> WINDOW_SIZES = Arrays.asList(
            new Dimension(512, 384),
            new Dimension(640, 480),
            new Dimension(800, 600),
            new Dimension(1024, 640),
            new Dimension(1280, 960),
            new Dimension(1400, 1050),
            new Dimension(1600, 1200),
            new Dimension(1920, 1440),
            new Dimension(2048, 1536),
            new Dimension(4096, 3072));
            
    /**
     * Holds one display mode per distinct resolution, sorted by area. It is built once when the
     * class loads.
     */
    private static final List<DisplayMode> DISPLAY_MODES = getDisplayModes();

    private final Logger logger = Logger.getLogger();
    private final ResourceBundle resources = ResourceBundle.getBundle("raft.karga.gui.swing.res.ROptionsPanel", KConfig.locale);
    /**
     * Supplies the post man, connector, world panel and window size. It is null only when started
     * from main, where the connection listener registration is skipped.
     */
    private final Desktop desktop;

    private final GroupsPanel groupsPanel = new GroupsPanel();
    private final VideoPanel videoPanel = new VideoPanel();
    private final AudioPanel audioPanel = new AudioPanel();
    private final PrivacyPanel privacyPanel = new PrivacyPanel();
    private final BalloonsPanel balloonsPanel = new BalloonsPanel();

    private final Swing.Panel centerPanel = new Swing.Panel();
    private final Swing.Button applyButton = new Swing.Button(resources.getString("applyButton"), Swing.BUTTON_COLOR);
    private final Swing.Button cancelButton = new Swing.Button(resources.getString("cancelButton"), Swing.BUTTON_COLOR);
    private final Swing.Button backButton = new Swing.Button(resources.getString("BACK_BUTTON"), Swing.BUTTON_COLOR);

    /**
     * Height of the whole panel with the video page in the center, measured once in the
     * constructor after the content pane is set.
     */
    public final int preferredHeight;

    /**
     * Set by login. PrivacyPanel.reset and isModified return early while it is null, and apply
     * skips the visibility change.
     */
    private User user;

    /**
     * Groups the default screen device's modes by a "WxH" key, dropping modes below the minimum
     * size. It then keeps one mode per group and sorts the result by area.
     */
    private static List<DisplayMode> getDisplayModes() {
        final List<DisplayMode> modes = new ArrayList<DisplayMode>();
        // LinkedHashMap keeps the groups in the device's reporting order until the final sort.
        final Map<String, List<DisplayMode>> tmpModes = new LinkedHashMap<String, List<DisplayMode>>();
        final GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        for (final DisplayMode mode : device.getDisplayModes()) {
            if (mode.getWidth() < KConfig.MIN_WIDTH || mode.getHeight() < KConfig.MIN_HEIGHT) continue;
            final String size = mode.getWidth() + "x" + mode.getHeight();
            final List<DisplayMode> sizeModes = tmpModes.containsKey(size) ? tmpModes.get(size) : new ArrayList<DisplayMode>();
            sizeModes.add(mode);
            tmpModes.put(size, sizeModes);
        }
        
        final DisplayMode currentMode = device.getDisplayMode();
        // Preference for each resolution: the desired color depth at the current mode's refresh
        // rate, then the desired depth with an unknown rate, then the largest bit depth.
        for (final List<DisplayMode> sizeModes : tmpModes.values()) {
            // A group with a single mode is taken as is, whatever its depth or rate.
            if (sizeModes.size() == 1) {
                modes.add(sizeModes.get(0));
                continue;
            }
            DisplayMode selectedMode =
                    pickMode(sizeModes, KConfig.DESIRED_COLOR_DEPTH, currentMode.getRefreshRate());
            if (selectedMode != null) {
                modes.add(selectedMode);
                continue;
            }
            selectedMode = pickMode(sizeModes, KConfig.DESIRED_COLOR_DEPTH, DisplayMode.REFRESH_RATE_UNKNOWN);
            if (selectedMode != null) {
                modes.add(selectedMode);
                continue;
            }
            // Fallback: the largest bit depth wins, and the strict > keeps the earliest mode on
            // ties.
            DisplayMode bestMode = sizeModes.get(0);
            for (final DisplayMode mode : sizeModes)
                if (mode.getBitDepth() > bestMode.getBitDepth()) bestMode = mode;
            modes.add(bestMode);
        }
        // Sorts ascending by pixel area; Collections.sort is stable, so resolutions with equal
        // area keep their grouping order.
        Collections.sort(modes, new Comparator<DisplayMode>() {
            public int compare(DisplayMode one, DisplayMode two) {
                Integer area1 = one.getWidth() * one.getHeight();
                Integer area2 = two.getWidth() * two.getHeight();
                return area1.compareTo(area2);
            }
        });
        return modes;
    }
    
    /**
     * Returns the first mode matching both values exactly, or null. Passing REFRESH_RATE_UNKNOWN
     * matches only modes that report an unknown rate.
     */
    private static DisplayMode pickMode(final List<DisplayMode> modes, final int bitDepth, final int refreshRate) {
        for (final DisplayMode mode : modes)
            if (mode.getBitDepth() == bitDepth && mode.getRefreshRate() == refreshRate) return mode;
        return null;
    }

    /**
     * Builds a readable description; null gives null. For example, 1024x768 at 32 bits and 60 Hz
     * gives "1024x768 32 bits  60 hertz", with two spaces because the depth part ends in a space.
     */
    public static String getDisplayModeString(final DisplayMode mode) {
        if (mode == null) return null;
        String s = mode.getWidth() + "x" + mode.getHeight();
        s += mode.getBitDepth() != DisplayMode.BIT_DEPTH_MULTI ? " " + mode.getBitDepth() + " bits " : " BIT_DEPTH_MULTI";
        s += mode.getRefreshRate() != DisplayMode.REFRESH_RATE_UNKNOWN ? " " + mode.getRefreshRate() + " hertz" : " REFRESH_RATE_UNKNOWN";
        return s;
    }

    /**
     * Picks the listed mode whose width is nearest the requested width; height is ignored. The
     * strict < keeps the earlier, smaller-area mode on ties: with widths 1024 and 1280 listed in
     * that order, a request for 1152 (128 away from both) returns the 1024 mode.
     */
    public static DisplayMode getDisplayMode(final int width, final int height) {
        if (DISPLAY_MODES.size() == 1) return DISPLAY_MODES.get(0);
        DisplayMode closestMode = DISPLAY_MODES.get(0);
        for (final DisplayMode mode : DISPLAY_MODES)
            if (Math.abs(mode.getWidth() - width) < Math.abs(closestMode.getWidth() - width)) closestMode = mode;
        return closestMode;
    }

    /**
     * Lays out the groups column on the left, the video page in the center and Apply and Cancel
     * below. It then binds Enter to apply and Escape to cancel while any descendant has focus.
     */
    public OptionsPanel(Desktop desktop) {
        this.desktop = desktop;
        // Registers this panel with the post man so that login, logout and connectionClosed below
        // receive connection events.
        if (desktop != null) desktop.getPostMan().addConnectionListener(this);

        Swing.Panel contentPane = new Swing.Panel();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(groupsPanel, BorderLayout.WEST);
        centerPanel.setBorder(BorderFactory.createEmptyBorder(0,5,0,5));
        centerPanel.setLayout(new BorderLayout());
        centerPanel.add(videoPanel, BorderLayout.CENTER);
        contentPane.add(centerPanel, BorderLayout.CENTER);
        Swing.Panel pnButtons = new Swing.Panel();
        applyButton.setFocusPainted(true);
        cancelButton.setFocusPainted(true);
        pnButtons.add(applyButton);
        pnButtons.add(cancelButton);
        contentPane.add(pnButtons, BorderLayout.SOUTH);

        super.setContentPane(contentPane);

        // Measured with the video page in place, since showContent has not yet swapped pages.
        preferredHeight = getPreferredSize().height;

        applyButton.addActionListener(applyAction);
        cancelButton.addActionListener(cancelAction);
        getActionMap().put("apply", applyAction);
        getActionMap().put("cancel", cancelAction);
        // The keys go through the action map, so the same Action objects serve both the buttons
        // and the keystrokes.
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke('\n'), "apply");
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke((char) KeyEvent.VK_ESCAPE), "cancel");

        // Whenever the panel is hidden, whether by apply, cancel or connection loss, focus goes
        // back to the world view.
        super.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentHidden(ComponentEvent e) {
                desktop.focusWorld();
            }
        });
    }

    /**
     * Only stores the user. The privacy page shows this user's lists only after the next reset.
     */
    public void login(Login login) {
        this.user = login.user;
    }

    public void logout(Logout logout) {
        connectionClosed();
    }

    /**
     * Discards unapplied edits by reloading every page from KConfig, the desktop and the user,
     * then hides the panel; Cancel takes this same path.
     */
    public void connectionClosed() {
        reset();
        setVisible(false);
    }

    /**
     * Replaces the single child of the center panel. revalidate and repaint are needed because
     * removeAll and add on a visible container do not lay it out again by themselves.
     */
    private void showContent(Content content) {
        centerPanel.removeAll();
        switch (content) {
            case VIDEO :
                centerPanel.add(videoPanel, BorderLayout.CENTER);
                break;
            case AUDIO :
                centerPanel.add(audioPanel, BorderLayout.CENTER);
                break;
            case PRIVACY :
                centerPanel.add(privacyPanel, BorderLayout.CENTER);
                break;
            case BALLOONS :
                centerPanel.add(balloonsPanel, BorderLayout.CENTER);
                break;
            default:
                throw new AssertionError("content: " + content);
        }
        centerPanel.revalidate();
        centerPanel.repaint();
    }

    /**
     * Runs from every slider and check box created by the helpers below, and after each deletion
     * from a user list.
     */
    private void updateState() {
        applyButton.setEnabled(isModified());
    }

    /**
     * Loads every page from current state and disables Apply, because freshly loaded controls
     * match the values they were read from.
     */
    public void reset() {
        videoPanel.reset();
        audioPanel.reset();
        balloonsPanel.reset();
        privacyPanel.reset();
        applyButton.setEnabled(false);
        backButton.setEnabled(false);
    }

    /**
     * Stores only the video, audio and balloons values; privacy changes are sent to the server by
     * applyAction instead.
     */
    private void saveSettings() {
        KConfig.Settings settings = new KConfig.Settings();
        settings.video = videoPanel.getSettings();
        settings.audio = audioPanel.getSettings();
        settings.balloons = balloonsPanel.getSettings();

        KConfig.saveSettings(settings);
        desktop.getPostMan().postSettingsSaved();
    }

    /**
     * Posts each modified page's settings separately. If any of video, audio or balloons changed,
     * it stores all three groups together, so unchanged pages are written with their current
     * control values.
     */
    private final Action applyAction = new AbstractAction() {
        public void actionPerformed(ActionEvent actionEvent) {
            boolean saveSettings = false;
            if (videoPanel.isModified()) {
                desktop.getPostMan().postVideoSettingsChanged(videoPanel.getSettings());
                saveSettings = true;
            }

            if (audioPanel.isModified()) {
                desktop.getPostMan().postAudioSettingsChanged(audioPanel.getSettings());
                saveSettings = true;
            }

            if (balloonsPanel.isModified()) {
                desktop.getPostMan().postBalloonsSettingsChanged(balloonsPanel.getSettings());
                saveSettings = true;
            }

            // Both lists are posted and sent together when either one has had a deletion since the
            // last reset.
            if (privacyPanel.invisiblePanel.modified || privacyPanel.visiblePanel.modified) {
                Set<String> visibleList = privacyPanel.visiblePanel.getUserList();
                Set<String> invisibleList = privacyPanel.invisiblePanel.getUserList();

                desktop.getPostMan().postUserChangedVisibilityList(visibleList, invisibleList);
                desktop.getConnector().sendMessage(new Visibility.OneChangedVisibilityList(user, visibleList, invisibleList));
            }

            // The box means invisible, so a box state equal to the visible flag signals a change.
            // For example, a visible user who ticks it yields visible = false.
            if (user != null && privacyPanel.invisibleCheckBox.isSelected() == user.isVisible()) {
                boolean visible = !privacyPanel.invisibleCheckBox.isSelected();
                desktop.getPostMan().postUserChangedVisibility(visible);
                desktop.getConnector().sendMessage(new Visibility.OneChangedVisibility(user, visible));
            }

            // Stores settings once, after all posts, however many pages changed.
            if (saveSettings) saveSettings();

            setVisible(false);
            desktop.focusWorld();
        }
    };

    private final Action cancelAction = new AbstractAction() {
        public void actionPerformed(ActionEvent actionEvent) {
            connectionClosed();
        }
    };

    /**
     * True when any page differs from the values it was loaded from; this drives the Apply
     * button's enabled state.
     */
    private boolean isModified() {
        return videoPanel.isModified() || audioPanel.isModified() || privacyPanel.isModified() || balloonsPanel.isModified();
    }

    /**
     * Common slider setup: ticks every majorSpacing with snapping on and no labels, plus a
     * listener that refreshes Apply on every change.
     */
    private Swing.Slider createSlider(String title, int min, int max, int val, int majorSpacing) {
        Swing.Slider slider = new Swing.Slider(title, Swing.LABEL_COLOR, Swing.LIGHT_TEXT_COLOR, JSlider.HORIZONTAL, min, max, val);
        slider.setPaintLabels(false);
        slider.setMajorTickSpacing(majorSpacing);
        slider.setPaintTicks(true);
        slider.setSnapToTicks(true);
        slider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                updateState();
            }
        });
        return slider;
    }

    /**
     * Every check box made here refreshes Apply whenever its state changes.
     */
    private Swing.CheckBox createCheckBox(String title) {
        Swing.CheckBox checkBox = new Swing.CheckBox(title, Swing.LABEL_COLOR);
        checkBox.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                updateState();
            }
        });
        return checkBox;
    }

    /**
     * Vertical column of toggle buttons in one ButtonGroup, so at most one is selected. Video
     * starts selected to match the page the constructor places in the center.
     */
    class GroupsPanel extends Swing.Panel {
        GroupButton videoButton = new GroupButton(resources.getString("video"), Content.VIDEO);
        GroupButton audioButton = new GroupButton(resources.getString("audio"), Content.AUDIO);
        GroupButton balloonsButton = new GroupButton(resources.getString("BALLOONS"), Content.BALLOONS);
        GroupButton privacyButton = new GroupButton(resources.getString("PRIVACY"), Content.PRIVACY);

        GroupsPanel() {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            add(videoButton);
            add(audioButton);
            add(balloonsButton);
            add(privacyButton);
            ButtonGroup group = new ButtonGroup();
            group.add(videoButton);
            group.add(audioButton);
            group.add(balloonsButton);
            group.add(privacyButton);
            videoButton.setSelected(true);
        }

        class GroupButton extends Swing.ToggleButton {
            final Content content;

            /**
             * Clicking shows this button's page. The change listener recolors the label on every
             * selection change, including when another button in the group takes the selection.
             */
            GroupButton(String label, final Content content) {
                super(label, Swing.LABEL_COLOR);
                this.content = content;
                setAlignmentX(0.5f);
                setBorderPainted(false);
                setMargin(new Insets(0,0,0,0));
                addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        showContent(content);
                    }
                });
                addChangeListener(new ChangeListener() {
                    public void stateChanged(ChangeEvent e) {
                        setForeground(isSelected() ? Swing.BUTTON_COLOR : Swing.LABEL_COLOR);
                    }
                });
            }
        }
    }

    /**
     * Video page: a resolution slider whose model switches between window sizes and full-screen
     * display modes, plus screen size, sampling and full-screen controls.
     */
    private class VideoPanel extends Swing.Panel {
        private final WindowSizeModel windowSizeModel = new WindowSizeModel();
        /**
         * Value is an index into DISPLAY_MODES, from 0 to size-1. It stays at 0 until reset runs
         * while KConfig.fullScreen is set.
         */
        private final DefaultBoundedRangeModel fullScreenSizeModel = new DefaultBoundedRangeModel(0,0,0, DISPLAY_MODES.size() - 1);
        private final Swing.Slider resolutionSlider;
        private final Swing.Slider samplingSlider;
        private final Swing.Slider screensizeSlider;
        private final Swing.CheckBox fullScreenCheckBox;

        private VideoPanel() {
            fullScreenCheckBox = createCheckBox(resources.getString("fullscreen"));
            // The slider value is an ordinal of KConfig.Sampling, starting at NORMAL.
            samplingSlider = createSlider(resources.getString("SAMPLING"), 0, KConfig.Sampling.values().length - 1, KConfig.Sampling.NORMAL.ordinal(), 1);
            // The 0 to 2 range is only a placeholder; windowSizeModel replaces it two lines below.
            resolutionSlider = createSlider(resources.getString("resolution"), 0, 2, 0, 1);
            screensizeSlider = createSlider(resources.getString("screenSize"), KConfig.MIN_SCREEN_SIZE, 10, 10, 1);
            resolutionSlider.setModel(windowSizeModel);
            // Listeners on a JSlider stay attached when its model is swapped, so both this title
            // update and updateState follow whichever model is active.
            resolutionSlider.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    updateResolutionTitle();
                }
            });

            // Swapping models changes both the range and the value shown, so the thumb jumps to
            // the index stored in the other model.
            fullScreenCheckBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (fullScreenCheckBox.isSelected()) {
                        resolutionSlider.setModel(fullScreenSizeModel);
                    } else {
                        resolutionSlider.setModel(windowSizeModel);
                        resolutionSlider.setEnabled(true);
                    }
                }
            });

            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            add(resolutionSlider);
            add(screensizeSlider);
            add(samplingSlider);
            add(fullScreenCheckBox);
        }

        /**
         * Loads the page from KConfig and the world panel. The full-screen index is recomputed
         * only when already in full screen; otherwise it keeps its previous value.
         */
        private void reset() {
            fullScreenCheckBox.setEnabled(KConfig.fullScreenAllowed);
            fullScreenCheckBox.setSelected(KConfig.fullScreen);
            samplingSlider.setValue(desktop.getWorldPanel().getSampling().ordinal());
            screensizeSlider.setValue(desktop.getWorldPanel().getScreenSize());
            // Rebuilds the window size list around the desktop's current size, so the slider
            // starts at that size.
            windowSizeModel.reset(desktop.getCorrectedSize(), desktop.isMaximized());
            if (KConfig.fullScreen) {
                final Dimension currentSize = desktop.getCorrectedSize();
                fullScreenSizeModel.setValue(DISPLAY_MODES.indexOf(getDisplayMode(currentSize.width, currentSize.height)));
            }
            resolutionSlider.setModel(KConfig.fullScreen ? fullScreenSizeModel : windowSizeModel);
        }

        private boolean isModified() {
            if (desktop.getWorldPanel().getSampling() != KConfig.Sampling.values()[samplingSlider.getValue()]) return true;
            if (fullScreenCheckBox.isSelected() != KConfig.fullScreen) return true;
            if (screensizeSlider.getValue() != desktop.getWorldPanel().getScreenSize()) return true;
            
            // In full screen, compares the chosen display mode's width and height with the
            // desktop's size; otherwise compares the selected list entry with it by Dimension
            // equality.
            final Dimension currentSize = desktop.getCorrectedSize();
            if (fullScreenCheckBox.isSelected()) {
                DisplayMode mode = DISPLAY_MODES.get(fullScreenSizeModel.getValue());
                if (currentSize.width != mode.getWidth() || currentSize.height != mode.getHeight()) return true;
            } else {
                Dimension size = windowSizeModel.sizes.get(windowSizeModel.getValue());
                if (!size.equals(currentSize)) return true;
            }
            return false;
        }

        /**
         * Exactly one of windowSize and displayMode is non-null, as chosen by the full-screen box.
         */
        private KConfig.Video getSettings() {
            final boolean fullScreen = fullScreenCheckBox.isSelected();
            // The top slider position counts as maximized. reset puts SCREEN_SIZE there unless the
            // window was already maximized, in which case the largest listed size holds that
            // position.
            final boolean maximized = !fullScreen && resolutionSlider.getValue() == resolutionSlider.getMaximum();
            final Dimension windowSize = fullScreen ? null : windowSizeModel.sizes.get(windowSizeModel.getValue());
            final DisplayMode displayMode = fullScreen ? DISPLAY_MODES.get(fullScreenSizeModel.getValue()) : null;
            final KConfig.Sampling sampling = KConfig.Sampling.values()[samplingSlider.getValue()];
            final int screenSize = screensizeSlider.getValue();
            return new KConfig.Video(fullScreen, maximized, windowSize, displayMode, sampling, screenSize);
        }

        /**
         * While the thumb is dragged, the title shows the size under it, or the maximized label at
         * the top window position. Once released, the title returns to the plain resolution label.
         */
        private void updateResolutionTitle() {
            Border border = resolutionSlider.getBorder();
            if (border != null && border instanceof TitledBorder) {
                TitledBorder titledBorder = (TitledBorder) border;
                if (fullScreenCheckBox.isSelected()) {
                    final DisplayMode mode = DISPLAY_MODES.get(fullScreenSizeModel.getValue());
                    titledBorder.setTitle(resolutionSlider.getValueIsAdjusting() ? mode.getWidth()+"x"+mode.getHeight() : resources.getString("resolution"));
                } else {
                    if (resolutionSlider.getValueIsAdjusting()) {
                        final int value = windowSizeModel.getValue();
                        if (value == resolutionSlider.getMaximum()) { //maximized
                            titledBorder.setTitle(resources.getString("maximized"));
                        } else {
                            Dimension size = windowSizeModel.sizes.get(value);
                            titledBorder.setTitle(size.width + "x" + size.height);
                        }
                    } else {
                        titledBorder.setTitle(resources.getString("resolution"));
                    }
                }
                resolutionSlider.repaint();
            }
        }

        /**
         * Range model whose value indexes sizes. It is rebuilt by reset each time the page is
         * loaded.
         */
        class WindowSizeModel extends DefaultBoundedRangeModel {
            private final List<Dimension> sizes = new ArrayList<Dimension>();

            WindowSizeModel() {
                // Starts with a list built around 512x384, unmaximized, before any desktop size is
                // known.
                reset(new Dimension(512,384), false);
            }

            /**
             * Example: on a 1280x1024 screen with a 1024x640 unmaximized window, the presets
             * 512x384, 640x480, 800x600 and 1024x640 pass (1280x960 fails, since 1280 is not below
             * 1280), less any below the minimum. 1280x1024 is then appended, and the value is the
             * index of 1024x640.
             */
            private void reset(Dimension currentSize, boolean maximized) {
                sizes.clear();
                for (Dimension size : WINDOW_SIZES)
                    if (size.width >= KConfig.MIN_WIDTH && size.height >= KConfig.MIN_HEIGHT && size.width < SCREEN_SIZE.width && size.height < SCREEN_SIZE.height) sizes.add(size);
                boolean found = false;
                for (Dimension size : sizes)
                    if (size.equals(currentSize)) {
                        found = true;
                        break;
                    }
                // A current size that is not a preset gets its own entry so that the slider can
                // show it.
                if (!found) sizes.add(currentSize);
                if (!maximized) sizes.add(SCREEN_SIZE);
                Collections.sort(sizes, new Comparator<Dimension>() {
                    public int compare(Dimension one, Dimension two) {
                        Integer area1 = one.width * one.height;
                        Integer area2 = two.width * two.height;
                        return area1.compareTo(area2);
                    }
                });
                // indexOf uses equals, so a currentSize equal to a preset selects that preset's
                // entry.
                super.setMinimum(0);
                super.setMaximum(sizes.size() - 1);
                super.setValue(sizes.indexOf(currentSize));
            }
        }
    }

    /**
     * Audio page: volume, mute, ambient sound, dynamic sounds and reversed stereo.
     */
    private class AudioPanel extends Swing.Panel {
        private final Swing.Slider volumeSlider;
        private final Swing.CheckBox muteCheckBox = createCheckBox(resources.getString("mute"));
        private final Swing.CheckBox ambientSoundCheckBox = createCheckBox(resources.getString("AMBIENT_SOUND"));
        private final Swing.CheckBox dynamicSoundsCheckBox = createCheckBox(resources.getString("DYNAMIC_SOUNDS"));
        private final Swing.CheckBox reverseStereoCheckBox = createCheckBox(resources.getString("REVERSE_STEREO"));

        AudioPanel() {
            // Runs from -12 to 12 with ticks every 6; snapping is turned off next, so every
            // integer step can be chosen.
            volumeSlider = createSlider(resources.getString("volume"), -12, 12, 0, 6);
            volumeSlider.setSnapToTicks(false);

            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            add(volumeSlider);
            add(muteCheckBox);
            add(ambientSoundCheckBox);
            add(dynamicSoundsCheckBox);
            add(reverseStereoCheckBox);
        }

        /**
         * Clamps the stored gain into the slider range, so a gain of 20 shows as 12. isModified
         * compares against the raw stored value, so that case then reads as modified.
         */
        private void reset() {
            int volume = KConfig.overAllGain;
            if (volume < volumeSlider.getMinimum()) volume = volumeSlider.getMinimum();
            if (volume > volumeSlider.getMaximum()) volume = volumeSlider.getMaximum();
            volumeSlider.setValue(volume);
            muteCheckBox.setSelected(KConfig.mute);
            ambientSoundCheckBox.setSelected(KConfig.playAmbientSound);
            dynamicSoundsCheckBox.setSelected(KConfig.dynamicSounds);
            reverseStereoCheckBox.setSelected(KConfig.reverseStereo);
        }

        private boolean isModified() {
            if (KConfig.overAllGain != volumeSlider.getValue()) return true;
            if (muteCheckBox.isSelected() != KConfig.mute) return true;
            if (ambientSoundCheckBox.isSelected() != KConfig.playAmbientSound) return true;
            if (dynamicSoundsCheckBox.isSelected() != KConfig.dynamicSounds) return true;
            if (reverseStereoCheckBox.isSelected() != KConfig.reverseStereo) return true;
            return false;
        }

        private KConfig.Audio getSettings() {
            return new KConfig.Audio(
                    muteCheckBox.isSelected(), 
                    ambientSoundCheckBox.isSelected(), 
                    dynamicSoundsCheckBox.isSelected(),
                    reverseStereoCheckBox.isSelected(),
                    volumeSlider.getValue());
        }
    }

    /**
     * Privacy page: an invisible check box above two name lists, which can only shrink here
     * through the delete buttons.
     */
    private class PrivacyPanel extends Swing.Panel {
        private final Swing.CheckBox invisibleCheckBox = createCheckBox(resources.getString("BE_INVISIBLE_TITLE"));
        private final PrivacyPanel.UserListPanel invisiblePanel = new PrivacyPanel.UserListPanel(resources.getString("INVISIBLE_LIST_TITLE"));
        private final PrivacyPanel.UserListPanel visiblePanel = new PrivacyPanel.UserListPanel(resources.getString("VISIBLE_LIST_TITLE"));

        public PrivacyPanel() {
            setLayout(new BorderLayout());

            Swing.Panel centerPanel = new Swing.Panel(new GridLayout(2,1));
            centerPanel.add(invisiblePanel);
            centerPanel.add(visiblePanel);
            add(invisibleCheckBox, BorderLayout.NORTH);
            add(centerPanel, BorderLayout.CENTER);
            // The box is drawn in the off color while ticked.
            invisibleCheckBox.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    invisibleCheckBox.setForeground(invisibleCheckBox.isSelected() ? Swing.OFF_COLOR : Swing.LABEL_COLOR);
                }
            });
        }

        private void reset() {
            if (user == null) return;
            invisibleCheckBox.setSelected(!user.isVisible());
            invisiblePanel.reset(user.getInvisibleList());
            visiblePanel.reset(user.getVisibleList());
        }

        /**
         * As in applyAction, a box state equal to the user's visible flag counts as a change.
         */
        private boolean isModified() {
            if (user == null) return false;
            return invisiblePanel.modified || visiblePanel.modified || invisibleCheckBox.isSelected() == user.isVisible();
        }

        /**
         * Shows one collection of user names with a delete button for the selected entries.
         */
        class UserListPanel extends Swing.Panel {
            private UserNamesListModel listModel = null;
            private final Swing.List userList = new Swing.List(Swing.LABEL_COLOR, Swing.LIGHT_TEXT_COLOR);
            private final Swing.Button deleteButton = new Swing.Button(resources.getString("DELETE_BUTTON"), Swing.BUTTON_COLOR);
            /**
             * Set by any deletion and cleared only by reset.
             */
            private boolean modified = false;

            private UserListPanel(String title) {
                setLayout(new BorderLayout());
                setBorder(BorderFactory.createTitledBorder(null, title, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, Swing.LIGHT_TEXT_COLOR));

                Swing.ScrollPane scrollPane = new Swing.ScrollPane(userList);
                scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
                add(scrollPane, BorderLayout.CENTER);

                Swing.Panel pnButtons = new Swing.Panel();
                pnButtons.setLayout(new BoxLayout(pnButtons, BoxLayout.Y_AXIS));
                deleteButton.setBorderPainted(false);
                deleteButton.setMargin(new Insets(0,0,0,0));
                deleteButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Removes each selected value by equality and refreshes Apply after each
                        // removal.
                        Object[] selection = userList.getSelectedValues();
                        for (Object o : selection) {
                            modified = true;
                            listModel.removeElement(o);
                            updateState();
                        }
                    }
                });
                pnButtons.add(deleteButton);
                add(pnButtons, BorderLayout.EAST);

                // Delete is enabled only while at least one entry is selected.
                userList.addListSelectionListener(new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        deleteButton.setEnabled(userList.getSelectedValues().length != 0);
                    }
                });
            }

            /**
             * Wraps the names in a new model holding its own list copy, so deletions never touch
             * the passed collection.
             */
            private void reset(Collection<String> userNames) {
                modified = false;
                listModel = new UserNamesListModel(userNames);
                userList.setModel(listModel);
                deleteButton.setEnabled(false);
            }

            /**
             * Returns a new set, so duplicate names collapse and list order is lost.
             */
            private Set<String> getUserList() {
                return new HashSet<String>(listModel.userNames);
            }
        }

        /**
         * List model backed by its own list of names. Only reading, indexOf and removeElement are
         * overridden, so other DefaultListModel methods act on the inherited storage, not on
         * userNames.
         */
        class UserNamesListModel extends DefaultListModel {
            final List<String> userNames;

            UserNamesListModel(Collection<String> userNames) {
                this.userNames = new ArrayList<String>(userNames);
            }

            @Override
            public Object getElementAt(int index) {
                return userNames.get(index);
            }

            @Override
            public int getSize() {
                return userNames.size();
            }

            @Override
            public int indexOf(Object o) {
                return userNames.indexOf(o);
            }

            /**
             * Removes the first equal entry and tells the list view which single index went. It
             * returns false when the name is absent.
             */
            @Override
            public boolean removeElement(Object o) {
                int index = indexOf(o);
                if (index != -1) {
                    userNames.remove(index);
                    fireIntervalRemoved(this, index, index);
                    return true;
                } else return false;
            }
        }
    }
    
    /**
     * Balloons page: the size slider runs from 50 to 200 and the period slider from 5000 to 45000.
     * Both start at the KConfig values read at construction and do not snap to ticks.
     */
    private class BalloonsPanel extends Swing.Panel {
        private final Swing.Slider sizeSlider = createSlider(resources.getString("BALLOONS_SIZE"), 50, 200, KConfig.balloonsFontSizeMultiplier, 50);
        private final Swing.Slider periodSlider = createSlider(resources.getString("BALLOONS_PERIOD"), 5000, 45000, KConfig.balloonsShowPeriod, 10000);
        private final Swing.CheckBox balloonsEnabledCheckBox = createCheckBox(resources.getString("BALLOONS_ENABLED"));
        private final Swing.CheckBox fpsBalloonsCheckBox = createCheckBox(resources.getString("FPS_BALLOONS"));
        private final Swing.CheckBox namesOnBalloonsCheckBox = createCheckBox(resources.getString("NAME_ON_BALLOONS"));

        BalloonsPanel() {
            sizeSlider.setSnapToTicks(false);
            periodSlider.setSnapToTicks(false);

            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            add(sizeSlider);
            add(periodSlider);
            add(balloonsEnabledCheckBox);
            add(fpsBalloonsCheckBox);
            add(namesOnBalloonsCheckBox);
        }

        /**
         * Clamps stored values into the slider ranges, so a period of 60000 shows as 45000;
         * isModified then compares the raw stored value.
         */
        private void reset() {
            int size = KConfig.balloonsFontSizeMultiplier;
            if (size < sizeSlider.getMinimum()) size = sizeSlider.getMinimum();
            if (size > sizeSlider.getMaximum()) size = sizeSlider.getMaximum();
            sizeSlider.setValue(size);
            
            int period = KConfig.balloonsShowPeriod;
            if (period < periodSlider.getMinimum()) period = periodSlider.getMinimum();
            if (period > periodSlider.getMaximum()) period = periodSlider.getMaximum();
            periodSlider.setValue(period);
            
            balloonsEnabledCheckBox.setSelected(KConfig.balloonsEnabled);
            fpsBalloonsCheckBox.setSelected(KConfig.showFirstPersonBalloons);
            namesOnBalloonsCheckBox.setSelected(KConfig.showUserNameOnBalloons);
        }

        private boolean isModified() {
            if (KConfig.balloonsFontSizeMultiplier != sizeSlider.getValue()) return true;
            if (KConfig.balloonsShowPeriod != periodSlider.getValue()) return true;
            if (balloonsEnabledCheckBox.isSelected() != KConfig.balloonsEnabled) return true;
            if (fpsBalloonsCheckBox.isSelected() != KConfig.showFirstPersonBalloons) return true;
            if (namesOnBalloonsCheckBox.isSelected() != KConfig.showUserNameOnBalloons) return true;
            return false;
        }

        private KConfig.Balloons getSettings() {
            return new KConfig.Balloons(
                    balloonsEnabledCheckBox.isSelected(), 
                    fpsBalloonsCheckBox.isSelected(), 
                    namesOnBalloonsCheckBox.isSelected(),
                    sizeSlider.getValue(),
                    periodSlider.getValue());
        }
    }

    /**
     * Shows the panel alone in a frame with no desktop.
     */
    public static void main(String[] args) {
        OptionsPanel optionsPanel = new OptionsPanel(null);
        Swing.showFrame("options panel", optionsPanel);
    }
}
