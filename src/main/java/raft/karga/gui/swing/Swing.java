/*
 * Collects shared Swing styling and helpers for the client GUI: fixed fonts and colors, a
 * name-to-color map, helpers for frames and images, and component subclasses that are mostly
 * non-opaque and paint their text antialiased. AlphaPanel stacks a half-transparent black rounded
 * backdrop under a content component in a layered pane, and ListenerAlphaPanel adds empty
 * implementations of the client's Mail listener interfaces on top of it. ColorPane appends styled
 * text to a read-only text pane, reads inline <c=name>...</c> tags against COLOR_MAP and drops its
 * oldest lines past a maximum count. ScrollPane, ScrollBar and ArrowButton together give a scroll
 * pane with an unpainted track and outline-drawn thumb and arrows.
 */
package raft.karga.gui.swing;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.metal.MetalScrollBarUI;
import javax.swing.plaf.metal.MetalTabbedPaneUI;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import raft.karga.client.Gui;
import raft.karga.client.Mail;
import raft.karga.core.Logger;
import raft.karga.net.Act;
import raft.karga.net.ActionBlock;
import raft.karga.net.Friend;
import raft.karga.net.Game;
import raft.karga.net.Login;
import raft.karga.net.Logout;
import raft.karga.net.Look;
import raft.karga.net.Move;
import raft.karga.net.OneChangedAwayStatus;
import raft.karga.net.Papel;
import raft.karga.net.SystemMessage;
import raft.karga.net.Visibility;
import raft.karga.world.KConfig;
import raft.karga.world.KObject3D;
import raft.karga.world.User3D;

/**
 * Provides miscellaneous functionality for dealing with Swing.<br>
 **/
@SuppressWarnings({"MagicConstant", "ImplicitNumericConversion", "SerializableInnerClassWithNonSerializableOuterClass", "BooleanMethodNameMustStartWithQuestion", "unchecked", "rawtypes"})
public class Swing
{
    /**
     * Where to stay opaque or not.
     */
    public static final boolean     ALPHA_ON                       = true ;
    // Paired with ALPHA_ON as readable names for an opacity flag; neither is read anywhere in this
    // class.
    public static final boolean     ALPHA_OFF                      = false;

    //fonts.
    public static final Font        DEFAULT_FONT                   = new JLabel().getFont ();
    // DEFAULT_FONT is copied from a fresh JLabel when the class initializes, so it follows
    // whatever look and feel is installed at that moment; the fixed fonts here always use the
    // logical Dialog family at the given point size.
    public static final Font        SMALL_FONT                     = new Font(Font.DIALOG, Font.PLAIN, 10);
    public static final Font        SMALLLER_FONT                  = new Font(Font.DIALOG, Font.PLAIN, 8);
    public static final Font        LARGER_FONT                    = new Font(Font.DIALOG, Font.PLAIN, 12);

    //colors.
    public static final Color       LABEL_COLOR                    = new Color(0xff9900);
    // BUTTON_COLOR shares this value, so changing the title color also changes the button color.
    public static final Color       TITLE_COLOR                    = new Color(0x5889d3);
    public static final Color       BUTTON_COLOR                   = TITLE_COLOR;
    public static final Color       TEXT_COLOR                     = Color.GRAY;
    public static final Color       LIGHT_TEXT_COLOR               = Color.LIGHT_GRAY;
    public static final Color       KARGA_COLOR                    = Color.LIGHT_GRAY;
    public static final Color       USER_NAME_COLOR                = LABEL_COLOR;
    public static final Color       ON_COLOR                       = Color.GREEN;
    public static final Color       OFF_COLOR                      = Color.RED;
    public static final Color       WARNING_COLOR                  = Color.YELLOW;
    // Maps the short names accepted inside ColorPane's <c=name> tags to the colors above; it is
    // filled once in the static block below and then wrapped as unmodifiable, so any later put
    // throws.
    public static final Map<String, Color> COLOR_MAP;
    static
    {
        Map<String, Color> colors = new HashMap<String, Color>();
        colors.put("label", LABEL_COLOR);
        colors.put("title", TITLE_COLOR);
        colors.put("button", BUTTON_COLOR);
        colors.put("text", TEXT_COLOR);
        colors.put("light-text", LIGHT_TEXT_COLOR);
        colors.put("karga", KARGA_COLOR);
        colors.put("user", USER_NAME_COLOR);
        colors.put("on", ON_COLOR);
        colors.put("off", OFF_COLOR);
        colors.put("warning", WARNING_COLOR);

        // The wrapper keeps a reference to the local HashMap, which nothing else can reach once
        // the static block ends, so the map's contents are fixed from here on.
        COLOR_MAP = Collections.unmodifiableMap(colors);
    }

    // Used as both the width and the height of each ArrowButton's preferred size.
    public static final int         SCOLL_BAR_SIZE                 = 20;

    //scrolling.
    public static final boolean     INCREASE                       = true;
    // INCREASE and DECREASE are passed to ArrowButton to choose which arc it draws.
    public static final boolean     DECREASE                       = false;

    // One 2-pixel stroke shared by every ScrollBar thumb painter; BasicStroke is immutable, so
    // sharing it across instances is fine.
    private static final Stroke stroke = new BasicStroke(2.0f);

    /**
     * shows a frame containing the given component, and configures the frame to end the vm when the frame is closed.
     *
     * @param title a title for the frame.
     * @param component the component to show in the frame.
     * @return the frame which was created.
     */
    public static JFrame showFrame(String title, JComponent component)
    {
        // EXIT_ON_CLOSE ends the whole VM when this frame is closed, not only the frame, so use
        // the three-argument form for secondary windows.
        return showFrame(title, component, JFrame.EXIT_ON_CLOSE);
    }

