/*
 * Serves as the main Swing content of the client: a layered desktop pane that owns the server
 * Connector, the PostMan that delivers incoming mail, the avatar and sound banks, and the overlay
 * panels. The constructor registers the desktop with the PostMan as its Gui and as connection,
 * system, move and configuration listener, then builds the panels once with createPanels. Each
 * later resize re-runs layoutPanels, which places them by fixed pixel margins. pack wraps the
 * desktop in a fresh JFrame for windowed, maximized or fullscreen display and disposes the
 * previous frame. The show methods switch which dialog-layer panels are visible, and MessagePanel
 * keeps timed text messages with the newest first.
 */
package raft.karga.gui.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Constructor;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import raft.karga.client.Connector;
import raft.karga.client.Gui;
import raft.karga.client.Mail;
import raft.karga.client.PostMan;
import raft.karga.core.KAction;
import raft.karga.core.Logger;
import raft.karga.core.User;
import raft.karga.core.Util;
import raft.karga.net.ActionBlock;
import raft.karga.net.Login;
import raft.karga.net.Logout;
import raft.karga.net.Move;
import raft.karga.net.SystemMessage;
import raft.karga.sound.SoundBank;
import raft.karga.world.AvatarBank;
import raft.karga.world.KConfig;
import raft.karga.world.UserWorld;

/** A desktop is the main GUI class of the Karga program. It contains other GUI components
  * like the world panel and the avatar panel.
  */
