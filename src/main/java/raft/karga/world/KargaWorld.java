/*
 * Extends the jPCT World with a fixed-step game loop: a TimerThread repeatedly hands work to the
 * Swing event thread, which calls gameUpdate once per elapsed granularity slice and then
 * gameRender. The world keeps its own sets of map objects, KObject3Ds, level-of-detail objects and
 * collidibles. Before each update phase, camera phase and render it asks every collidible to
 * switch which meshes are visible. Lights are mirrored in WorldInfo.Light records, each with a
 * small marker cube, so they can be rebuilt together. Objects added through addObject with the
 * mipMapped flag are tracked by the MipMapper, which runs after each draw.
 */
package raft.karga.world;

import com.threed.jpct.Camera;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

import raft.karga.core.Logger;
import raft.karga.core.Util;

public class KargaWorld extends World {
	
	private static final long serialVersionUID = 1L;
	
	public static final boolean MIP_MAPPING_ENABLED = true;
	public static final boolean MIP_MAPPING_DISABLED = false;
	
	public static final int MAX_COUNTER_VALUE = 50;
	
	private final Logger logger = Logger.getLogger();
	private final TextureManager textureManager = TextureManager.getInstance();
	
	public final WorldInfo worldInfo;

	private TimerThread timerThread;
	
	public static interface FrameListener {
		/**
		 * @param world
		 * @param frameNo
		 * @param seconds
		 * @return 	signals if frame listener is done and
		 * 			should be removed from world
		 */
		boolean timeForNewFrame(KargaWorld world,long frameNo,float seconds);
		
		/**
		 * gameUpdate compares the listener's return value against REMOVE_LISTENER with ==, so
		 * returning true drops the listener after that call.
		 */
		boolean REMOVE_LISTENER = true, DONT_REMOVE_LISTENER = false;
		
		void timeForRender(KargaWorld world,long frameNo);
	}
	
	/**
	 * listeners get called at frame render events.
	 */
	private final Set<FrameListener> frameListeners = new LinkedHashSet<FrameListener>();

	/**
	 * signals if lights within this world are turned on
	 */
	private boolean lightsOn = true;
	
	/**
	 * signals if lights within this world are turned displayed
	 */
	private boolean lightsDisplayed = false;
	
	/**
	 * efficiently changing light properties in jpct world is not possible 
	 * because number of lights cant get changed without a complete reinit 
	 * of lights.
	 * therefore these "replacement light method" ...
	 */
	private final com.threed.jpct.Object3D lightCube;
	/**
	 * Keyed by the number super.addLight returned, which is also stored in light.no; each entry
	 * owns the marker cube placed at its location.
	 */
	private final Map<Integer,WorldInfo.Light> lights = new Util.SafeMap<Integer,WorldInfo.Light>();
	
	protected final Set<com.threed.jpct.Object3D> mapObjects = new Util.SafeSet<com.threed.jpct.Object3D>();
	protected final Set<KObject3D> kobjects = new Util.SafeSet<KObject3D>();
	protected final Set<LoDAble> lodObjects = new Util.SafeSet<LoDAble>();
	protected final Set<Collidible> 
							collidibleObjects = new Util.SafeSet<Collidible>();
	
	private boolean mipMappingEnabled = KConfig.kargaMipMapEnabled;
	public final MipMapper mipMapper = new MipMapper();
	
	private final Util.Counter fpsCounter = new Util.Counter(MAX_COUNTER_VALUE,1000), 
									upsCounter = new Util.Counter(MAX_COUNTER_VALUE,1000);

	private final Util.Timer lodTimer;

	public KargaWorld() {
		this(null);
	}
	
	public KargaWorld(final WorldInfo worldInfo) {
		super();
		
		this.worldInfo = worldInfo;

		// The period is in seconds and advances by the update step in gameUpdate, not by wall
		// time; with lodsPerSecond 4 it expires after 0.25 s of updates.
		lodTimer = new Util.Timer(1f/KConfig.lodsPerSecond);
		timerThread = new TimerThread(KConfig.GRANULARITY); // 25 ms delay => 40 ups
		
		// The edge is a tenth of the world's meter, taken from KConfig when there is no WorldInfo;
		// with oneMeter 10 the cube is 1 unit wide.
		final float lightCubeSize = (worldInfo!=null? worldInfo.oneMeter:KConfig.oneMeter)/10f; // lightCube is about 10cm
		lightCube = com.threed.jpct.Primitives.getCube(lightCubeSize);
		lightCube.setTransparency(0);
	}
	
	/**
	 * start frame firing thread
	 */
	public void start() {
		paused = false;
		running = true;
		// A Java Thread cannot be started twice, so a finished thread is replaced by a new one; a
		// thread that is still alive only has its flags changed.
		switch (timerThread.getState()) {
		case NEW:	timerThread.start(); break;
		case TERMINATED:
			timerThread = new TimerThread(KConfig.GRANULARITY); // => 40 ups
			timerThread.start();
			break;
		default:
			paused = false;
			break; // already running, just unpause
		}
		logger.info("started");
	}
	