    /**
     * shows a frame containing the given component.
     *
     * @param title a title for the frame.
     * @param component the component to show in the frame.
     * @param defaultCloseOperation what to do when closing the frame. see JFrame.setDefaultCloseOperation(defaultCloseOperation).
     * @return the frame which was created.
     */
    public static JFrame showFrame(String title, JComponent component, int defaultCloseOperation)
    {
        // The frame is built, sized and shown in this order; pack must come before setVisible so
        // the frame opens at the component's preferred size instead of a tiny default.
        JFrame frame = new JFrame(title);

        frame.add(component);
        frame.pack();

        frame.setDefaultCloseOperation(defaultCloseOperation);
        frame.setVisible(true);

        return frame;
    }

    /**
     * Draws the given component in an image.
     *
     * @param c component to draw.
     * @return image with the drawn component.
     */
    public static BufferedImage drawComponent(JComponent c)
    {
        // The component is put into a hidden undecorated frame only so that pack runs layout and
        // gives it a real size; adding it there takes it out of any container it was in before,
        // and it is left inside the disposed frame afterwards, so a caller that wants it on screen
        // has to add it again.
        JFrame frame = new JFrame();
        frame.setUndecorated(true);

        frame.add(c);
        frame.pack();

        // Double buffering stays switched off on the component after this call; nothing here turns
        // it back on.
        c.setDoubleBuffered(false); // when we draw it to the image.
        Dimension size = c.getSize();

        // A component whose preferred size packs to zero in either dimension cannot back a
        // BufferedImage, since that constructor rejects non-positive sizes, so that case falls
        // through to a 1x1 fully transparent image.
        if (size.width > 0 && size.height > 0)
        {
            BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
            Graphics g = image.createGraphics();

            // paint, not paintComponent, is called so the border and children are drawn into the
            // image too.
            c.paint(g);

            g.dispose();

            frame.dispose();

            return image;
        }

        frame.dispose();

        return new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
    }

    /**
     * Draws the given component on the given graphics object.
     *
     * @param g graphics to draw on.
     * @param c component to draw.
     * @param x x location to draw in.
     * @param y y location to draw in.
     */
    public static void drawComponent(Graphics g, JComponent c, int x, int y)
    {
        // Same hidden-frame trick as the image version: packing is what sizes the component before
        // it is painted, with the same side effect of moving it into this frame.
        JFrame frame = new JFrame();
        frame.setUndecorated(true);

        frame.add(c);
        frame.pack();

        c.setDoubleBuffered(false); // when we draw it to the graphics.
        Dimension size = c.getSize();

         //draws the component.
        Graphics g2 = g.create(x, y, size.width, size.height);

        c.paint(g2);

        g2.dispose();

        frame.dispose();
    }

    /**
     * gets the image resource at the given path as a buffered image.
     *
     * @param resourceName path to the image to use.
     * @return image which was loaded, or null if it couldn't be loaded.
     */
    public static BufferedImage loadImage(String resourceName)
    {
        try
        {
            // getResource resolves the name against this class's package unless it starts with
            // '/', and yields null for a missing resource; ImageIO.read then throws on the null
            // URL, so a missing file ends in the catch below like any other read error.
            // ImageIO.read can also return null with no exception when no installed reader knows
            // the format.
            return ImageIO.read(Swing.class.getResource(resourceName));
        }
        catch (Exception e)
        {
            // Failures are only logged, never rethrown, so every caller has to handle a null
            // image.
            Logger.getLogger().warning("couldnt load image {0} {1}", resourceName, e);

            return null;
        }
    }

    /**
     * creates an empty string with the given length. (just full of spaces.)
     *
     * @param size length of requested string.
     * @return string with the given length.
     */
    public static String getEmptyString(int size)
    {
        // For size zero or negative the loop never runs and the empty string comes back; for
        // example size 3 gives a string of three spaces.
        String s = "";

        for (int i = 0; i < size; ++i)
        {
            s += " ";
        }

        return s;
    }

    /**
     * A label with antialiased text.
     */
    public static class Label extends JLabel
    {
        /**
         * Every Label paints through the antialiasing paintComponent below, whichever constructor
         * is used.
         */
        public Label(Icon icon)
        {
            super(icon);
        }

        public Label(String text)
        {
            super(text);
        }

        public Label(String text, Color color)
        {
            super(text);

            setForeground(color);
        }

        public Label(String text, Color color, int horizontalAlignment)
        {
            // The longer constructors chain through the shorter ones, so the color is always
            // applied before the alignment and the alignment before the font.
            this(text, color);

            setHorizontalAlignment(horizontalAlignment);
        }

        public Label(String text, Color color, int horizontalAlignment, Font font)
        {
            this(text, color, horizontalAlignment);

            setFont(font);
        }

        protected void paintComponent(Graphics g)
        {
            Graphics2D g2d = (Graphics2D)g;
            // Text antialiasing is switched on, while the general rendering hint asks for speed
            // over quality; the hints are set on the graphics passed in just before the normal
            // JLabel painting runs.
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

            super.paintComponent(g2d);
        }
    }

    /**
     * A transparent panel.
     */
    public static class Panel extends JPanel
    {
        public Panel()
        {
            // A non-opaque panel paints no background, so whatever sits behind it shows through;
            // the layout constructor below reuses this one so the transparency is never skipped.
            super.setOpaque(false);
        }

        public Panel(LayoutManager layoutManager)
        {
            this();

            setLayout(layoutManager);
        }
    }

    public static class AlphaPanel extends JLayeredPane
    {
        /**
         * Half-strength SRC_OVER: each pixel of the backdrop image is drawn at 50% of its own
         * alpha over what lies below.
         */
        private final Composite alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);

        /**
         * Stays null until setContentPane runs; the resize listener and the size methods all check
         * for null before using it.
         */
        private JComponent contentPane;

        /**
         * width and height start at 1 and are kept at least 1, because a BufferedImage cannot have
         * a zero or negative side; image is rebuilt at this size in createImage.
         */
        private BufferedImage image = null;
        private int width = 1;
        private int height = 1;