public class Desktop extends JDesktopPane implements Gui, Mail.ConnectionListener, Mail.SystemListener,
                                                     Mail.UserMoveListener, Mail.ConfigurationListener
{
  ///////////////////////////////////////////////////////////////////////////////////
  // Constants
  ///////////////////////////////////////////////////////////////////////////////////
  private static final long serialVersionUID = 1L;

  /**
   * Only APPLICATION changes behavior in the shown code: pack's windowClosing handler runs
   * exitAction for it, while APPLET and DESKTOP ignore the close request. The one-argument
   * constructor defaults to APPLET.
   */
  public enum Mode {APPLET, APPLICATION, DESKTOP}

  ///////////////////////////////////////////////////////////////////////////////////
  // Fields
  ///////////////////////////////////////////////////////////////////////////////////
  public final Mode mode;
  /**
   * Server host name handed to the Connector in the constructor.
   */
  public final String host;

  private final Logger logger = Logger.getLogger();
  /**
   * Every user-visible string is looked up here. Field initializers run in declaration order, so
   * this must stay above exitAction and logoutAction, whose names are read from it.
   */
  private final ResourceBundle resources = ResourceBundle.getBundle("raft.karga.gui.swing.res.RDesktop", KConfig.locale);

  /**
   * Built in the constructor around postMan, so traffic from the server reaches the listeners
   * registered there.
   */
  private final Connector connector;
  private final PostMan postMan = new PostMan();
  private final AvatarBank avatarBank = new AvatarBank();
  private final SoundBank soundBank;

  /**
   * Set by login and cleared to null by connectionClosed. isPlayingGame, and therefore most show
   * methods, read it.
   */
  private User user; // set after login

  private WorldPanel worldPanel;
  /**
   * Sits at GLASS_LAYER above the world and helper panels and forwards the mouse events it
   * receives to worldPanel.
   */
  private JPanel worldGlass = new Swing.Panel(); // we use a JPanel instead of a glass pane
  private final BackgroundPanel backgroundPanel = new BackgroundPanel();
  private LoginPanel loginPanel;
  private RegionsPanel regionsPanel;
  private SelectionPanel selectionPanel;
  private LocationPanel locationPanel;
  private EventsPanel eventsPanel;
  private InfoPanel infoPanel;
  private HelpPanel helpPanel;
  private ActionPanel actionPanel;
  private TalkPanel talkPanel;
  private AvatarPanel avatarPanel;
  private SuggestPanel suggestPanel;
  private AcceptPanel acceptPanel;
  private OptionsPanel optionsPanel;
  private FriendsPanel friendsPanel;
  private GameHolderPanel gameHolderPanel;
  private JComponent lightsPanel;

  /**
   * The message panel and the progress bar share MESSAGE_LAYER and both sit at the vertical
   * center. showMessage hides the bar so the two do not overlap.
   */
  private final MessagePanel messagePanel = new MessagePanel();
  private final Swing.ProgressBar progressBar = new Swing.ProgressBar(Swing.getEmptyString(20)); 
  
  /**
   * layoutPanels and getCorrectedSize use size instead of getBounds only while this flag is true.
   */
  private boolean fullScreen = false;
  private Dimension size = null; // the full screen size, set when going fullscreen
  /**
   * Captured on the first switch to fullscreen only and restored when pack returns to windowed
   * mode. It is never cleared afterward.
   */
  private DisplayMode initialDisplayMode = null;

  /**
   * Backs runInBackground. A cached pool creates threads on demand and reuses idle ones, so
   * background tasks never run on the event dispatch thread.
   */
  private final Executor executor = Executors.newCachedThreadPool();

  /**
   * Both images load when the desktop is constructed. BackgroundPanel checks backgroundImage for
   * null before scaling it.
   */
  public final BufferedImage icon64x64 = Swing.loadImage("/images/icon64x64.jpg");
  public final BufferedImage backgroundImage = Swing.loadImage("/images/background.jpg");

  // layers
  public static final Integer BACKGROUND_LAYER = 10;
  /**
   * A JLayeredPane paints higher layer numbers above lower ones. The order runs background, world
   * rendering, helpers, messages, glass, dialogs, then popups. Moving a panel to another of these
   * values changes what covers it and which component receives clicks first.
   */
  public static final Integer RENDER_LAYER = 20;
  public static final Integer HELPERS_LAYER = 30;
  public static final Integer MESSAGE_LAYER = 40; // message is above the helpers
  public static final Integer GLASS_LAYER = 50; // glass layer is above everything except the dialogs
  public static final Integer DIALOGS_LAYER = 60; // dialogs are on top of the glass layer
  public static final Integer POPUP_LAYER = 70;

  // exit action
  public final Action exitAction = new AbstractAction(resources.getString("exitAction")) 
  {
    @Override
    public void actionPerformed(ActionEvent evt)
    {
      // reset runs first so the connection is closed and connectionClosed is posted to the
      // listeners before the JVM halts.
      Desktop.this.reset();
      System.exit(0);
    }
  };

  // logout action
  public final Action logoutAction = new AbstractAction(resources.getString("LOGOUT_ACTION")) 
  {
    @Override
    public void actionPerformed(ActionEvent evt)
    {
      // A failure to disconnect is only logged. Nothing is shown to the user and nothing
      // propagates to the caller.
      try
      {
        connector.disconnect();
        logger.fine("disconnected");
      }
      catch (Exception e)
      {
        logger.warning("exception while disconnecting {0}", e);
      }
    }
  };

  /**
   * Uses APPLET mode and the KConfig minimum size.
   */
  public Desktop(String host) throws Exception
  {
    this(host, Mode.APPLET);
  }

  public Desktop(String host, Mode mode) throws Exception
  {
    this(host, mode, KConfig.MIN_WIDTH, KConfig.MIN_HEIGHT); // minimum size
  }

  /**
   * connector, soundBank and the listener registrations are all in place before createPanels.
   * Panels constructed with this can therefore already reach getConnector, getPostMan and
   * getSoundBank.
   */
  public Desktop(String host, Mode mode, final int width, final int height) throws Exception
  {
    this.mode = mode;
    this.host = host;

    // post mail
    connector = new Connector(postMan, host);
    // The connection, system, move and configuration callbacks further down are reached through
    // these PostMan registrations.
    postMan.setGui(this);
    postMan.addConnectionListener(this);
    postMan.addSystemListener(this);
    postMan.addUserMoveListener(this);
    postMan.addConfigurationListener(this);

    // setup the desktop
    setPreferredSize(new Dimension(width, height));
    // Live drag repaints an internal frame's contents at every position while it is dragged,
    // instead of drawing only an outline.
    setDragMode(JDesktopPane.LIVE_DRAG_MODE);

    setBackground(Color.BLACK);

    soundBank = new SoundBank(KConfig.SOUNDS_BASE_DIR);

    // setup layers
    createPanels();

    // auto layout on resize
    addComponentListener(new ComponentAdapter()
    {
      @Override
      public void componentResized(ComponentEvent evt)
      {
        // Fires on every size change of the desktop, including the first sizing of a new frame, so
        // the panels are re-placed each time.
        logger.fine("desktop resized: {0}x{1}", getWidth(), getHeight());
        layoutPanels();
      }
    });

    // Only press, click, move, drag and wheel events are forwarded. Release, enter and exit events
    // stop at the glass panel.
    worldGlass.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mousePressed(MouseEvent evt)
      {
        // dispatchEvent hands the same event object to worldPanel. Its coordinates stay correct
        // because layoutPanels gives worldGlass and worldPanel identical bounds.
        Desktop.this.worldPanel.dispatchEvent(evt);
      }
      @Override
      public void mouseClicked(MouseEvent evt)
      {
        Desktop.this.worldPanel.dispatchEvent(evt);
      }
    });
    worldGlass.addMouseMotionListener(new MouseMotionAdapter()
    {
      @Override
      public void mouseMoved(MouseEvent evt)
      {
        Desktop.this.worldPanel.dispatchEvent(evt);
      }
      @Override
      public void mouseDragged(MouseEvent evt)
      {
        Desktop.this.worldPanel.dispatchEvent(evt);
      }
    });
    worldGlass.addMouseWheelListener(new MouseWheelListener()
    {
      @Override
      public void mouseWheelMoved(MouseWheelEvent evt)
      {
        Desktop.this.worldPanel.dispatchEvent(evt);
      }
    });

    // manage avatars
    avatarBank.start();
  }

  /**
   * Rebuilds the top-level window each time it is called: the desktop leaves its old frame, joins
   * a new JFrame, and the old frame is disposed at the end. For example, pack(false, false,
   * 800x600, null, true) sizes the desktop to 800x600, centers the frame and adds the decoration
   * insets to it. A maximized window ignores windowSize.
   */
  public void pack(boolean fullScreen, boolean maximized, Dimension windowSize, DisplayMode displayMode, boolean visible)
  {
    logger.fine("pack fullScreen: {0}, maximized: {1}, windowSize: {2}, displayMode: {3}",
                fullScreen, maximized, windowSize, OptionsPanel.getDisplayModeString(displayMode));

    // Fullscreen requires KConfig.fullScreenAllowed, a non-null display mode and visible true. A
    // windowed, non-maximized window requires a windowSize. Any violation throws before the window
    // changes.
    if (fullScreen && !KConfig.fullScreenAllowed)
      throw new IllegalArgumentException("fullscreen not allowed");
    if (fullScreen && displayMode == null)
      throw new IllegalArgumentException("displayMode is null for fullscreen");
    if (fullScreen && !visible)
      throw new IllegalArgumentException("cannot remain invisible in fullscreen");
    if (!fullScreen && !maximized && windowSize == null)
      throw new IllegalArgumentException("windowSize is null for windowed and not maximized");

    // set the display mode
    GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();

    // removeAll detaches the desktop from its current window before it is added to the new frame.
    // Disposing that window is deferred to the end of pack.
    Container ancestor = getTopLevelAncestor();
    if (ancestor != null)
      ancestor.removeAll();

    // layoutPanels and getCorrectedSize read this flag together with size, which only the
    // fullscreen branch sets.
    this.fullScreen = fullScreen;

    // The desktop is the sole content, filling BorderLayout.CENTER.
    final JFrame frame = new JFrame(resources.getString("title"));

    frame.setLayout(new BorderLayout());
    frame.add(this, BorderLayout.CENTER);

    if (fullScreen)
    {
      // store the initial mode so it can be restored later
      if (initialDisplayMode == null)
        initialDisplayMode = device.getDisplayMode();

      // set the desktop size to be the size of the display mode
      // this is used as a suggestion for an initial window size
      size = new Dimension(displayMode.getWidth(), displayMode.getHeight());
      device.setFullScreenWindow(null); // in case we switch from window to fullscreen
      setPreferredSize(size);

      // setUndecorated throws once the frame is displayable, so it must come before pack, which
      // makes the frame displayable.
      frame.setUndecorated(true);
      frame.pack(); // the size will be fixed by the layout manager
      frame.setVisible(true);

      // set fullscreen last.
      device.setFullScreenWindow(frame); 
      // Where display changes are unsupported, the screen keeps its current mode, but size still
      // holds the requested mode's dimensions.
      if (device.isDisplayChangeSupported())
        device.setDisplayMode(displayMode);

      // the frame size has to be re-set for some reason
      frame.setSize(displayMode.getWidth(), displayMode.getHeight());

      // initiate layout of desktop panels (automatically?)
      SwingUtilities.invokeLater(new Runnable()
      {
        @Override
        public void run()
        {
          // Queued so the layout runs after the pending resize and fullscreen events have been
          // processed.
          frame.doLayout();
        }
      });
    }
    else // we dont want fullscreen
    {
      // restore the original display mode

      if (initialDisplayMode != null && device.isDisplayChangeSupported())
        device.setDisplayMode(initialDisplayMode);

      // set no fullscreen first since this supposedly adjusts frame size
      device.setFullScreenWindow(null); // check if this is really necessary

      // Packing first gives the frame a normal size that it returns to when it is un-maximized.
      if (maximized)
      {
        // do pack, then set maximized (this automatically called validate for frame)
        frame.pack();
        frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
      }
      else
      {
        // Fixing the desktop's preferred size lets pack compute a frame of that size plus its
        // decorations.
        setPreferredSize(windowSize);

        frame.pack(); // desktop size is constant, so frame size will be computed
        
        // frame will try to be at least as big as the desktop, so we want to adjust the size
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers using the packed frame size. For example, a 1920x1080 screen and an 816x639
        // frame give x = 552 and y = 220 after integer division.
        int x = (screenSize.width - frame.getSize().width) / 2;
        int y = (screenSize.height - frame.getSize().height) / 2;
        frame.setLocation(x, y);

        Insets insets = frame.getInsets();
        // Adds the insets so the content area equals windowSize. For example, 800x600 with insets
        // of 8, 8, 31 and 8 gives an 816x639 frame.
        frame.setSize(windowSize.width + insets.left + insets.right,
                      windowSize.height + insets.top + insets.bottom);
      }

      // Only a windowed frame can stay hidden here, because fullscreen with visible false was
      // rejected above.
      if (visible)
        frame.setVisible(true);
    }

    // Icon for the title bar and task switcher.
    frame.setIconImage(icon64x64);
    frame.addWindowListener(new WindowAdapter()
    {
      @Override
      public void windowActivated(WindowEvent e)
      {
        // Activation changes go to the PostMan, which passes them on to other parts of the client.
        postMan.postWindowActivated();
      }
      @Override
      public void windowDeactivated(WindowEvent e)
      {
        postMan.postWindowDeactivated();
      }

      @Override
      public void windowClosing(WindowEvent e)
      {
        // JFrame's default close operation is HIDE_ON_CLOSE, so in APPLET and DESKTOP modes
        // closing only hides the frame.
        switch (mode)
        {
          case APPLICATION:
            exitAction.actionPerformed(null);
            break;
          case APPLET:
            break;
          case DESKTOP:
            break;
          default:
            break;
        }
      }
    });   

    // dont let window get too small
    frame.addComponentListener(new ComponentAdapter()
    {
      @Override
      public void componentResized(ComponentEvent evt)
      {
        // Keeps the content area at least KConfig.MIN_WIDTH by KConfig.MIN_HEIGHT. A dimension
        // below that becomes the minimum plus its insets, and any other dimension keeps the
        // frame's current value.
        Insets insets = frame.getInsets();
        int wInset = insets.left + insets.right;
        int hInset = insets.top + insets.bottom;
        int width = (frame.getWidth() - wInset) < KConfig.MIN_WIDTH ? KConfig.MIN_WIDTH + wInset : frame.getWidth();
        int height = (frame.getHeight() - hInset) < KConfig.MIN_HEIGHT ? KConfig.MIN_HEIGHT + hInset : frame.getHeight();
        frame.setSize(width, height);
      }
    });

    // Only a Frame ancestor is disposed. Another kind of container simply loses the desktop
    // through the removeAll above.
    if (ancestor != null && ancestor instanceof Frame)
      ((Frame)ancestor).dispose();
  }

  /**
   * Clears the message panel and progress bar on the event thread and disconnects if connected. It
   * then posts connectionClosed, so every connection listener, including this desktop, resets its
   * state.
   */
  public void reset()
  {
    SwingUtilities.invokeLater(new Runnable()
    {
      @Override
      public void run()
      {
        Desktop.this.messagePanel.clear();
        Desktop.this.progressBar.setVisible(false);
      }
    });

    try
    {
      if (connector.isConnected())
        connector.disconnect();
    }
    catch (Exception e)
    {
      logger.warning(e);
    }
    // Posted even when there was no open connection or when disconnect threw.
    postMan.postConnectionClosed();
  }

  /**
   * Does nothing before the world panel exists or while the avatar panel is visible, leaving focus
   * where it is.
   */
  public void focusWorld()
  {
    if (worldPanel == null)
      return;
    if (avatarPanel != null && avatarPanel.isVisible())
      return;
    worldPanel.requestFocus();
  }

  ///////////////////////////////////////////////////////////////////////////////////
  // Gui Interface
  ///////////////////////////////////////////////////////////////////////////////////
  @Override
  public Connector getConnector()
  {
    return connector;
  }

  @Override
  public PostMan getPostMan()
  {
    return postMan;
  }

  public AvatarBank getAvatarBank()
  {
    return avatarBank;
  }

  public SoundBank getSoundBank()
  {
    return soundBank;
  }

  ///////////////////////////////////////////////////////////////////////////////////
  // convenience methods
  ///////////////////////////////////////////////////////////////////////////////////
  public WorldPanel getWorldPanel()
  {
    return worldPanel;
  }
  
  public boolean isMaximized()
  {
    // MAXIMIZED_BOTH is MAXIMIZED_HORIZ | MAXIMIZED_VERT (2 | 4 = 6). A frame maximized in only
    // one direction therefore also counts: state 2 & 6 = 2, which is not 0.
    Container ancestor = getTopLevelAncestor();
    if (ancestor != null && ancestor instanceof Frame)
      return (((Frame)ancestor).getExtendedState() & Frame.MAXIMIZED_BOTH) != 0;
    else
      return false;
  }

  ///////////////////////////////////////////////////////////////////////////////////
  // Error handling
  ///////////////////////////////////////////////////////////////////////////////////
  private void showErrorThreadSafe(JComponent parent, String message)
  {
    // Must run on the event thread. It shows a modal internal dialog with a single button and uses
    // the desktop as parent when none is given.
    JOptionPane.showInternalOptionDialog(parent ==  null ? this : parent,                                               
        message,
        resources.getString("errorDialogTitle"),
        JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
        null, //don't use a custom Icon
        new String[] {resources.getString("errorDialogButton")}, //the titles of buttons
        null); //default button title
  }

  /**
   * Off the event thread, invokeAndWait blocks the caller until the dialog is dismissed. An
   * interruption or an exception inside the dialog is logged and the method returns normally.
   */
  public void showError(final JComponent parent, final String message)
  {
    if (SwingUtilities.isEventDispatchThread())
      showErrorThreadSafe(parent, message);
    else
    {
      try
      {
        SwingUtilities.invokeAndWait(new Runnable()
        {
          @Override
          public void run()
          {
            showErrorThreadSafe(parent, message);
          }
        });
      }
      catch (Exception e)
      {
        logger.warning("exception: {0}", e);
      }
    }
  }

  // getInput pops up an internal dialog that asks the user for a string.
  // Returns null unless the first button is chosen.
  private String getInputThreadSafe(JComponent parent, String title, String message, String[] buttons, String defaultValue)
  {
    InputPanel inputPanel = new InputPanel(message, defaultValue);
    // The result is the index of the chosen entry in buttons. OK_OPTION is 0, so only the first
    // button counts as confirm. Closing the dialog yields CLOSED_OPTION (-1) and therefore null.
    int response = JOptionPane.showInternalOptionDialog(parent ==  null ? this : parent,
                                                        inputPanel,
                                                        title,
                                                        JOptionPane.OK_CANCEL_OPTION,
                                                        JOptionPane.QUESTION_MESSAGE,
                                                        null, // dont use a custom Icon
                                                        buttons, // the titles of buttons
                                                        null); // default button title

    if (response != JOptionPane.OK_OPTION)
      return null;

    return inputPanel.getUserInput();
  }

  /**
   * Written on the event thread and read by the calling thread after invokeAndWait returns. It is
   * used only on the off-thread path of getInput.
   */
  private String userInput = null;

  /**
   * The off-thread path is synchronized because every off-thread caller shares the userInput field.
   * A second caller waits until the first has its answer.
   */
  public String getInput(final JComponent parent, final String title, final String message, final String[] buttons, final String defaultValue)
  {
    if (SwingUtilities.isEventDispatchThread())
      return getInputThreadSafe(parent, title, message, buttons, defaultValue);
    else synchronized (this)
    {
      try
      {
        SwingUtilities.invokeAndWait(new Runnable()
        {
          @Override
          public void run()
          {
            // Cleared first so that if the dialog call throws, the caller gets null rather than an
            // earlier answer.
            userInput = null;
            userInput = getInputThreadSafe(parent, title, message, buttons, defaultValue);
          }
        });
      }
      catch (Exception e)
      {
        logger.warning("exception: {0}", e);
      }
      return userInput;
    }
  }

  /**
   * The most recently shown popup. connectionClosed and userChangedNode clear it, so
   * isPopupShowing then returns false.
   */
  private JPopupMenu popupMenu;

  public void showPopup(JPopupMenu popupMenu, int x, int y)
  {
    popupMenu.show(this, x, y);
    // Stored after show, so the reference is kept even when the menu is dismissed later.
    this.popupMenu = popupMenu;
  }

  public boolean isAvatarPanelShowing()
  {
    return avatarPanel.isVisible();
  }

  public boolean isPopupShowing()
  {
    return popupMenu != null && popupMenu.isShowing();
  }

  // convenience error methods
  public void showError(JComponent parent, String message, Throwable t)
  {
    // The trace text from Util is appended after a blank line below the message.
    String stackTrace = Util.String.getStackTraceString(t, 5);

    showError(parent, message + "\n\n" + stackTrace);
  }

  public void showError(JComponent parent, Throwable t)
  {
    showError(parent, resources.getString("defaultErrorMessage"), t);
  }

  @Override
  public void showError(String message)
  {
    // The Gui overloads pass a null parent, which makes the dialog use the desktop itself as
    // parent.
    showError((JComponent)null, message);
  }

  @Override
  public void showError(String message, Throwable t)
  {
    showError((JComponent)null, message, t);
  }

  @Override
  public void showError(Throwable t)
  {
    showError((JComponent)null, t);
  }

  ///////////////////////////////////////////////////////////////////////////////////
  // convenience methods
  ///////////////////////////////////////////////////////////////////////////////////
  @Override
  public void runInBackground (Runnable runnable)
  {
    // Runnables execute on pool threads, so any Swing work they do has to go back through
    // runInMainThread.
    executor.execute(runnable);
  }

  @Override
  public void runInMainThread (Runnable runnable)
  {
    // Always queues the runnable, even when called on the event thread, and returns at once.
    SwingUtilities.invokeLater(runnable);
  }

  ///////////////////////////////////////////////////////////////////////////////////
  // Helpers
  ///////////////////////////////////////////////////////////////////////////////////
  // centers a component in the desktop
  void centerComponent(JComponent component)
  {
    // Example: a 1024x768 desktop and a 400x300 component give location (312, 234). A component
    // larger than the desktop gets negative coordinates.
    Rectangle size = getBounds();
    component.setLocation((size.width - component.getWidth()) / 2, (size.height - component.getHeight()) / 2);
  }

  ///////////////////////////////////////////////////////////////////////////////////
  // layout other panels within the desktop
  ///////////////////////////////////////////////////////////////////////////////////
  private static final int OUTER_MARGIN = 10;
  /**
   * All values are pixels: 10 from the desktop edge, 7 between neighboring panels, a 90-high talk
   * panel and a 120-wide action panel.
   */
  private static final int INNER_MARGIN = 7;
  private static final int TALK_HEIGHT = 90;
  private static final int ACTION_WIDTH = 120;

  /**
   * Called once from the constructor. Every panel except the background, the glass and the message
   * panel starts hidden. The login and regions panels get their size here because layoutPanels
   * only centers them and never sizes them.
   */
  private void createPanels()
  {
    // note that the order of components added to a layered pane
    //is back to front by layer, then back to front per layer
    // world panel
    worldPanel = new WorldPanel(this);
    // The Integer constraint places each component in that layer of the layered pane.
    super.add(worldPanel, RENDER_LAYER);
    worldPanel.setVisible(false);

    worldGlass.setLayout(null);
    // A null layout means the glass panel never positions children. Its own bounds come from
    // layoutPanels.
    super.add(worldGlass, GLASS_LAYER);

    // background
    super.add(backgroundPanel, BACKGROUND_LAYER);

    // login panel
    loginPanel = new LoginPanel(this);
    // centerComponent reads getWidth and getHeight, so the size must be set before the first
    // layout.
    loginPanel.setSize(loginPanel.getPreferredSize());
    super.add(loginPanel, DIALOGS_LAYER);
    loginPanel.setVisible(false);

    regionsPanel = new RegionsPanel(this);
    regionsPanel.setSize(regionsPanel.getPreferredSize());
    super.add(regionsPanel, DIALOGS_LAYER);
    regionsPanel.setVisible(false);

    // information panel
    infoPanel = new InfoPanel(this);
    super.add(infoPanel, DIALOGS_LAYER);
    infoPanel.setVisible(false);

    // object selection panel
    selectionPanel = new SelectionPanel(this);
    super.add(selectionPanel, HELPERS_LAYER);
    selectionPanel.setVisible(false);

    // help panel
    helpPanel = new HelpPanel(this);
    super.add(helpPanel, DIALOGS_LAYER);
    helpPanel.setVisible(false);

    // location panel
    locationPanel = new LocationPanel(this);
    super.add(locationPanel, HELPERS_LAYER);
    locationPanel.setVisible(false);

    // events panel
    eventsPanel = new EventsPanel(this);
    super.add(eventsPanel, DIALOGS_LAYER);
    eventsPanel.setVisible(false);

    // action panel
    actionPanel = new ActionPanel(this);
    super.add(actionPanel, DIALOGS_LAYER);
    actionPanel.setVisible(false);

    // talk panel
    talkPanel = new TalkPanel(this);
    super.add(talkPanel, DIALOGS_LAYER);
    talkPanel.setVisible(false);

    // avatar panel
    avatarPanel = new AvatarPanel(this);
    super.add(avatarPanel, DIALOGS_LAYER);
    avatarPanel.setVisible(false);

    // suggest panel
    suggestPanel = new SuggestPanel(this);
    super.add(suggestPanel, DIALOGS_LAYER);
    suggestPanel.setVisible(false);

    // accept panel
    acceptPanel = new AcceptPanel(this);
    super.add(acceptPanel, DIALOGS_LAYER);
    acceptPanel.setVisible(false);

    // message layer
    super.add(messagePanel, MESSAGE_LAYER);
    
    // progress
    super.add(progressBar, MESSAGE_LAYER);
    progressBar.setVisible(false);

    optionsPanel = new OptionsPanel(this);
    optionsPanel.setVisible(false);
    super.add(optionsPanel, DIALOGS_LAYER);

    friendsPanel = new FriendsPanel(this);
    friendsPanel.setVisible(false);
    super.add(friendsPanel, DIALOGS_LAYER);

    gameHolderPanel = new GameHolderPanel(this);
    gameHolderPanel.setVisible(false);
    super.add(gameHolderPanel, DIALOGS_LAYER);
  }

  /**
   * In fullscreen this returns a copy of the display-mode size rather than the component's size.
   * Both branches return a new Dimension, so callers cannot change the stored field.
   */
  public Dimension getCorrectedSize()
  {
    return fullScreen ? new Dimension(size) : new Dimension(getWidth(), getHeight());
  }

  private void layoutPanels()
  {
    // new Rectangle(Dimension) sits at origin 0,0 with the display-mode size. Windowed mode uses
    // the desktop's real bounds.
    Rectangle size = fullScreen ? new Rectangle(this.size) : getBounds();

    centerComponent(loginPanel);
    centerComponent(regionsPanel);

    // The world, the glass and the background each cover the whole area.
    worldPanel.setBounds(size);
    worldGlass.setBounds(size);

    // backgound panel, full screen
    backgroundPanel.setBounds(size);

    // action panel, lower right
    int actionHeight = actionPanel.getPreferredSize().height;
    // Example with width 1024: the action panel starts at x = 1024 - 120 - 10 = 894.
    actionPanel.setBounds(size.width - ACTION_WIDTH - OUTER_MARGIN,
                          size.height - actionHeight - OUTER_MARGIN, 
                          ACTION_WIDTH, actionHeight);

    // events panel, to the left and same height as ActionPanel
    eventsPanel.setBounds(OUTER_MARGIN,
                          size.height - actionHeight - OUTER_MARGIN,
                          size.width - ACTION_WIDTH - 2*OUTER_MARGIN - INNER_MARGIN, actionHeight);

    // Half of the width left after the margins. For 1024 this is (1024 - 20 - 7) / 2 = 498, so the
    // selection panel starts at 10 + 498 + 7 = 515 and ends at 1013.
    int locationWidth = (size.width - 2*OUTER_MARGIN - INNER_MARGIN) / 2;

    // position, upper left corner, half width
    int locationHeight = locationPanel.getPreferredSize().height;

    // selection, upper right corner
    int selectionHeight = selectionPanel.getPreferredSize().height;

    locationPanel.setBounds(OUTER_MARGIN, OUTER_MARGIN, locationWidth, locationHeight);
    selectionPanel.setBounds(OUTER_MARGIN + locationWidth + INNER_MARGIN,
                             OUTER_MARGIN, locationWidth, selectionHeight);


    // talkpanel, lower right corner, half width above ActionPanel
    int talkWidth = (size.width - 2*OUTER_MARGIN - INNER_MARGIN) / 2;
    // The talk panel is right-aligned and as wide as the location panel (x = 1024 - 10 - 498 =
    // 516). It sits directly above the action panel with a 7-pixel gap.
    talkPanel.setBounds(size.width - OUTER_MARGIN - talkWidth, 
                        size.height - TALK_HEIGHT - actionHeight - OUTER_MARGIN - INNER_MARGIN,
                        talkWidth, TALK_HEIGHT);

    // avatar panel, below the location panel and above the EventsPanel
    avatarPanel.setBounds(OUTER_MARGIN,
                          OUTER_MARGIN + locationHeight + INNER_MARGIN,
                          size.width - ACTION_WIDTH - 2*OUTER_MARGIN - INNER_MARGIN,
                          size.height - locationHeight - actionHeight - 2*OUTER_MARGIN - 2*INNER_MARGIN);

    // Fills the vertical gap between the location panel and the bottom row. For example, height
    // 768, locationHeight 40 and actionHeight 100 give 768 - 40 - 100 - 20 - 14 = 594.
    int infoHeight = size.height - locationHeight - actionHeight - 2*OUTER_MARGIN - 2*INNER_MARGIN;

    infoPanel.setBounds(OUTER_MARGIN, OUTER_MARGIN + locationHeight + INNER_MARGIN, locationWidth, infoHeight);
    // The help, friends and game-holder panels reuse the info panel's rectangle, and the show
    // methods keep only one of them visible at a time.
    helpPanel.setBounds(infoPanel.getBounds());

    // The suggest panel is twice the selection height. The accept panel follows directly below it,
    // its y of 10 + locationHeight + 7 + suggestHeight + 7 written in a different order.
    int suggestHeight = 2*selectionHeight;
    suggestPanel.setBounds(OUTER_MARGIN + locationWidth + INNER_MARGIN,
                           OUTER_MARGIN + locationHeight + INNER_MARGIN, locationWidth, suggestHeight);
    acceptPanel.setBounds(OUTER_MARGIN + locationWidth + INNER_MARGIN,
                          2*INNER_MARGIN + locationHeight + suggestHeight + OUTER_MARGIN, locationWidth, suggestHeight);

    // message panel, centered vertically
    messagePanel.setBounds(OUTER_MARGIN, (size.height - 60) / 2, size.width - 2*OUTER_MARGIN, 60);

    // options panel
    optionsPanel.setBounds(OUTER_MARGIN, OUTER_MARGIN + locationHeight + INNER_MARGIN,
                           locationWidth, optionsPanel.preferredHeight);

    friendsPanel.setBounds(infoPanel.getBounds());

    gameHolderPanel.setBounds(infoPanel.getBounds());

    // The lights panel exists only after showLightsPanel has loaded it, and then it follows the
    // avatar panel's rectangle.
    if (lightsPanel != null)
      lightsPanel.setBounds(avatarPanel.getBounds());

    Dimension progressBarSize = progressBar.getPreferredSize();
    // The progress bar keeps its preferred size and is centered in both directions.
    progressBar.setBounds((size.width - progressBarSize.width) / 2, (size.height - progressBarSize.height) / 2,
                          progressBarSize.width, progressBarSize.height);

    // Panel bounds changed, so the layered pane is marked for a new layout pass.
    revalidate();
  }

  public void showProgress(String message, int percentComplete)
  {
    // The determinate bar shows percentComplete as its value. The indeterminate overload below
    // shows only the message text.
    progressBar.setIndeterminate(false);
    progressBar.setValue(percentComplete);
    progressBar.setString(message);
    progressBar.setVisible(true);
  }

  public void showProgress(String message)
  {
    progressBar.setIndeterminate(true);
    progressBar.setString(message);
    progressBar.setVisible(true);
  }
  
  public void hideProgress()
  {
    progressBar.setVisible(false);
  }

  @Override
  public void showMessage(String message)
  {
    // Integer.MAX_VALUE milliseconds is about 24.8 days, so the message in practice stays until
    // hideMessage or clear removes it.
    showMessage(message, Integer.MAX_VALUE);
  }

  @Override
  public void showMessage(String message, int milliSeconds)
  {
    // The progress bar is hidden because it shares the central area with the message panel.
    progressBar.setVisible(false);
    messagePanel.showMessage(message, milliSeconds);
  }

  @Override
  public void hideMessage(String message)
  {
    messagePanel.hideMessage(message);
  }

  ///////////////////////////////////////////////////////////////////////////////////
  // Show panels (automatically hides other panels)
  ///////////////////////////////////////////////////////////////////////////////////
  public void showTalkPanel(Gui.Selection selection)
  {
    // Other open panels stay as they are. Only the avatar panel's current action is cancelled
    // before the talk panel opens.
    avatarPanel.cancel(); // cancel current action
    talkPanel.itsTalkTime(selection);
    talkPanel.setVisible(true);
  }

  public void showInfoPanel(User user)
  {
    // isPlayingGame also shows the explanatory message when it returns true.
    if (isPlayingGame())
      return;

    gameHolderPanel.setVisible(false);
    optionsPanel.setVisible(false);
    friendsPanel.setVisible(false);
    helpPanel.setVisible(false);

    avatarPanel.cancel(); // cancel current action
    
    if (lightsPanel != null)
      lightsPanel.setVisible(false);
    infoPanel.showUserInfo(user);
    infoPanel.setVisible(true);
  }

  public void showHelpPanel()
  {
    if (isPlayingGame())
      return;

    gameHolderPanel.setVisible(false);
    optionsPanel.setVisible(false);
    friendsPanel.setVisible(false);
    infoPanel.setVisible(false);

    avatarPanel.cancel();

    if (lightsPanel != null)
      lightsPanel.setVisible(false);
    helpPanel.setVisible(true);
  }
  
  /**
   * Refuses while a game runs, while the avatar panel is already open, or while a suggestion is in
   * progress. Otherwise it stops the world panel and hides every other dialog panel, including
   * talk and suggest.
   */
  public void showAvatarPanel()
  {
    if (isPlayingGame())
      return;
    if (avatarPanel.isVisible())
      return;
    if (suggestPanel.isSuggesting())
    {
      showMessage(resources.getString("finishSuggestFirst"), KConfig.showMessagePeriod);
      return;
    }

    worldPanel.stop();

    gameHolderPanel.setVisible(false);
    optionsPanel.setVisible(false);
    friendsPanel.setVisible(false);
    talkPanel.setVisible(false);
    infoPanel.setVisible(false);
    helpPanel.setVisible(false);
    suggestPanel.setVisible(false);
    if (lightsPanel != null)
      lightsPanel.setVisible(false);
    avatarPanel.setVisible(true);
  }

  /** show the lights panel, which is loaded by reflection if it is available */
  public void showLightsPanel()
  {
    // Any failure, including a missing class, is logged and the method returns without changing
    // which panels are visible.
    try
    {
      Class<?> cls = Class.forName("raft.karga.tools.LightsPanel");

      if (lightsPanel == null)
      {
        @SuppressWarnings("unchecked")
        Constructor<JComponent> constructor = (Constructor<JComponent>)cls.getConstructor(getClass());

        // Created and added to DIALOGS_LAYER only on the first call. Later calls reuse it.
        lightsPanel = constructor.newInstance(this);
        lightsPanel.setBounds(avatarPanel.getBounds());
        super.add(lightsPanel, DIALOGS_LAYER);
      }
      // init runs on every call, so the panel always receives the world currently shown by
      // worldPanel.
      cls.getMethod("init", UserWorld.class).invoke(lightsPanel, worldPanel.getWorld());
    }
    catch (Exception e)
    {
      logger.warning("couldnt init LightsPanel {0}", e);
      return;
    }

    optionsPanel.setVisible(false);
    friendsPanel.setVisible(false);
    avatarPanel.setVisible(false);
    talkPanel.setVisible(false);
    infoPanel.setVisible(false);
    helpPanel.setVisible(false);
    suggestPanel.setVisible(false);

    lightsPanel.setVisible(true);
  }

  public void showSuggestPanel(KAction.DoAble doAble, Collection<String> partners)
  {
    // Cancels the avatar panel's current action before the suggestion panel takes over, and leaves
    // the other panels untouched.
    avatarPanel.cancel();
    suggestPanel.itsSuggestTime(doAble, partners);
    suggestPanel.setVisible(true);
  }

  public void showAcceptPanel(String suggestionId)
  {
    avatarPanel.cancel(); // cancel current action
    acceptPanel.itsAcceptTime(suggestionId);
    acceptPanel.setVisible(true);
  }

  /**
   * Does nothing during a game or when the panel is already open. Otherwise the panel is reset
   * each time it is opened.
   */
  public void showOptionsPanel()
  {
    if (isPlayingGame())
      return;
    if (optionsPanel.isVisible())
      return;
    gameHolderPanel.setVisible(false);
    avatarPanel.setVisible(false);
    infoPanel.setVisible(false);
    helpPanel.setVisible(false);
    friendsPanel.setVisible(false);
    if (lightsPanel != null)
      lightsPanel.setVisible(false);
    optionsPanel.reset();
    optionsPanel.setVisible(true);
  }

  /**
   * Same pattern as the options panel: refuse during a game or when already open, otherwise hide
   * the competing panels and reset before showing.
   */
  public void showFriendsPanel()
  {
    if (isPlayingGame())
      return;
    if (friendsPanel.isVisible())
      return;
    gameHolderPanel.setVisible(false);
    avatarPanel.setVisible(false);
    infoPanel.setVisible(false);
    helpPanel.setVisible(false);
    optionsPanel.setVisible(false);
    if (lightsPanel != null)
      lightsPanel.setVisible(false);
    friendsPanel.reset();
    friendsPanel.setVisible(true);
  }

  /**
   * Unlike the other show methods there is no game check here. Only an open options panel blocks
   * it.
   */
  public void showGamePanel()
  {
    if (optionsPanel.isVisible())
      return;

    avatarPanel.setVisible(false);
    infoPanel.setVisible(false);
    helpPanel.setVisible(false);
    optionsPanel.setVisible(false);
    friendsPanel.setVisible(false);
    if (lightsPanel != null)
      lightsPanel.setVisible(false);
    gameHolderPanel.setVisible(true);
  }

  /**
   * Reads user, which login sets and connectionClosed clears to null.
   */
  private boolean isPlayingGame()
  {
    if (user.isPlayingGame())
    {
      showMessage(resources.getString("USER_PLAYING_GAME"), KConfig.showMessagePeriod);
      return true;
    }
    return false;
  }

  ///////////////////////////////////////////////////////////////////////////////////
  // Login Listener
  ///////////////////////////////////////////////////////////////////////////////////
  @Override
  public User getUser()
  {
    return user;
  }
  
  @Override
  public void login(Login login)
  {
    // The user is kept until connectionClosed sets it back to null.
    user = login.user;
  }

  @Override
  public void logout(Logout logout)
  {
    // A logout message clears the same state as a closed connection.
    connectionClosed();
  }

  ///////////////////////////////////////////////////////////////////////////////////
  // Connection Listener
  ///////////////////////////////////////////////////////////////////////////////////
  @Override
  public void connectionClosed()
  {
    // Drops any queued messages and their timers, hides the progress bar and forgets the popup and
    // the user.
    messagePanel.clear();
    progressBar.setVisible(false);
    popupMenu = null;
    user = null;
  }

  ///////////////////////////////////////////////////////////////////////////////////
  // System Listener
  ///////////////////////////////////////////////////////////////////////////////////
  @Override
  public void systemMessageArrived(final SystemMessage systemMessage)
  {
    // The dialog is queued on the event thread, so the caller never waits for it. The text is
    // chosen with KConfig.locale.
    SwingUtilities.invokeLater(new Runnable()
    {
      @Override
      public void run()
      {
        JOptionPane.showInternalOptionDialog(Desktop.this,
            systemMessage.getMessage(KConfig.locale),
            Desktop.this.resources.getString("MESSAGE_DIALOG_TITLE"),
            JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE,
            null, //don't use a custom Icon
            new String[] {Desktop.this.resources.getString("MESSAGE_DIALOG_BUTTON")}, //the titles of buttons
            null); //default button title
      }
    });
  }
  
  @Override
  public void actionBlocked(ActionBlock actionBlock)
  {
    String desktopMessage = null;
    String dialogMessage = null;
    
    // Only TALK blocks produce text. For any other action both messages stay null and nothing is
    // shown.
    switch (actionBlock.action)
    {
      case TALK:
        // MessageFormat puts the block duration into placeholder {0} of each pattern.
        desktopMessage = MessageFormat.format(resources.getString("TALK_BLOCKED_PATTERN"), actionBlock.seconds);
        dialogMessage = MessageFormat.format(resources.getString("TALK_BLOCKED_DIALOG_PATTERN"), actionBlock.seconds);
        break;
    } 
    
    if (desktopMessage != null)
      showMessage(desktopMessage, actionBlock.seconds*1000);
    
    if (dialogMessage != null)
    {
      final String message = dialogMessage;
      
      SwingUtilities.invokeLater(new Runnable()
      {
        @Override
        public void run()
        {
          JOptionPane.showInternalOptionDialog(Desktop.this,
            message,
            Desktop.this.resources.getString("MESSAGE_DIALOG_TITLE"),
            JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE,
            null, //don't use a custom Icon
            new String[] {Desktop.this.resources.getString("MESSAGE_DIALOG_BUTTON")}, //the titles of buttons
            null); //default button title
        }
      });
    }
  }


  ///////////////////////////////////////////////////////////////////////////////////
  // User Listener
  ///////////////////////////////////////////////////////////////////////////////////
  @Override
  public void userAppeared(Move.UserAppeared userAppeared)
  {
    // Arrival in the world clears any loading messages and the progress bar.
    messagePanel.clear();
    progressBar.setVisible(false);
  }

  @Override
  public void userChangedNode(Move.UserChangedNode userChangedNode)
  {
    messagePanel.clear();
    // The glass is repainted after a node change, and any popup reference from the previous node
    // is dropped.
    worldGlass.repaint();
    popupMenu = null;
  }

  @Override
  public void userTeleported(Move.UserTeleported userTeleported)
  {
    // A teleport is handled like a node change. The argument is never read there, so null is
    // passed.
    userChangedNode(null);
  }
  
  @Override
  public void userEntered(Move.UserEntered userEntered)
  {
    messagePanel.clear();
  }

  ///////////////////////////////////////////////////////////////////////////////////
  // Configuration Listener
  ///////////////////////////////////////////////////////////////////////////////////
  @Override
  public void videoSettingsChanged(KConfig.Video settings)
  {
    // Re-creates the window with the new video settings. isShowing keeps a hidden window hidden.
    pack(settings.fullScreen, settings.maximized, settings.windowSize, settings.displayMode, isShowing());
  }

  /**
   * Audio, balloon, save and load notifications need no change on the desktop and are ignored
   * here.
   */
  @Override
  public void audioSettingsChanged(KConfig.Audio settings)
  {
  }

  @Override
  public void balloonsSettingsChanged(KConfig.Balloons settings)
  {
  }

  @Override
  public void settingsSaved()
  {
  }

  @Override
  public void settingsLoaded()
  {
  }

  ///////////////////////////////////////////////////////////////////////////////////
  // Overridden methods
  ///////////////////////////////////////////////////////////////////////////////////
  @Override
  public void setCursor(CursorType cursor)
  {
    // Maps the client's cursor types to the predefined AWT cursors.
    super.setCursor(getSwingCursor(cursor));
  }

  private Cursor getSwingCursor(CursorType cursor)
  {
    switch (cursor)
    {
      case DEFAULT:
        return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
      case WAIT:
        return Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
      case HAND:
        return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
      default:
        // With assertions enabled an unknown type fails here. Otherwise it falls back to the
        // default cursor.
        assert false : cursor;
        return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    }
  }

  @Override
  public String toString()
  { 
    return "Desktop";
  }

  ///////////////////////////////////////////////////////////////////////////////////
  // Inner classes
  ///////////////////////////////////////////////////////////////////////////////////

  ///////////////////////////////////////////////////////////////////////////////////
  // Background Panel
  ///////////////////////////////////////////////////////////////////////////////////
  
  class BackgroundPanel extends JPanel
  {
    BackgroundPanel()
    {
      // The white background shows around the image wherever the scaled image does not cover the
      // panel.
      setBackground(Color.WHITE);
    }
  
    @Override
    protected void paintComponent(Graphics g)
    {
      super.paintComponent(g);
      
      Graphics2D g2d = (Graphics2D)g;

      if (backgroundImage != null)
      {
        // calculate scale ratio
        float heightRatio = (float)getHeight() / (float)backgroundImage.getHeight();
        float widthRatio = (float)getWidth() / (float)backgroundImage.getWidth();
        // The smaller ratio fits the whole image while keeping its aspect. A 1024x768 panel and an
        // 800x400 image give ratios 1.92 and 1.28, so the image is drawn 1024x512 at y offset (768
        // - 512) / 2 = 128.
        float ratio = Math.min(heightRatio, widthRatio);

        int width = (int)(ratio * backgroundImage.getWidth());
        int height = (int)(ratio * backgroundImage.getHeight());

        // The transform is saved before the centering translate and restored afterward, so the
        // text below is drawn in untranslated coordinates.
        AffineTransform transform = g2d.getTransform();
        g.translate((getWidth()-width)/2, (getHeight()-height)/2);
        g.drawImage(backgroundImage, 0, 0, width, height, null);
        g2d.setTransform(transform);
      }

      // draw the version number
      g.setColor(Swing.TEXT_COLOR);
      g.setFont(g.getFont().deriveFont(Font.BOLD));
      String version = MessageFormat.format(resources.getString("VERSION_PATTERN"), "1.11");
      Rectangle2D bounds = g.getFontMetrics().getStringBounds(version, g);
      // Right-aligned: x is the panel width minus the text width minus 10, and the baseline is 10
      // pixels above the bottom edge.
      g.drawString(version, getWidth() - (int)bounds.getWidth() - OUTER_MARGIN, getHeight() - OUTER_MARGIN);
    }
  }

  ///////////////////////////////////////////////////////////////////////////////////
  // Message Panel
  ///////////////////////////////////////////////////////////////////////////////////
  class MessagePanel extends Swing.Panel
  {
    /**
     * Index 0 holds the most recently shown message, and redisplayMessages prints the list in this
     * order.
     */
    private final List<String> messages = new ArrayList<String>(); // list of current message in order of importance
    /**
     * Keyed by message text, so two requests with equal strings share one entry and one timer.
     */
    private final SortedMap<String, Timer> timers = new TreeMap<String, Timer>();
    private final Swing.TextPane editorPane = new Swing.TextPane(Swing.LABEL_COLOR);
    private final StyledDocument document;

    private int fontSize = 3;

    private MessagePanel()
    {
      setLayout(new BorderLayout());

      editorPane.setEditable(false);
      document = (StyledDocument)editorPane.getStyledDocument();
      MutableAttributeSet attributes = new SimpleAttributeSet();
      StyleConstants.setAlignment(attributes, StyleConstants.ALIGN_CENTER);
      StyleConstants.setFontSize(attributes, 15);
      // Center alignment and 15-point text are applied to the paragraph of the still-empty
      // document.
      document.setParagraphAttributes(0, 0, attributes, false); 

      Swing.ScrollPane scrollPane = new Swing.ScrollPane(editorPane);
      // With both scroll bars off, text beyond the panel's 60-pixel height set in layoutPanels is
      // clipped.
      scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

      add(scrollPane, BorderLayout.CENTER);

      addComponentListener(new ComponentAdapter()
      {
        @Override
        public void componentResized(ComponentEvent e)
        {
          int width = getWidth();
          fontSize = width / 150;
          fontSize = fontSize < 2 ? 2 : fontSize;
        }
      });
    }

    private void showMessage(String message, int showPeriod)
    {
      Timer timer = timers.get(message);
      
      // A message already shown reuses its timer, which restarts with the delay it was created
      // with. The new showPeriod is not applied to it.
      if (timer != null)
        timer.stop();
      else
      {
        // A Swing Timer fires on the event thread. With repeats off it calls hideMessage exactly
        // once per start.
        timer = new Timer(showPeriod, new ActionListener()
        {
          @Override
          public void actionPerformed(ActionEvent e)
          {
            hideMessage(message);
          }
        });
        timer.setRepeats(false);
      }
      
      int currentIndex = messages.indexOf(message);
      
      // -1 means new, so the message is prepended. 0 means it is already on top, so nothing is
      // redrawn. Any other index moves it to the top: [A, B, C] with C shown again becomes [C, A,
      // B].
      switch (currentIndex)
      {
        case -1:
          messages.add(0, message);
          redisplayMessages();
          break;
        case 0:
          break;
        default:
          messages.remove(currentIndex);
          messages.add(0, message);
          redisplayMessages();
          break;
      }

      // Stores the new timer, or puts back the same reused timer, before starting it.
      timers.put(message, timer);
      
      timer.start();
    }
    
    private void hideMessage(String message)
    {
      // A message that is not shown is a no-op. The timer removal also stops a pending expiry.
      Timer timer = timers.remove(message);
      
      if (timer != null)
        timer.stop();
      
      if (messages.remove(message))
        redisplayMessages();
    }
    
    private void clear()
    {
      // Stopping every timer keeps an earlier message from firing hideMessage against the emptied
      // list.
      for (Timer timer : timers.values())
      {
        timer.stop();
      }
      timers.clear();
      messages.clear();
      editorPane.setText("");
    }
    
    private void redisplayMessages()
    {
      // Rebuilds the whole text on each change, one line per message with the newest first.
      editorPane.setText("");
      
      try
      {
        for (String message : messages)
        {
          document.insertString(document.getLength(), message + "\n", null);
        }
      }
      catch (BadLocationException e)
      {
        logger.warning("{0}", e);
      }
    }
  }

  /**
   * Dialog content for getInput: the prompt label fills the center and the text field sits below
   * it.
   */
  private class InputPanel extends JPanel
  {
    JTextField textField = new JTextField();

    private InputPanel(String message)
    {
      this(message, null);
    }

    private InputPanel(String message, String defaultValue)
    {
      setLayout(new BorderLayout());
      add(new Swing.Label(message, Swing.TITLE_COLOR), BorderLayout.CENTER);
      add(textField, BorderLayout.SOUTH);

      // A null defaultValue leaves the field empty.
      if (defaultValue != null)
        textField.setText(defaultValue);
    }

    private String getUserInput()
    {
      // Returns the field text as typed, which is an empty string when nothing was entered.
      return textField.getText();
    }
  }
}