	public void stop() {
		// Only clears the flag; the timer thread leaves its loop after the iteration it is in.
		running = false;
		logger.info("stopped");
	}
	
	public void pause() {
		paused = true;
		logger.info("paused");
	}
	
	public boolean isRunning() {
		return running && !paused;
	}

	private boolean disposed = false;
	
	@Override
	public void dispose() {
		// Guards against a second dispose running the texture replacement and super.dispose again.
		if (disposed) return;
		disposed = true;
		
		this.running = false;
		
		frameListeners.clear();
		
		super.removeAll();
		mapObjects.clear();
		kobjects.clear();
		
		if (worldInfo!=null) {
			// Each texture named by the world info is swapped for the dummy texture in the shared
			// TextureManager; names it does not hold are logged and skipped.
			for (final String textureName:worldInfo.getAllTextureNames()) {
				if (textureManager.containsTexture(textureName)) 
					textureManager.replaceTexture(textureName, textureManager.getDummyTexture());
				else 
					logger.warning("couldnt find texture {0}", textureName);
			}
		}
		mipMapper.dispose();
		
		super.dispose();
		
		logger.info("disposed world {0}", this);
	}
	
	public int getActualFps() { return fpsCounter.value(); }
	public int getActualUps() { return upsCounter.value(); }
	
	/**
	 * @see com.threed.jpct.World#draw(com.threed.jpct.FrameBuffer)
	 */
	@Override
	public void draw(final com.threed.jpct.FrameBuffer buffer) {
		super.draw(buffer); // rendering the world
		// Mip mapping runs after the world has been drawn into the same buffer.
		if (mipMappingEnabled) mipMapper.mipMap(this,buffer);
	}
	
	public boolean isMipMapping() {
		return mipMappingEnabled;
	}
	
	public void setMipMapping(boolean enabled) {
		if (mipMappingEnabled==enabled) return;
		mipMappingEnabled = enabled;
		// Turning mip mapping off resets the mapper; turning it back on does not re-register
		// objects added while it was off.
		if (!mipMappingEnabled) {
			mipMapper.reset();
			logger.info("reseted mip mapper");
		}
	}
	
	public int addObject(final com.threed.jpct.Object3D object3d,boolean mipMapped) {
		final int id = super.addObject(object3d);
		// Registers with the mapper only when the world setting and the per-object flag are both
		// on.
		if (mipMappingEnabled && mipMapped) mipMapper.addObject(object3d);
		return id;
	}
	
	@Override
	public void removeObject(final int id) {
		super.removeObject(id);
		// The mapper is told of each removal by id, whether or not it tracked the object.
		mipMapper.removeObject(id);
	}
	
	@Override
	public void removeObject(com.threed.jpct.Object3D o) {
		super.removeObject(o);
		mipMapper.removeObject(o.getID());
	}
	
	public int addMapObject(com.threed.jpct.Object3D object3D) {
		// Map objects go straight to the base world and are never handed to the mipMapper.
		mapObjects.add(object3D);
		return super.addObject(object3D);
	}
	
	public void addLodObject(LoDAble lodObject) {
		lodObjects.add(lodObject);
	}
	
	public boolean removeLodObject(LoDAble lodObject) {
		return lodObjects.remove(lodObject);
	}
	
	public void addCollidible(Collidible collidible) {
		collidibleObjects.add(collidible);
	}
	
	public boolean removeCollidible(Collidible collidible) {
		return collidibleObjects.remove(collidible);
	}
	
	public void addKObject(KObject3D kobject3d) {
		addKObject(kobject3d,false);
	}
	
	public void addKObject(KObject3D kobject3d,boolean mipMapped) {
		// The object is added first so it has an id; addedToWorld then adds its collision child
		// objects to this world. The object is not made a collidible here, so the doFor methods
		// reach it only after a separate addCollidible call.
		addObject(kobject3d,mipMapped);
		
		kobject3d.addedToWorld(this);

		kobjects.add(kobject3d);
		
		logger.fine("added kobject {0}",kobject3d);
	}
	
	/**
	 * removes all existing lights and adds the given ones
	 * @param newLights
	 */
	public void initLights(final Collection<WorldInfo.Light> newLights) {
		// Marker cubes come out before the jPCT lights are cleared; each new light then gets a
		// fresh number from addLight.
		for (WorldInfo.Light light:lights.values()) {
			super.removeObject(light.cube);
		}
		super.removeAllLights();
		this.lights.clear();
		
		for (WorldInfo.Light light:newLights) {
			addLight(light);
		}
	}
	