        /**
         * Bottom-layer panel that draws the backdrop image stretched to the current width and
         * height at half alpha, then restores the previous composite so later painting on the same
         * graphics is not faded.
         */
        private final JPanel alphaPanel = new JPanel()
        {
            protected void paintComponent(Graphics g)
            {
                Graphics2D g2d = (Graphics2D)g;

                Composite composite = g2d.getComposite();

                g2d.setComposite(alpha);

                g2d.drawImage(image, 0, 0, width, height, null);

                g2d.setComposite(composite);
            }
        };

        public AlphaPanel(JComponent contentPane)
        {
            // Runs the no-argument constructor first so the backdrop layer and the resize listener
            // exist before the content is added above them.
            this();

            setContentPane(contentPane);
        }

        public AlphaPanel()
        {
            // Layer 0 holds the backdrop; setContentPane puts the content on layer 1, so the
            // content is always painted over the backdrop.
            super.add(alphaPanel, Integer.valueOf(0));

            // Builds a first 1x1 image so the backdrop panel has something to draw before the
            // first resize arrives.
            createImage();

            addComponentListener(new ComponentAdapter()
            {
                public void componentResized(ComponentEvent event)
                {
                    // A JLayeredPane has no layout manager here, so on every resize both layers
                    // are stretched by hand to fill the whole panel from its top-left corner.
                    Rectangle bounds = new Rectangle(getSize());

                    alphaPanel.setBounds(bounds);

                    if (contentPane != null)
                        contentPane.setBounds(bounds);

                    width = bounds.width;
                    height = bounds.height;

                    // A collapsed panel keeps a 1-pixel backdrop; for example a 0x40 size still
                    // gives width 1 and height 40 for the new image.
                    if (width <= 0)
                        width = 1;

                    if (height <= 0)
                        height = 1;

                    revalidate();

                    // A new image is made for each resize, so the rounded corners keep their
                    // 10-pixel radius instead of being stretched with the image.
                    createImage();
                }
            });
        }

        public void setContentPane(JComponent contentPane)
        {
            this.contentPane = contentPane;

            // The content gets the panel's current size at once; if the panel has not been sized
            // yet this is 0x0 and the next resize event corrects it.
            this.contentPane.setBounds(new Rectangle(getSize()));

            // Added with super.add so it lands directly in layer 1 of this layered pane.
            super.add(contentPane, Integer.valueOf(1));
        }

        public Dimension getPreferredSize()
        {
            // Layout around this panel sees the content's preferred size, since the backdrop has
            // none of its own.
            return contentPane != null ? contentPane.getPreferredSize() : super.getPreferredSize();
        }

        public void setPreferredSize(Dimension preferredSize)
        {
            // The size is stored on the content as well as on this panel, so getPreferredSize
            // above returns it whether or not a content pane is set.
            if (contentPane != null)
                contentPane.setPreferredSize(preferredSize);

            super.setPreferredSize(preferredSize);
        }

        public void setVisible(boolean visible)
        {
            // On the event dispatch thread the change happens at once; from any other thread it is
            // queued, so on that path the visibility has not changed yet when this method returns.
            if (SwingUtilities.isEventDispatchThread())
            {
                super.setVisible(visible);
            }
            else
            {
                SwingUtilities.invokeLater(new Runnable() //visibility must change on the event dispatch thread.
                {
                    public void run()
                    {
                        // AlphaPanel.super is needed here: inside the Runnable a plain
                        // super.setVisible would refer to Object, and this.setVisible would only
                        // route back through this override.
                        AlphaPanel.super.setVisible(visible);
                    }
                });
            }
        }

