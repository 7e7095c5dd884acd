package raft.karga.gui.swing.jpct;

import com.threed.jpct.FrameBuffer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import raft.karga.core.Logger;
import raft.karga.sound.SoundBank;
import raft.karga.world.Controller;
import raft.karga.world.KConfig;
import raft.karga.world.KargaWorld;
import raft.karga.world.SkyBox;
import raft.karga.world.UserWorld;
import raft.karga.world.WorldInfo;
import raft.karga.world.WorldLoader;

/**
 * Render panel that draws raft.karga world with jPCT.
 */
public class RenderPanel extends JPanel implements KargaWorld.FrameListener {


	private static final long serialVersionUID = 1L;

	public static final boolean INCREASE_SAMPLING = true;
	public static final boolean DECREASE_SAMPLING = false;


	/**
	 * RUNNING and LOST_FOCUS switch on temporary focus changes, and stop() gives PAUSED.
	 * DOWNLOADING, LOADING and FAILED come from the world loader.
	 */
	protected enum State {
		NO_WORLD, DOWNLOADING, LOADING, RUNNING, LOST_FOCUS, PAUSED, FAILED
	}


	// the sampling needed for oversampling, directly from KConfig
	private KConfig.Sampling sampling = KConfig.sampling;

	// logger
	private final Logger logger = Logger.getLogger();

	// the world
	protected UserWorld world;
	// some derived info
	protected WorldInfo worldInfo;
	// handles keyboard input
	private Controller controller;

	// jPCT parts
	private FrameBuffer buffer;
	private Rectangle bufferBounds = new Rectangle();
	protected SkyBox skyBox;

	protected boolean drawWireFrame = false;


	private State state = State.NO_WORLD;

	// some helpers
	private static final String COUNTER_MAX_STRING = ">50";

	/**
	 * Step for resizeBuffer, in tenths of the panel size.
	 */
	private static final int RESIZE_AMOUNT = 1;

	// the frame buffer may have some offsets in the panel where it will be drawn
	private int deltaX = 0, deltaY = 0;

	/**
	 * Buffer size in tenths of the panel size, kept in 3..10 by setScreenSize.
	 */
	private int screenSize = KConfig.screenSize;


	/**
	 * Controls whether frames per second and updates per second is displayed.
	 */
	public boolean displayFPS = true;

	/**
	 * The image that is a background when world is not there.
	 */
	protected BufferedImage backgroundImage;