	public int addLight(final WorldInfo.Light light) {
		final int no = super.addLight(light.location,light.color);
		light.no = no;
		lights.put(no,light);
		// A light added while lights are off is hidden at once so it matches the others.
		if (!lightsOn) super.setLightVisibility(no,false);
		
		// Each light gets its own clone of the template cube, shown only while lights are
		// displayed.
		light.cube = lightCube.cloneObject();
		light.cube.translate(light.location);
		super.addObject(light.cube);
		light.cube.setVisibility(lightsDisplayed);
		
		logger.fine("added light {0}",light);
		
		return no;
	}
	
	@Override
	public int addLight(final SimpleVector location,final Color color) {
		return this.addLight(new WorldInfo.Light(location,color));
	}
	
	public void removeLight(final int lightNo) {
		// Removes every cube, drops the chosen entry and rebuilds the rest through initLights,
		// which gives each remaining light a new number in light.no. The map is cleared first, so
		// the cube loop in initLights finds nothing left to remove.
		for (WorldInfo.Light light:lights.values()) {
			super.removeObject(light.cube);
		}
		lights.remove(lightNo);
		
		final Collection<WorldInfo.Light> newLights = new ArrayList<WorldInfo.Light>(lights.values());
		super.removeAllLights();
		lights.clear();
		initLights(newLights);
	}
	
	/**
	 * @see com.threed.jpct.World#setLightPosition(int, com.threed.jpct.SimpleVector)
	 */
	@Override
	public void setLightPosition(final int lightNo,final SimpleVector position) {
		// lightNo must be a key of the map; otherwise light is null and the next line throws.
		final WorldInfo.Light light = lights.get(lightNo); 
		light.location.set(position);
		// translate is relative, so the cube moves by the difference to its current translation:
		// cube at (1,0,0) and target (3,2,0) gives a move of (2,2,0).
		light.cube.translate(position.calcSub(light.cube.getTranslation()));
		super.setLightPosition(lightNo, position);
	}
	
	/**
	 * @return if lights within this world are on
	 */
	public boolean isLightsOn() {
		return lightsOn;
	}
	
	public void setLightsOn(final boolean lightsOn) {
		// Unchanged settings return early so the jPCT visibility calls are not repeated.
		if (this.lightsOn==lightsOn) return;
		
		this.lightsOn = lightsOn;
		
		for (WorldInfo.Light light:this.lights.values()) {
			super.setLightVisibility(light.no,lightsOn);
		}
	}
	
	public void setLightsDisplayed(final boolean display) {
		if (lightsDisplayed==display) return;
		
		lightsDisplayed = display;

		for (WorldInfo.Light light:this.lights.values()) {
			light.cube.setVisibility(lightsDisplayed);
		}
	}
	
	public boolean isLightsDisplayed() {
		return this.lightsDisplayed;
	}

	public void addFrameListener(FrameListener listener) {
		// The LinkedHashSet calls listeners in the order they were added and ignores a listener
		// added twice.
		frameListeners.add(listener);
	}
	
	public void removeFrameListener(FrameListener listener) {
		frameListeners.remove(listener);
	}
	
	/**
	 * this method gets called _before_ all FrameListeners get called
	 */
	protected void newFrameStarted() {}
	
	/**
	 * this method gets called _after_ all FrameListeners were called
	 */
	protected void placeCamera(float seconds) {}
	
	/**
	 * this method gets called _after_ placeCamera() was called
	 */
	protected void newFrameCompleted(float seconds) {}
	
	/**
	 * this method gets called _before_ all FrameListeners get called
	 */
	protected void newRenderStarted() {}
	
	/**
	 * this method gets called _after_ all FrameListeners were called
	 */
	protected void newRenderCompleted() {}
	
	/**
	 * collision of camera with this world stuff
	 */
	public static interface Collidible {
		
		void doForMoveCollision();
		
		void doForCameraCollision();
		
		void doForRender();
		
	}
	
	public void doForMoveCollision() {
		for (Collidible collidible:collidibleObjects) {
			collidible.doForMoveCollision();
		}
	}
	
	public void doForCameraCollision() {
		for (Collidible collidible:collidibleObjects) {
			collidible.doForCameraCollision();
		}
	}
	
	public void doForRender() {
		for (Collidible collidible:collidibleObjects) {
			// With showCollisionObjects set, rendering uses the move-collision visibility, so
			// collision meshes appear in the frame.
			if (KConfig.showCollisionObjects) collidible.doForMoveCollision();
			else collidible.doForRender();
		}
	}
	
	/**
	 * Counts updates, not renders; gameRender passes the number of the last update to its
	 * listeners.
	 */
	private long frameNo = 0;
	