        private void createImage()
        {
            // Always replaces the image field; the backdrop panel reads it on its next paint, and
            // each resize calls this to rebuild at the new width and height.
            image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

            Graphics2D g2d = image.createGraphics();

            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setColor(Color.BLACK);

            // Opaque black rounded rectangle over the whole image with 10-pixel arcs; the
            // half-alpha composite at paint time is what makes it translucent, so the pixels here
            // stay fully opaque.
            g2d.fillRoundRect(0, 0, width, height, 10, 10);

            g2d.dispose();
        }

    }

    /**
     * A simple abstraction for the AlphaPanel - so you don't have to implement all the listener methods of everything.
     */
    public static class ListenerAlphaPanel extends AlphaPanel implements Mail.ConnectionListener, Mail.SystemListener, Mail.WindowListener, Mail.OneMoveListener, Mail.UserMoveListener, Mail.UserActListener, Mail.OneActListener, Mail.SuggestionListener, Mail.PapelListener, Mail.GameListener, Mail.SelectionListener, Mail.ApperanceListener, Mail.VisibilityListener, Mail.ConfigurationListener, Mail.ActivityListener, Mail.FriendListener
    {
        /**
         * Leaves the content pane unset; setContentPane must be called before anything but the
         * backdrop is shown.
         */
        public ListenerAlphaPanel()
        {

        }

        public ListenerAlphaPanel(JComponent contentPane)
        {
            super(contentPane);
        }

        /**
         * Every callback from here down has an empty body, so an instance can be registered for
         * all these Mail listener types and a subclass overrides only the events it reacts to.
         */
        public void login(Login login)
        {

        }

        public void logout(Logout logout)
        {

        }

        public void connectionClosed()
        {

        }

        public void systemMessageArrived(SystemMessage systemMessage)
        {

        }

        public void actionBlocked(ActionBlock actionBlock)
        {

        }

        public void windowActivated()
        {

        }

        public void windowDeactivated()
        {

        }

        public void oneEntered(Move.OneEntered oneEntered)
        {

        }

        public void oneExiting(Move.OneExited oneExited)
        {

        }

        public void oneExited(Move.OneExited oneExited)
        {

        }

        public void oneAppeared(Move.OneAppeared oneAppeared)
        {

        }

        public void oneChangedNode(Move.OneChangedNode oneChangedNode)
        {

        }

        public void oneTeleported(Move.OneTeleported oneTeleported)
        {

        }

        public void oneMoved(Move.OneMoved oneMoved)
        {

        }

        public void userEntered(Move.UserEntered userEntered)
        {

        }

        public void userAppeared(Move.UserAppeared userAppeared)
        {

        }

        public void userChangedNode(Move.UserChangedNode userChangedNode)
        {

        }

        public void userTeleported(Move.UserTeleported userTeleported)
        {

        }

        public void actionEnded(Act.ActionEnded actionEnded)
        {

        }

        public void userStartedAction(Act.UserStartedAction userStarted)
        {

        }

        public void userStartedGame(Act.UserStartedGame userStartedGame)
        {

        }

        public void userStopped(Act.UserStopped userStopped)
        {

        }

        public void userSaid(Act.OneSaid userSaid)
        {

        }

        public void someStarted(Act.SomeStarted someStarted)
        {

        }

        public void someDid(Act.SomeDid someDid)
        {

        }

        public void someStopped(Act.SomeStopped someStopped)
        {

        }

        public void oneSaid(Act.OneSaid oneSaid)
        {

        }

        public void oneActed(Act.OneActed oneActed)
        {

        }

        public void userSuggested(Act.Suggest suggest)
        {

        }

        public void oneSuggested(Act.OneSuggested oneSuggested)
        {

        }

        public void suggestionDone(Act.SuggestionDone suggestionDone)
        {

        }

        public void oneAcceptedSuggestion(Act.OneAcceptedSuggestion oneAccepted)
        {

        }

        public void oneRejected(Act.OneRejectedSuggestion oneRejected)
        {

        }

        public void oneChangedWantSuggestion(Act.OneChangedWantSuggestion oneChangedWantSuggestion)
        {

        }

        public void oneRequestedPapel(Papel.OneRequestedPapel oneRequestedPapel)
        {

        }

        public void oneAcceptedPapelRequest(Papel.OneAcceptedPapelRequest oneAcceptedPapelRequest)
        {

        }

        public void oneRejectedPapelRequest(Papel.OneRejectedPapelRequest oneRejectedPapelRequest)
        {

        }

        public void wealthChanged(Papel.WealthChanged wealthChanged)
        {

        }

        public void turnCompleted(Game.TurnCompleted turnCompleted)
        {

        }

        public void gameCompleted(Game.GameCompleted gameCompleted)
        {

        }

        public void mouseOverNone()
        {

        }

        public void mouseOverUser()
        {

        }

        /**
         * Overload of the no-argument mouseOverUser above; each of the two is a separate no-op
         * that can be overridden on its own.
         */
        public void mouseOverUser(User3D user3d)
        {

        }

        public void mouseOverObject(KObject3D kobject3d)
        {

        }

        public void selectionChanged(Gui.Selection selection)
        {

        }

        public void oneChangedApperance(Look.OneChangedApperance oneChangedApperance)
        {

        }

        public void userChangedVisibility(boolean visible)
        {

        }

        /**
         * Receives the visible and invisible name sets as given; nothing here stores or reads
         * them.
         */
        public void userChangedVisibilityList(Set<String> visibleList, Set<String> invisibleList)
        {

        }

        public void oneChangedVisibility(Visibility.OneChangedVisibility oneChangedVisibility)
        {

        }

        public void oneChangingVisibilityList(Visibility.OneChangedVisibilityList oneChangedVisibilityList)
        {

        }

        public void oneChangedVisibilityList(Visibility.OneChangedVisibilityList oneChangedVisibilityList)
        {

        }

        public void videoSettingsChanged(KConfig.Video settings)
        {

        }

        public void audioSettingsChanged(KConfig.Audio settings)
        {

        }

        public void balloonsSettingsChanged(KConfig.Balloons settings)
        {

        }

        public void settingsSaved()
        {

        }

        public void settingsLoaded()
        {

        }

        public void userDidSomething()
        {
        }

        public void oneChangedAwayStatus(OneChangedAwayStatus awayStatus)
        {
        }

        public void onUserBecameFriend(Friend.UserBecameFriend userBecameFriend)
        {

        }

        public void onUserBecameUnFriend(Friend.UserBecameUnFriend userBecameUnFriend)
        {

        }

        public void onOneSuggestedFriendShip(Friend.OneSuggestedFriendShip oneSuggestedFriendShip)
        {

        }

        public void onFriendLoggedIn(Friend.FriendLoggedIn friendLoggedIn)
        {

        }

        public void onFriendLoggedOut(Friend.FriendLoggedOut friendLoggedOut)
        {

        }

        public void onFriendStatusChanged(Friend.FriendStatusChanged friendStatusChanged)
        {

        }

        public void onFriendSuggestionSent(String withUser)
        {
        }
    }

    /**
     * A button without a filled content area, with a hand cursor and antialiased text.
     */
    public static class Button extends JButton
    {
        /**
         * Both constructors end in init, so a button made from an Action gets the same look as one
         * made from plain text.
         */
        public Button(Action action, Color foreground)
        {
            super(action);

            init(foreground);
        }

        public Button(String text, Color foreground)
        {
            super(text);

            init(foreground);
        }

        private void init(Color foreground)
        {
            super.setForeground(foreground);

            // With no content area fill and no focus ring, only the text, icon and border are
            // painted; the margin keeps 10 pixels on the left and right and none above or below.
            super.setContentAreaFilled(false);
            super.setFocusPainted(false);
            super.setMargin(new Insets(0, 10, 0, 10));

            // The hand cursor shows while the pointer is over the button.
            super.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }

        protected void paintComponent(Graphics g)
        {
            Graphics2D g2d = (Graphics2D)g;
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

            super.paintComponent(g2d);
        }
    }

    public static class ToggleButton extends JToggleButton
    {
        public ToggleButton(Action action, Color foregroundColor)
        {
            super(action);

            init(foregroundColor);
        }

        public ToggleButton(String text, Color foregroundColor)
        {
            super(text);

            init(foregroundColor);
        }

        /**
         * Same look as Button, but no custom margin is set, so the look and feel's default toggle
         * margin is kept.
         */
        private void init(Color foregroundColor)
        {
            super.setForeground(foregroundColor);

            super.setContentAreaFilled(false);
            super.setFocusPainted(false);

            super.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }

        protected void paintComponent(Graphics g)
        {
            Graphics2D g2d = (Graphics2D)g;
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

            super.paintComponent(g2d);
        }
    }

    public static class TextField extends JTextField
    {
        public TextField(Color foreground, String text)
        {
            // The one-argument constructor runs first, so the styling is in place before the
            // initial text is set.
            this(foreground);

            setText(text);
        }

        public TextField(Color foreground)
        {
            // Transparent with the given text color, while the caret is always LABEL_COLOR no
            // matter what foreground is passed in.
            super.setOpaque(false);
            super.setForeground(foreground);
            super.setCaretColor(LABEL_COLOR);
            super.setFont(DEFAULT_FONT);
        }

        protected void paintComponent(Graphics g)
        {
            Graphics2D g2d = (Graphics2D)g;
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

            super.paintComponent(g2d);
        }
    }

    public static class PasswordField extends JPasswordField
    {
        /**
         * Styled like TextField, with the same fixed caret color and DEFAULT_FONT.
         */
        public PasswordField(Color foreground)
        {
            super.setOpaque(false);
            super.setForeground(foreground);
            super.setCaretColor(LABEL_COLOR);
			super.setFont(DEFAULT_FONT);
        }

        protected void paintComponent(Graphics g)
        {
            Graphics2D g2d = (Graphics2D)g;
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

            super.paintComponent(g2d);
        }
    }

    public static class CheckBox extends JCheckBox
    {
        public CheckBox(String text, Color foreground)
        {
            // Delegates with selected set to false, so the two-argument form always starts
            // unchecked.
            this(text, foreground, false);
        }

        public CheckBox(String text, Color foreground, boolean selected)
        {
            super.setOpaque(false);
            super.setForeground(foreground);

            // Setting the selected state here does not fire any action listener, since none can be
            // attached yet inside the constructor.
            super.setSelected(selected);
            super.setText(text);
        }

        protected void paintComponent(Graphics g)
        {
            Graphics2D g2d = (Graphics2D)g;
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

            super.paintComponent(g2d);
        }
    }

    public static class RadioButton extends JRadioButton
    {
        public RadioButton(String text, Color foreground)
        {
            this(text, foreground, false);
        }

        public RadioButton(String text, Color foreground, boolean selected)
        {
            super.setOpaque(false);
            super.setForeground(foreground);
            super.setSelected(selected);
            super.setText(text);

			// Not focusable, so clicking it does not take keyboard focus away from another field,
			// and it cannot be reached by tabbing.
			super.setFocusable(false);
            super.setFocusPainted(false);
        }

        protected void paintComponent(Graphics g)
        {
            Graphics2D g2d = (Graphics2D)g;
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

            super.paintComponent(g2d);
        }
    }

    public static class TextArea extends JTextArea
    {
        public TextArea(Color foreground)
        {
            // Passing null skips the setText call below, so the area starts empty.
            this(null, foreground);
        }

        public TextArea(String text, Color foreground)
        {
            super.setOpaque(false);
            super.setForeground(foreground);
            super.setCaretColor(LABEL_COLOR);
            super.setFont(DEFAULT_FONT);

            // Only a non-null text is applied; the one-argument constructor relies on this check.
            if (text != null)
                setText(text);
        }

        protected void paintComponent(Graphics g)
        {
            Graphics2D g2d = (Graphics2D)g;
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

            super.paintComponent(g2d);
        }
    }

    public static class EditorPane extends JEditorPane
    {
        public EditorPane(Color foreground)
        {
            // Transparent with DEFAULT_FONT; no caret color is set, so the look and feel's default
            // caret is used.
            super.setOpaque(false);
            super.setForeground(foreground);
            super.setFont(DEFAULT_FONT);
        }

        protected void paintComponent(Graphics g)
        {
            Graphics2D g2d = (Graphics2D)g;
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

            // g and g2d are the same object, so the hints set just above still apply to the
            // painting done here.
            super.paintComponent(g);
        }
    }

    public static class TextPane extends JTextPane
    {
        public TextPane(Color foreground)
        {
            // Base for ColorPane: transparent, with the given foreground as the color for text
            // that carries no color attribute of its own.
            super.setOpaque(false);
            super.setForeground(foreground);
            super.setFont(DEFAULT_FONT);
        }

		protected void paintComponent(Graphics g)
        {
            Graphics2D g2d = (Graphics2D)g;
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

            super.paintComponent(g);
		}
    }

    public static class ColorPane extends TextPane
    {
        /**
         * Any maxLines of zero or less turns trimming off, since trimFirstLines acts only when
         * maxLines is positive; -1 is the name used for that case.
         */
        public static final int UNLIMITED_LINES  = -1;
        /**
         * A negative caret position means "put the caret after the last character" in appendText.
         */
        public static final int CARET_TO_END     = -1;

        private final int maxLines;

        public ColorPane(Color color)
        {
            this(color, UNLIMITED_LINES);
        }

        public ColorPane(Color color, int maxLines)
        {
            super(color);

            // The pane is read-only for the user; appendText switches editing on only around its
            // own insert and switches it off again.
            setEditable(false);

            // The limit is fixed at construction and checked again after each insert.
            this.maxLines = maxLines;
        }

        public int appendNewLine(Color c, String s)
        {
            return appendNewLine(c, s, CARET_TO_END); //moves the caret to the end of the text.
        }

        public int appendNewLine(Color c, String s, int caretPos)
        {
            // A newline is added in front only when the pane already has text, so the first line
            // never starts with an empty line; for example appending "b" to "a" gives "a\nb".
            return appendText(c, (getText().length() > 0 ? "\n" + s : s), caretPos);
        }

        public int appendText(Color c, String s)
        {
            return appendText(c, s, CARET_TO_END);
        }

        public int appendText(Color c, String s, int caretPos)
        {
            // Builds an attribute set whose only entry is the foreground color, from the shared
            // default style context, so the appended run gets that color and otherwise keeps the
            // pane's defaults.
            StyleContext sc = StyleContext.getDefaultStyleContext();
            AttributeSet aset = sc.addAttribute(SimpleAttributeSet.EMPTY, StyleConstants.Foreground, c);

            return appendText(aset, s, caretPos);
        }

        public int appendColoredText(String s)
        {
            return appendColoredText(s, CARET_TO_END);
        }

        public int appendColoredText(String s, int caretPos)
        {
            // Splits the text into plain and colored pieces and appends them in order; a piece
            // with no color, plain text or an unknown tag name, is drawn in the pane's foreground.
            ColorParser parser = new ColorParser(s, COLOR_MAP);

            int trimmed = 0;
            for (ColorParser.Piece piece : parser.pieces)
            {
                Color color = piece.color != null ? piece.color : getForeground();
                // Each piece is appended with the same caretPos, and the returned value adds up
                // the characters trimmed after each piece.
                trimmed += appendText(color, piece.s, caretPos);
            }

            return trimmed;
        }

        public int appendNewLine(String s)
        {
            // Same leading-newline rule as the colored appendNewLine, but the line may hold
            // <c=name> tags, and the caret goes to the end.
            return appendColoredText(getText().length() > 0 ? "\n" + s : s);
        }

        public int appendNewLine(String s, int caretPos)
        {
            return appendColoredText(getText().length() > 0 ? "\n" + s : s, caretPos);
        }

        public int appendText(AttributeSet aset, String s)
        {
            return appendText(aset, s, CARET_TO_END);
        }

        public int appendText(AttributeSet aset, String s, int caretPos)
        {
            // Editing is turned on before the insert and off after it; the final
            // setEditable(false) sits outside the try so it also runs when a BadLocationException
            // is caught and logged.
            setEditable(true);

            int trimmedCount = 0;

            try
            {
                // The text is always inserted at the current end of the document with the given
                // attributes.
                getStyledDocument().insertString(getDocument().getLength(), s, aset);

                // Trimming follows the insert, so the new text is counted against maxLines.
                trimmedCount = trimFirstLines();

                // A caller's caret position is shifted left by the number of characters dropped
                // from the front and floored at 0; for example caretPos 10 with 2 trimmed gives 8,
                // and with 12 trimmed gives 0. A negative caretPos puts the caret at the new end.
                if (caretPos >= 0)
                    setCaretPosition(trimmedCount < caretPos ? caretPos - trimmedCount : 0); //we took off chars from the beginning of the text, so shift the caret accordingly.
                else
                    setCaretPosition(getDocument().getLength());
            }
            catch (BadLocationException e)
            {
                Logger.getLogger().warning(e);
            }

            setEditable(false);

            // Returns how many characters were removed from the start, 0 when nothing was trimmed
            // or the insert failed.
            return trimmedCount;
        }

        /**
         * Keeps the last maxLines lines by walking backwards through maxLines newline characters
         * and removing everything up to and including the last one found. For "a\nb\nc" with
         * maxLines 2: searches from index 4 find '\n' at 3, then from 2 find it at 1, so the first
         * 2 characters go and "b\nc" is left, returning 2. For "a\nb" the second search reaches
         * -1, so the text already fits and nothing is removed.
         */
        private int trimFirstLines() throws BadLocationException
        {
            int trimmedCount = 0;

            if (maxLines > 0)
            {
                String s = getDocument().getText(0, getDocument().getLength());
                int lineCount = 0;

                int selectionStart = getDocument().getLength();

                boolean reachedStart = false;

                // Ends after maxLines newlines or as soon as no earlier newline exists; the count
                // rises in both cases, but only the not-reached-start case removes anything.
                while ((lineCount < maxLines) && !reachedStart)
                {
                    selectionStart = s.lastIndexOf('\n', selectionStart - 1); //search before the previously found '\n'.
                    reachedStart = (selectionStart == -1); // if has arrived to start of text, don't remove anything
                    lineCount += 1; // increment line count
                }

                if (!reachedStart)
                {
                    // selectionStart + 1 covers the found newline too, so the kept text starts
                    // right at the beginning of a line.
                    getStyledDocument().remove(0, selectionStart + 1);
                    trimmedCount += (selectionStart + 1);
                }
            }

            return trimmedCount;
        }

        /**
         * Splits a string into an ordered list of pieces, each either plain (null color) or the
         * text between <c=name> and </c> colored by name from the map. Tracing "hi <c=on>up</c>!":
         * the tag starts at 3 so "hi " is plain, '>' is at 8 and "</c>" at 11, so name "on" maps
         * to ON_COLOR for "up", doneTill moves to 15 and the trailing "!" is plain.
         */
        private class ColorParser
        {
            private static final String OPEN_TAG = "<c=";
            private static final String CLOSE_TAG = "</c>";

            /**
             * The pieces stay in source order, so appending them in turn rebuilds the text with
             * the tags stripped.
             */
            private java.util.List<Piece> pieces = new ArrayList<Piece>();

            private ColorParser(String s, Map<String, Color> colors)
            {
                // doneTill marks the first character not yet put into a piece; text before it is
                // never looked at again.
                int doneTill = 0;

                int startIndex = -1; //we need it to be -1, so the first time will be searching from 0.
                int endIndex = -1;
                int openEndIndex = -1;

                // The next search starts at the later of just past the previous tag start and
                // doneTill, so a tag found inside text already consumed is skipped.
                while ((startIndex = s.indexOf(OPEN_TAG, Math.max(startIndex + 1, doneTill))) != -1) //we add 1, so that the next time we'll search after the last opened tag.
                {
                    if (doneTill < startIndex)
                    {
                        String content = s.substring(doneTill, startIndex);
                        pieces.add(new Piece(content, null));
                    }

                    // Both the closing tag and the first '>' are searched from the open tag's own
                    // start, so the name runs up to the first '>' after "<c=".
                    endIndex = s.indexOf(CLOSE_TAG, startIndex);
                    openEndIndex = s.indexOf(">", startIndex);

                    // A colored piece needs a '>' and a "</c>", with the '>' first; a "</c>" that
                    // comes before the next open tag closes that tag, so tags are never nested.
                    if (endIndex != -1 && openEndIndex != -1 && openEndIndex < endIndex)
                    {
                        String colorString = s.substring(startIndex + OPEN_TAG.length(), openEndIndex);
                        String content = s.substring(openEndIndex + 1, endIndex);

                        // A name missing from the map gives a null color, and appendColoredText
                        // then draws that piece in the pane's foreground, exactly like plain text.
                        pieces.add(new Piece(content, colors.get(colorString))); //we can pass null here without any problems.

                        doneTill = endIndex + CLOSE_TAG.length();
                    }
                    else
                    {
                        // When either ">" or "</c>" is missing, or ">" comes after "</c>", the rest
                        // of the string from the open tag on is kept as plain text, tag included.
                        String content = s.substring(startIndex);
                        pieces.add(new Piece(content, null));

                        // Moving doneTill to the end makes the next search begin past the string,
                        // so the loop ends and the trailing-text step below adds nothing.
                        doneTill = s.length();
                    }
                }

                // Any text after the last closed tag, or the whole string when it has no tags,
                // becomes one last plain piece.
                if (doneTill < s.length())
                {
                    String content = s.substring(doneTill);
                    pieces.add(new Piece(content, null));
                }
            }

            /**
             * A string and its color, or null for "use the pane's foreground".
             */
            private class Piece
            {
                final String s;
                final Color color;

                Piece(String s, Color color)
                {
                    this.s = s;
                    this.color = color;
                }
            }
        }

    }

    public static class ProgressBar extends JProgressBar
    {
        public ProgressBar(Container parent, String text)
        {
            this(text);

            // The bar is sized to its preferred size and then centered in the parent's current
            // size; for example a 400x300 parent and a 150x20 bar give x 125 and y 140. The parent
            // must already be laid out, and the bar is not added to it here.
            super.setSize(getPreferredSize());

            int x = (parent.getSize().width - getPreferredSize().width) / 2;
            int y = (parent.getSize().height - getPreferredSize().height) / 2;

            super.setLocation(x, y);
        }

        public ProgressBar(String text)
        {
            super.setOpaque(false);

            // Indeterminate mode animates without a value, and the given text is painted over the
            // bar.
            super.setIndeterminate(true);
            super.setString(text);
            super.setStringPainted(true);

            // The moving part is drawn in LABEL_COLOR over a TEXT_COLOR background, with no
            // border.
            super.setForeground(LABEL_COLOR);
            super.setBackground(TEXT_COLOR);

            super.setBorderPainted(false);
        }
    }

    /**
     * A transparent list which paints only the selected cells' background.
     */
    public static class List extends JList
    {
        public List(Color selectionBackground, Color foreground)
        {
            super.setOpaque(false);
            // One CellRenderer serves every row of this list.
            super.setCellRenderer(new CellRenderer(selectionBackground, foreground));
        }

        static class CellRenderer extends Label implements ListCellRenderer
        {
            /**
             * Centered label whose background is the selection color; that background only shows
             * when the renderer is made opaque for a selected row.
             */
            CellRenderer(Color selectionBackground, Color foreground)
            {
                super("", foreground, SwingConstants.CENTER);

                super.setBackground(selectionBackground);

                super.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
            {
                // One label is reused and restyled for every cell: its text is the value's string
                // form, and a null value shows as "null" through String.valueOf.
                super.setText(String.valueOf(value));
                // Opaque only when selected, so unselected rows keep the list's transparency and
                // only the selected row paints its background; cellHasFocus is ignored.
                super.setOpaque(isSelected);

                return this;
            }
        }
    }

    public static class ScrollPane extends JScrollPane
    {
        public ScrollPane()
        {
            super.setOpaque(false);

            // The viewport is made non-opaque as well as the scroll pane, otherwise the viewport's
            // own background would hide what lies behind.
            super.getViewport().setOpaque(false);

            super.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

            // Both scroll bars are the custom ScrollBar, so both directions get the outline thumb
            // and arc arrows.
            super.setVerticalScrollBar(new Swing.ScrollBar(JScrollBar.VERTICAL));
            super.setHorizontalScrollBar(new Swing.ScrollBar(JScrollBar.HORIZONTAL));
        }

        public ScrollPane(JComponent view)
        {
            this();

            // Runs the styling constructor first and only then installs the view.
            super.setViewportView(view);
        }
    }

    public static class ScrollBar extends JScrollBar
    {
        public ScrollBar(int orientation)
        {
            super(orientation);

            setOpaque(false);

            // Both unit and block scrolling move 16 units per step; for pixel-based views such as
            // text panes that is 16 pixels.
            setUnitIncrement(16);
            setBlockIncrement(16);

            // The Metal UI is overridden so the track is left unpainted, the thumb is drawn as an
            // outline, and both end buttons are ArrowButtons.
            setUI(new MetalScrollBarUI()
            {
                protected void paintTrack(Graphics g, JComponent c, Rectangle bounds)
                {
                    //fill nothing
                }

                protected void paintThumb(Graphics g, JComponent c, Rectangle bounds)
                {
                    Graphics2D g2d = (Graphics2D)g;

                    g2d.setColor(TEXT_COLOR);
                    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    g2d.setStroke(stroke);

                    // The corner arc is a quarter of the thumb's shorter side, and the outline is
                    // inset 2 pixels on every edge; for example a 20x80 thumb gives arc 5 and a
                    // 16x76 rectangle at (x + 2, y + 2).
                    int arc = Math.min(bounds.width, bounds.height) / 4;

                    // This draws through g, which is the same object as g2d, so the color,
                    // antialiasing and shared 2-pixel stroke set above all apply.
                    g.drawRoundRect(bounds.x + 2, bounds.y + 2, bounds.width - 4, bounds.height - 4, arc, arc);
                }

                protected JButton createDecreaseButton(int orientation)
                {
                    // The decrease button is the one at the top or left end, and it gets the dome
                    // arc.
                    return new ArrowButton(orientation, DECREASE );
                }

                protected JButton createIncreaseButton(int orientation)
                {
                    return new ArrowButton(orientation, INCREASE);
                }
            });
        }
    }

    public static class ArrowButton extends JButton
    {
        /**
         * Chooses the arc drawn in paint; orientation is stored as given.
         */
        final boolean increase;
        final int orientation;

        ArrowButton(int orientation, boolean increase)
        {
            this.increase = increase;
            this.orientation = orientation;

            // With no focus ring, no border and no content fill, only the arc drawn in paint is
            // seen.
            setFocusPainted(false);
            setBorderPainted(false);
            setContentAreaFilled(false);
            setPreferredSize(new Dimension(SCOLL_BAR_SIZE, SCOLL_BAR_SIZE));
        }

        /**
         * Overriding paint, not paintComponent, replaces all of the button's painting, so pressed
         * and rollover states look the same as the plain state.
         */
        public void paint(Graphics g)
        {
            int width = getWidth();
            int height = getHeight();

            Graphics2D g2d = (Graphics2D)g;

            g2d.setColor(TEXT_COLOR);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // r is the height minus 5 and serves as the half-height of the ellipse each arc comes
            // from; for a 20-pixel button r is 15.
            int r = (height - (4 + 1));

            if (increase)
            {
                // The ellipse box starts r - 2 pixels above the top, and only its lower half
                // (angles 180 through 360) is filled, leaving a downward bowl; with height 20 the
                // box spans y -13 to 17, so the bowl shows from y 2 down to 17.
                g2d.fillArc(2, (-r) + 2, width - (2 + 1), r * 2, 180, 180);
            }
            else //decrease
            {
                // Here the box starts at y 4 and only its upper half (angles 0 through 180) is
                // filled, giving an upward dome; with height 20 it spans y 4 to 19. Both arcs
                // start at x 2 and are width - 3 wide.
                g2d.fillArc(2, 2 + 2, width - (2 + 1), r * 2, 0, 180);
            }
        }
    }

    public static class TabbedPane extends JTabbedPane
    {
        /**
         * Only set by the two-color constructor; the one-color form never reads it.
         */
        private Color selectedTabColor;

        public TabbedPane(Color foreground)
        {
            super.setForeground(foreground);

            // Tab backgrounds and the border around the content area are left unpainted, so only
            // the tab titles and the content itself show.
            super.setUI(new MetalTabbedPaneUI()
            {
                protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected)
                {
                    //do nothing - no tab background.
                }

                protected void paintContentBorder(Graphics g, int tabPlacement, int selectedIndex)
                {
                    //do nothing - no content border.
                }
            });
        }

        public TabbedPane(Color foreground, Color selectedTabColor)
        {
            this(foreground);

            this.selectedTabColor = selectedTabColor;

            // On each change of selection every tab is reset to the pane's foreground and then the
            // selected one is recolored; this runs only when the selection changes, so colors are
            // not touched when tabs are simply added.
            addChangeListener(new ChangeListener()
            {
                public void stateChanged(ChangeEvent event)
                {
                    for (int i = 0; i < getTabCount(); ++i)
                        setForegroundAt(i, getForeground());

                    // -1 means no tab is selected, as happens when the pane has no tabs, so there
                    // is nothing to highlight.
                    if (getSelectedIndex() != -1)
                        setForegroundAt(getSelectedIndex(), selectedTabColor);
                }
            });
        }
    }

    public static class SplitPane extends JSplitPane
    {
        public SplitPane(int orientation)
        {
            super(orientation);

            // Only the split pane is made non-opaque; its divider and children keep their own
            // settings.
            super.setOpaque(false);
        }
    }

    public static class Slider extends JSlider
    {
        public Slider(String title, Color foreground, int orientation, int min, int max, int value)
        {
            // Uses the foreground color for the title too.
            this(title, foreground, foreground, orientation, min, max, value);
        }

        public Slider(String title, Color foreground, Color titleColor, int orientation, int min, int max, int value)
        {
			// The five-argument constructor sets up the slider before the titled border is put on.
			this(foreground, orientation, min, max, value);
		  
            // A null border and a null font let the titled border use the look and feel's default
            // line and title font, while the title text is drawn in titleColor.
            setBorder(BorderFactory.createTitledBorder(null, title, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, titleColor));
        }

		public Slider(Color foreground, int orientation, int min, int max, int value)
		{
			// orientation, min, max and value go straight to JSlider, which rejects an orientation
			// other than HORIZONTAL or VERTICAL and a value outside min..max.
			super(orientation, min, max, value);
			
			setOpaque(false);

            setPaintTicks(true);

            setForeground(foreground);

            // SMALL_FONT is used for any tick labels the slider paints.
            setFont(SMALL_FONT);
		}
    }
}