	public RenderPanel(Dimension size) {
		setBackground(Color.WHITE);

		super.setDoubleBuffered(true);

		super.setPreferredSize(size);

		// Frames are pushed by timeForRender through paintImmediately, so paint requests from the
		// system are ignored.
		super.setIgnoreRepaint(true);

		// if clicked, transfer focus
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Taking focus here triggers focusGained, which resumes from LOST_FOCUS or PAUSED.
				requestFocus();
			}
		});

		// focus lost and gained listener
		addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
				// A panel paused with stop() also resumes when focus comes back.
				switch (state) {
				case LOST_FOCUS:
				case PAUSED:
					setState(State.RUNNING, null);
					break;
				default:
					break;
				}
			}

			@Override
			public void focusLost(FocusEvent e) {
				switch (state) {
				case RUNNING:
					// Only a temporary loss, such as another window being activated, leaves
					// RUNNING. A permanent transfer to another component keeps rendering.
					if (e.isTemporary()) setState(State.LOST_FOCUS, null);
					break;
				default:
					break;
				}
			}
		});

		// window resized listener
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent event) {
				switch (state) {
				case RUNNING:
					// Only while RUNNING. In other states the buffer keeps its previous size.
					initBuffer();
					break;
				default:
					break;
				}
			}
		});

	}


	/**
	 * Start drawing.
	 */
	public void start() {
		// Resumes only from LOST_FOCUS or PAUSED. NO_WORLD, DOWNLOADING, LOADING and FAILED throw.
		switch (state) {
		case LOST_FOCUS:
		case PAUSED:
			setState(State.RUNNING, null);
			break;
		case RUNNING:
			break;
		case NO_WORLD:
		case DOWNLOADING:
		case LOADING:
		case FAILED:
			throw new IllegalStateException("state: " + state);
		default:
			throw new AssertionError("state: " + state);
		}
	}


	/**
	 * Stop drawing.
	 */
	public void stop() {
		switch (state) {
		case LOST_FOCUS:
		case RUNNING:
			setState(State.PAUSED, null);
			break;
		case PAUSED:
			break;
		case NO_WORLD:
		case DOWNLOADING:
		case LOADING:
		case FAILED:
			throw new IllegalStateException("state: " + state);
		default:
			throw new AssertionError("state: " + state);
		}
	}


	// dispose all jpct related resources
	private void disposeBuffer() {
		// Does nothing without a buffer, so callers may call it repeatedly.
		if (null==buffer) return;
		buffer.disableRenderer(1);
		buffer.dispose();
		buffer = null;
	}


	private void initBuffer() {
		// The old buffer is released before a new one is created.
		disposeBuffer();

		// create the frame buffer that will contain the stuff we will render into
		int width = Math.max(1, (getSize().width * screenSize)/10);
		int height = Math.max(1, (getSize().height * screenSize)/10);
		buffer = new FrameBuffer(width, height, sampling.jpctMode);
		buffer.disableRenderer(1);
		buffer.enableRenderer(1, 1);

		// calculate where to draw it in us
		deltaX = (getSize().width - width)/2;
		deltaY = (getSize().height - height)/2;
		bufferBounds = new Rectangle(deltaX, deltaY, width, height);

		// in order to update resized border immediately without refreshing
		paintImmediately(0, 0, getWidth(), getHeight());

		logger.fine("initialized frame buffer {0}x{1}, sampling: {2}", width, height, sampling);
	}


	/**
	 * Sets the screen size of the jPCT frame buffer.
	 *
	 * @param newSize 3..10
	 */
	public void setScreenSize(int newSize) {
		// respect the limits
		newSize = newSize>10?10:newSize;
		newSize = newSize<3?3:newSize;

		// An unchanged size skips the costly buffer rebuild.
		if (newSize==screenSize) return;

		screenSize = newSize;
		logger.fine("resizing buffer to {0}", screenSize);
		initBuffer();
	}


	/**
	 * Changes the screen size of the jPCT frame buffer.
	 *
	 * @param increase add RESIZE_AMOUNT if true substract otherwise
	 */
	public void resizeBuffer(boolean increase) {
		// Ignored until a buffer exists, which is first built on entering RUNNING with a world.
		if (null==buffer) return;
		int newSize = screenSize;
		// Example: 10 plus 1 is clamped back to 10, so setScreenSize returns early.
		newSize += increase?RESIZE_AMOUNT:-RESIZE_AMOUNT;
		setScreenSize(newSize);
	}


	/**
	 * Sets the sampling of the jPCT frame buffer.
	 *
	 * @param newSampling new sampling mode
	 */
	public void setSampling(KConfig.Sampling newSampling) {
		// The same sampling object skips the rebuild, so a higher() or lower() at a limit is a
		// no-op when it returns the same object.
		if (sampling==newSampling) return;
		sampling = newSampling;
		initBuffer();
	}


	/**
	 * @param increase if true increase sampling otherwise do decrease it
	 */
	public void changeSampling(boolean increase) {
		if (null==buffer) return;
		KConfig.Sampling newSampling = increase?
		                           sampling.higher():
		                           sampling.lower();
		setSampling(newSampling);
	}


	/**
	 * Gets a point in the coordinates of the JPanel and translates it into
	 * the coordinates of the jPCT frame buffer.
	 *
	 * @param p the point in JPanel's coordinates
	 * @return the same point in frame buffer's coordinates
	 */
	public Point getPointInFrameBuffer(Point p) {
		// Example: with offsets (120, 90) and resolution 2, point (130, 100) maps to (20, 20).
		// Points outside the buffer are not clamped and may go negative.
		float resolution = sampling.resolution;
		return new Point((int)((p.x - deltaX)*resolution),
		                 (int)((p.y - deltaY)*resolution));
	}


	/**
	 * @return screen size of  the jPCT frame buffer as a number between 3 and 10
	 */
	public int getScreenSize() {
		return screenSize;
	}


	/**
	 * @return sampling mode of the jPCT frame buffer
	 */
	public KConfig.Sampling getSampling() {
		return sampling;
	}


	public UserWorld getWorld() {
		return world;
	}
	public FrameBuffer getFrameBuffer() {
		return buffer;
	}


	/////////////////////////////////////////////////////////////
	//// implements the KargaWorld.FrameListener /////////////////////


	@Override
	public boolean timeForNewFrame(KargaWorld world, long frameNo, float timeInSeconds) {
		return false;
	}


	/**
	 * Renders the scene and repaints.
	 */
	@Override
	public void timeForRender(KargaWorld world, long frameNo) {
		// render the scene
		// even in pause mode be sure you keep the things drawn until now
		try {
			// Even in paused states this redraws the last scene. Exceptions are logged so that
			// worldUpdated still runs every frame.
			renderScene();
			paintImmediately(0, 0, getWidth(), getHeight());
		} catch (Exception e) {
			logger.warning("exception in painting {0}", e);
		}

		// tell every one
		worldUpdated();
	}


	/////////////////////////////////////////////////////////////
	//// callbacks /////////////////////////////////////////////


	/**
	 * Called just after world is updated.<br>
	 * <i>Don't have to call super.worldUpdated() from this method.</i>
	 */
	protected void worldUpdated() {}


	/**
	 * Called just after world is loaded.<br>
	 * <i>Don't have to call super.worldLoaded(WorldInfo) from this method.</i>
	 *
	 * @param worldInfo info about the loaded world
	 */
	protected void worldLoaded(WorldInfo worldInfo) {}


	/**
	 * Called after state is set.
	 *
	 * @param state new state
	 * @param error error info for FAILED state or null
	 */
	protected void stateSet(State state, String error) {}


	/**
	 * Called after each successful rendering op.
	 * <i>Don't have to call super.worldRendered(Graphics2D, int, int, float) from this method.</i>
	 *
	 * @param g full screen graphics context
	 * @param screenWidth the width of the screen
	 * @param screenHeight the height of the screen
	 * @param resolution the resolution the world is rendered at
	 */
	protected void worldRendered(Graphics2D g, int screenWidth, int screenHeight, float resolution) {}


	protected State getState() {
		return state;
	}


	/**
	 * LOST_FOCUS and PAUSED call controller.stop(), so they need a loaded world. Exceptions from
	 * stateSet are logged so the state change still completes.
	 */
	private final void setState(State state, String error) {
		this.state = state;

		switch (state) {
		case LOST_FOCUS:
		case PAUSED:
			controller.stop();
			break;
		case RUNNING:
			// The buffer is built lazily on the first RUNNING after a world is set.
			if (null==buffer && null!=world)
				initBuffer();
			// focus is needed to receive key events
			requestFocus();
			break;
		case NO_WORLD:
			// removeKeyListener does nothing for null, so NO_WORLD without a controller passes.
			removeKeyListener(controller);
			controller = null;
			break;
		default:
			break;
		}

		try {
			stateSet(state, error);
		} catch (Exception e) {
			logger.warning("exception in stateSet {0}, {1}", state, e);
		}

		logger.fine("set state {0}", state);
	}


	/////////////////////////////////////////////////////////////
	//// misc methods /////////////////////////////////////////


	public void loadWorld(String baseDir, String version, SoundBank parentSoundBank) {
		// Loader callbacks arrive on another thread and are moved to the event thread by
		// wordLoadListener.
		setState(State.LOADING, null);
		(new WorldLoader(baseDir, KConfig.downloadBase, version, parentSoundBank, wordLoadListener)).start();
	}


	/**
	 * Does nothing without a world. NO_WORLD is set last, so stateSet sees the fields already
	 * cleared.
	 */
	public synchronized void disposeWorld() {
		if (null==world) return;
		world.dispose();
		world = null;
		worldInfo = null;
		skyBox = null;
		disposeBuffer();
		setState(State.NO_WORLD, null);
		System.gc(); // just for a try
	}


	/////////////////////////////////////////////////////////////
	//// swing methods /////////////////////////////////////////


	@Override
	protected void paintComponent(Graphics g) {
		render(g.create());
	}


	/**
	 * Draws the out buffer of the frame buffer into the JPanel and
	 * draws extra info like fps and ups.
	 */
	protected void render(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;

		// scene is drawn by jPCT
		if (null!=buffer && null!=world) {
			Rectangle clip = g2d.getClipBounds();
			Rectangle bounds = new Rectangle(0, 0, getWidth(), getHeight());
			if (null!=clip) {

				// getSubimage throws for regions outside the image. The clip is therefore limited
				// to the buffer and panel, then shifted into buffer coordinates.
				clip = clip.intersection(bufferBounds).intersection(bounds);
				clip.translate(-deltaX, -deltaY);

				if (!clip.isEmpty()) {
					BufferedImage subImage = ((BufferedImage) buffer.getOutputBuffer()).getSubimage(
					                         clip.x, clip.y, clip.width, clip.height);
					// Shifted back to panel coordinates for drawing.
					clip.translate(deltaX, deltaY);
					g.drawImage(subImage, clip.x, clip.y, null);
				}

			} else {
				g.drawImage(buffer.getOutputBuffer(),
				            deltaX, deltaY, null);
			}

			// display fps
			if (displayFPS) {
				g.setColor(Color.YELLOW);

				int fps = world.getActualFps();
				int ups = world.getActualUps();
				// A negative counter is shown as ">50". The text baseline is the panel's bottom
				// edge.
				g.drawString("f,u: "+(fps<0?COUNTER_MAX_STRING:fps)+","
				             +(ups<0?COUNTER_MAX_STRING:ups), 10, (int)bounds.getHeight());
			}

		// background to draw
		} else {
			g2d.setColor(Color.WHITE);
			g2d.fillRect(0, 0, this.getWidth(), this.getHeight());

			// scale background image
			if (null!=backgroundImage) {
				// Fits the image while keeping its aspect ratio. Example: a 800x600 panel with a
				// 400x400 image gives ratio 1.5, so it is drawn 600x600 at (100, 0).
				float hRatio = (float)this.getHeight()/(float)this.backgroundImage.getHeight();
				float wRatio = (float)this.getWidth()/(float)this.backgroundImage.getWidth();
				float ratio = Math.min(hRatio, wRatio);
				int w = (int)(ratio * this.backgroundImage.getWidth());
				int h = (int)(ratio * this.backgroundImage.getHeight());
				g.translate((this.getWidth() - w) / 2, (this.getHeight() - h) / 2);
				g.drawImage(this.backgroundImage, 0, 0, w, h, null);
			}
		}

		// release the graphics context
		g2d.dispose();
	}


	/**
	 * Render the world and overlays.
	 */
	private void renderScene() {
		switch (state) {
		case LOST_FOCUS:
		case PAUSED:
		case RUNNING:
			// make ready for rendering
			if (null!=buffer && null!=world) {
				buffer.clear();

				// first clear with sky box and then render and wireframe above
				if (null!=skyBox) {
					// The sky box is drawn first. Clearing only the z-buffer keeps its pixels
					// while stopping its depths from hiding the world.
					skyBox.renderScene(buffer, world.getCamera().getBack());
					skyBox.draw(buffer);
					buffer.clearZBufferOnly();
				}

				// render scene and attach wire frame on top
				world.renderScene(buffer);

				world.draw(buffer);
				if (drawWireFrame) {
					if (null!=skyBox) skyBox.drawWireframe(buffer, Color.GREEN);
					world.drawWireframe(buffer, Color.GREEN);
				}

				// Must follow all drawing. worldRendered then paints overlays on the output, in
				// buffer pixels.
				buffer.update();

				// inform
				worldRendered((Graphics2D)buffer.getGraphics(),
				              buffer.getOutputWidth(), buffer.getOutputHeight(), sampling.resolution);
			}
			break;
		case NO_WORLD:
		case LOADING:
		case DOWNLOADING:
		case FAILED:
			break;
		default:
			throw new AssertionError("state: "+state);
		}
	}


	@Override
	public String toString() {
		return "RenderPanel";
	}


	/////////////////////////////////////////////////////////////
	//// some helpers //////////////////////////////////////////


	/**
	 * Listener for all operations done while loading a new World.
	 */
	private final WorldLoader.Listener wordLoadListener = new WorldLoader.Listener() {

		@Override
		public void worldLoaded(final UserWorld world, final WorldInfo worldInfo, final SkyBox skyBox) {
			// Runs on the loader's thread, so all field writes and setState go to the event
			// thread.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// store refs
					RenderPanel.this.world = world;
					RenderPanel.this.worldInfo = worldInfo;
					RenderPanel.this.skyBox = skyBox;

					// start world and listen it
					world.buildAllObjects();
					// The frame listener is added only after objects are built.
					world.addFrameListener(RenderPanel.this);

					// take the world's controller for keyboard events
					controller = world.controller;
					// The controller must be set before RUNNING, because later pause states call
					// controller.stop().
					addKeyListener(controller);

					// do something with stored variables
					RenderPanel.this.worldLoaded(worldInfo);

					// just for a try
					System.gc();

					// set state and go into game
					setState(State.RUNNING, null);
				}});
		}

		@Override
		public void downloadingWorld(URL url) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					setState(State.DOWNLOADING, null);
				}});
		}

		@Override
		public void loadingWorld() {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					setState(State.LOADING, null);
				}});
		}

		@Override
		public void loadingFailed(final Throwable t) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// The error text reaches stateSet only for FAILED.
					setState(State.FAILED, t.toString());
				}});
		}

	};

}