	/**
	 * Order per step: advance the LoD timer, show move-collision meshes, newFrameStarted, frame
	 * listeners, show camera-collision meshes, placeCamera, newFrameCompleted, then count the
	 * update. Each hook has its own try so one failing hook does not skip the rest.
	 */
	public void gameUpdate(float seconds) {
		frameNo++;
		
		try {
			lodTimer.tick(seconds);
			
			doForMoveCollision();
			
			try { 
				newFrameStarted(); 
			} catch (Exception exc) {
				logger.warning("exception in starting new frame {0}",exc);
			}
			
			// The explicit iterator lets finished listeners be removed during the loop without a
			// ConcurrentModificationException.
			Iterator<FrameListener> i = frameListeners.iterator();
			while (i.hasNext()) {
				FrameListener l = i.next();
				try { 
					if (l.timeForNewFrame(this,frameNo,seconds)==FrameListener.REMOVE_LISTENER)
						i.remove();
				} catch (Exception exc) {
					logger.warning("exception dispatching timer event to {0}, {1}", l, exc);
				}
			}
			
			// place camera
			doForCameraCollision();
			try { 
				placeCamera(seconds);
			} catch (Exception exc) {
				logger.warning("exception in placeCamera {0}",exc);
			}
			
			try { 
				newFrameCompleted(seconds); 
			} catch (Exception exc) {
				logger.warning("exception in completing new frame {0}",exc);
			}
			
			upsCounter.increment();
		} catch (Exception exc) {
			logger.warning("exception {0}", exc);
		}
	}
	
	public void gameRender() {
		try {
			// Restores render visibility after the collision phases of gameUpdate changed it.
			doForRender();
			
			// Resetting here means LoD runs at most once per render, however many updates made the
			// timer expire.
			if (lodTimer.isExpired()) {
				lodTimer.reset();
				for (LoDAble lodObject:lodObjects) {
					lodObject.doLoD(getCamera());
				}
			}
			
			try { 
				newRenderStarted(); 
			} catch (Exception exc) {
				logger.warning("exception in starting new render {0}",exc);
			}
			
			for (FrameListener l:frameListeners) {
				try { 
					l.timeForRender(this,frameNo);
				} catch (Exception exc) {
					logger.warning("exception dispatching timer event to {0}, {1}", l, exc);
				}
			}
			
			try { 
				newRenderCompleted(); 
			} catch (Exception exc) {
				logger.warning("exception in completing new render {0}",exc);
			}
			
			fpsCounter.increment();
		} catch (Exception exc) {
			logger.warning("exception {0}", exc);
		}
	}

	public static interface LoDAble {
		
		void doLoD(Camera camera);
		
	}
	
	/**
	 * Written by start, stop and pause and read by the timer thread on every loop.
	 */
	boolean running = false, paused = false;
	
	class TimerThread extends Thread {
		
		final long granularity;
		long		lastTime = System.currentTimeMillis(),
					aggregatedTime = 0;
		
		TimerThread(long granularity) {
			super("KargaWorld-GameThread");
			this.granularity = granularity;
		}
		
		@Override
		public void run() {
			logger.info("game thread started with granularity {0} millis", granularity);
			
			running = true;
			lastTime = System.currentTimeMillis();
			aggregatedTime = 0;
			
			while (running) {
				try {
					// invokeAndWait runs the whole update and render on the Swing event thread and
					// blocks the timer thread until it finishes.
					SwingUtilities.invokeAndWait(new Runnable() {
						@Override
						public void run() {
							long frameStartTime = System.currentTimeMillis();
							aggregatedTime += (frameStartTime-lastTime);
							lastTime = frameStartTime;
							
							// Fixed time step: with granularity 25 and 60 ms elapsed this runs two
							// updates of 0.025 s and carries 10 ms over; exactly 25 ms waits for
							// the next pass because the test is strict.
							while (aggregatedTime>granularity) {
								aggregatedTime -= granularity;
								gameUpdate(granularity/1000f);
							}
							
							long sleepTime = 0;
							// While paused, the update loop above still runs; only rendering is
							// skipped and the pass sleeps a full granularity.
							if (paused) {
								sleepTime = granularity;
							} else {
								gameRender();
								long frameTime = System.currentTimeMillis()-frameStartTime;
								// Sleeps for the rest of the slice: a 10 ms frame at granularity
								// 25 sleeps 15 ms, and a slow frame only yields.
								if (frameTime<granularity) sleepTime = granularity-frameTime;
							}
							if (sleepTime>0) {
								try { Thread.sleep(sleepTime); } catch (InterruptedException exc) {}
							} else Thread.yield();
						}
					});
				} catch (Throwable exc) {
					logger.warning("exception in world thread {0}", exc);
				}
			}
			logger.info("timer thread quiting run loop: {0}");
		}
	}
	
	public static interface Plugin {
		void worldLoaded(KargaWorld world);
	}

}
