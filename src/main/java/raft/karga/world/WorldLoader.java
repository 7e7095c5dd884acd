/*
 * Loads a game world from a per-world jar in the save directory, using the serialized world-info
 * record inside it as the description, and downloads the jar when that record is missing,
 * unreadable or of the wrong version. loadWorld can be called directly or on a background thread
 * through start and run. It reports progress to an optional listener: downloadingWorld, then
 * loadingWorld, then worldLoaded, and loadingFailed only through run. After reading the record it
 * sets global jPCT and KConfig values and builds a UserWorld with its own sound bank. It then
 * fills that world with textures, map objects, level-of-detail objects and their clones, exit
 * action boxes and seizable cubes, reading resources through the class loader kept in a field.
 * Scan mode skips fog, lights and mip-mapping, and leaves out objects flagged for exclusion from
 * scans.
 */
package raft.karga.world;

import com.threed.jpct.Config;
import com.threed.jpct.Primitives;
import com.threed.jpct.TextureManager;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.MissingResourceException;

import raft.karga.core.Logger;
import raft.karga.core.Util;
import raft.karga.core.Util3D;
import raft.karga.sound.SoundBank;

/**
 * world and worldInfo are filled in by loadWorld and stay null until it reaches the point of
 * assigning them.
 */
public class WorldLoader implements Runnable {

	/**
	 * The two values for the loadForScan flag; the code compares loadForScan against these
	 * constants rather than testing it as a plain boolean.
	 */
	public static final boolean LOAD_REGULAR = false;
	public static final boolean LOAD_FOR_SCAN = true;

	private final Logger logger = Logger.getLogger();

	private final boolean loadForScan;

	private UserWorld world;
	private WorldInfo worldInfo;

	private final String baseDir;
	private final String downloadBase;
	private final String version;
	private final Listener listener;
	private final SoundBank parentSoundBank;

	private final TextureManager textureManager = TextureManager.getInstance();

	/**
	 * Null when no save directory is set. It is replaced after a download, and every later
	 * resource read uses whichever loader is current.
	 */
	private ClassLoader loader;

	public WorldLoader(String baseDir, String downloadBase, String version, SoundBank parentSoundBank, Listener listener) {
		this(LOAD_REGULAR, baseDir, downloadBase, version, parentSoundBank, listener);
	}

	public WorldLoader(boolean loadForScan, String baseDir, String downloadBase, String version, SoundBank parentSoundBank, Listener listener) {
		this.listener = listener;
		// The jar name, download URL and every resource path are built from this underscored form,
		// so "worlds/Green Hill" becomes "worlds/Green_Hill"; the log line below prints the
		// unchanged argument.
		this.baseDir = baseDir.replace(' ', '_');
		this.downloadBase = downloadBase;
		this.version = version;
		this.parentSoundBank = parentSoundBank;
		this.loadForScan = loadForScan;
		logger.info("loading world from {0}", baseDir);
	}

	/**
	 * Each call starts a new thread. Results come back only through the listener or getWorld,
	 * because exceptions stop inside run.
	 */
	public void start() {
		new Thread(this, "WorldLoader").start();
	}

	/**
	 * Catches any Throwable, errors included, logs it and hands it to the listener; nothing is
	 * rethrown to the thread.
	 */
	public void run() {
		try {
			loadWorld();
		} catch (final Throwable e) {
			logger.severe("couldnt load world {0}", e);
			if (listener != null) {
				listener.loadingFailed(e);
			}
		}
	}

	/**
	 * Loads the world.
	 */
	public UserWorld loadWorld() throws Exception {
		boolean downloadWorld = false;

		// Try to load world.info; if not finding it, try to download and retry
		try {
			// A version mismatch is turned into a MissingResourceException inside this try, so a
			// stale jar takes the same download path as an absent one.
			loader = getFileLoader();

			this.worldInfo = (WorldInfo) Util.Resource.loadObjectFromResource(baseDir + "/world.info", loader);
			if (!Util.equals(version, worldInfo.version)) {
				logger.warning("version mismatch: found {0}, required {1}", worldInfo.version, version);
				throw new MissingResourceException("version mismatch: " + version + "/" + worldInfo.version, null, null);
			}
		} catch (final MissingResourceException e) {
			logger.info("couldnt get resource {0}, will try to download {1}", baseDir + "/world.info", e);
			downloadWorld = true;
		} catch (final InvalidClassException e) {
			logger.info("couldnt get resource {0}, will try to download {1}", baseDir + "/world.info", e);
			downloadWorld = true;
		}
		if (downloadWorld) {
			if (downloadBase == null)
				throw new MissingResourceException(baseDir + "\ncannot download resource, download base not set", null, null);

			final String saveDir = KConfig.getSaveDir();
			if (saveDir == null)
				throw new MissingResourceException(baseDir + "\ncannot download resource, save dir is not be specified", null, null);

			// baseDir must contain a '/'. Example: "worlds/forest" gives dir "worlds", jarName
			// "forest.jar", URL downloadBase + "worlds/forest.jar" and destDir saveDir + "worlds".
			// That is the same file getFileLoader later opens as saveDir + "worlds/forest.jar".
			final String dir = baseDir.substring(0, baseDir.lastIndexOf('/'));
			final String destDir = (saveDir + dir).replace('/', File.separatorChar);

			final String jarName = baseDir.substring(baseDir.lastIndexOf('/') + 1) + ".jar";
			final URL downloadURL = new URL(downloadBase + dir + "/" + jarName);
			if (listener != null) {
				listener.downloadingWorld(downloadURL);
			}

			// remove old jar if exists
			final File oldFile = new File(destDir, jarName);
			// A failed delete only logs a warning, and the download still goes ahead.
			if (oldFile.exists()) {
				if (oldFile.delete()) {
					logger.fine("deleted old jar {0}", oldFile);
				} else {
					logger.warning("couldnt delete old jar {0}", oldFile);
				}
			}

			Util.Resource.download(downloadURL, destDir, jarName);
			logger.info("downloaded {0} to {1} from {2}", jarName, destDir, downloadURL);

			// try again to load the worldinfo, with a new loader: the first one gave up on the jar
			loader = getFileLoader();
			this.worldInfo = (WorldInfo) Util.Resource.loadObjectFromResource(baseDir + "/world.info", loader);
			// After a download a second mismatch is thrown straight out, so there is at most one
			// download attempt per call.
			if (!Util.equals(version, worldInfo.version))
				throw new MissingResourceException(baseDir + "\nversion mismatch: " + version + "/" + worldInfo.version, null, null);
		}

		if (listener != null) {
			listener.loadingWorld();
		}

		// These are static jPCT settings, so loading a world changes them for the whole process.
		Config.farPlane = worldInfo.farPlane;
		Config.maxPolysVisible = worldInfo.maxPolygons;
		Config.linearDiv = worldInfo.linearDiv;
		Config.lightMul = worldInfo.lightMul;
		Config.fadeoutLight = worldInfo.fadeoutLight;

		// take max camera distance from world info, or fall back to a multiple of the initial distance
		if (worldInfo.maxCameraDistance > KConfig.initialCameraDistance) {
			KConfig.maxCameraDistance = worldInfo.maxCameraDistance;
		} else {
			KConfig.maxCameraDistance = 3 * KConfig.initialCameraDistance;
		}

		// Sounds are read from the world's sound subdirectory through the same jar loader, and
		// this bank is chained to parentSoundBank.
		final SoundBank soundBank = new SoundBank(baseDir + KConfig.SOUNDS_BASE_DIR, loader, parentSoundBank, worldInfo.soundsInfo);
		this.world = new UserWorld(worldInfo, soundBank);
		this.world.getCamera().setFOV(1.5f);

		// Only regular mode gets fog and lights. A fogEndDistance of 0 means no fog, and the fog
		// colour is black.
		if (loadForScan == LOAD_REGULAR) {
			if (worldInfo.fogEndDistance != 0) {
				world.setFogging(1);
				world.setFogParameters(worldInfo.fogStartDistance, worldInfo.fogEndDistance, 0, 0, 0);
			}

			world.initLights(worldInfo.lights);
		}

		// Textures go into the shared TextureManager before any object is loaded. LOD objects
		// later refer to their textures by name.
		loadTextures();
		loadMapObjects();
		loadLodObjects();
		loadExits();

		// bounding box
		if (KConfig.showBB) {
			Util3D.Box worldBoundingBox = null;
			final Enumeration<?> e = world.getObjects();
			while (e.hasMoreElements()) {
				final com.threed.jpct.Object3D object3d = (com.threed.jpct.Object3D) e.nextElement();
				object3d.build();
				final Util3D.Box objectBox = new Util3D.Box(object3d);
				worldBoundingBox = (worldBoundingBox != null) ? new Util3D.Box(worldBoundingBox, objectBox) : objectBox;
			}

			final Util3D.Box3D box3d = new Util3D.Box3D(worldBoundingBox);
			box3d.setTransparency(0);
			box3d.setCulling(false);
			world.addObject(box3d);

			logger.all("added boundng box: {0}", worldBoundingBox);
		}

		// ambient light
		final Color ambientLight = worldInfo.ambientLight;
		// worldInfo.ambientLight must be non-null.
		world.setAmbientLight(ambientLight.getRed(), ambientLight.getGreen(), ambientLight.getBlue());

		// skybox
		final SkyBox skyBox = (worldInfo.skyBoxTexture != null) ? new SkyBox(worldInfo.skyBoxTexture) : null;

		// seizables
		for (final WorldInfo.Seizable seizable : worldInfo.seizables.values()) {
			// Dividing by 1f makes the scale a float. Unlike map objects, these cubes are
			// selectable so that the user can interact with them.
			final com.threed.jpct.Object3D object3d = Primitives.getCube(worldInfo.oneMeter / 1f);
			final KObject3D kobject3d = new Seizable(object3d, world, seizable);
			kobject3d.setSelectable(true);
			kobject3d.setCollisionMode(1);
			kobject3d.translate(seizable.location);
			kobject3d.build();
			world.addObject(kobject3d);
		}

		logger.all("loaded world {0}", worldInfo);

		if (listener != null) {
			listener.worldLoaded(world, worldInfo, skyBox);
		}

		return world;
	}

	/**
	 * Builds a fresh jar loader for saveDir + baseDir + ".jar" after stripping trailing slashes.
	 * For example, "/save/" and "worlds/forest/" give "jar:file:/save/worlds/forest.jar!/". It
	 * returns null when there is no save directory, and the jar does not need to exist yet.
	 */
	private ClassLoader getFileLoader() throws MalformedURLException {
		final String saveDir = KConfig.getSaveDir();
		if (saveDir == null) {
			return null;
		}

		String resource;
		// The empty-bodied loop removes every trailing '/'.
		for (resource = baseDir; resource.endsWith("/"); resource = resource.substring(0, resource.length() - 1)) {
		}

		resource = saveDir + resource + ".jar";

		final URL fileURL = new File(resource.replace('/', File.separatorChar)).toURI().toURL(); // toURI fixes bad characters
		final URL jarUrl = new URL("jar:" + fileURL + "!/");
		System.out.println("-- resourceUrl: " + jarUrl);
		return URLClassLoader.newInstance(new URL[] { jarUrl });
	}

	private void loadTextures() throws Exception {

		// Textures are registered under their file names. A name already present, for example from
		// a previously loaded world, is replaced rather than added again.
		for (final WorldInfo.Texture textureInfo : this.worldInfo.textures) {
			final String resource = this.baseDir + "/texture/" + textureInfo.file;
			final com.threed.jpct.Texture texture = new com.threed.jpct.Texture(Util.Resource.getResourceAsStream(resource, loader));

			if (textureManager.containsTexture(textureInfo.file)) {
				textureManager.replaceTexture(textureInfo.file, texture);
			} else {
				textureManager.addTexture(textureInfo.file, texture);
			}

			// Yields between items so other threads get time during a long load.
			Thread.yield();
		}
	}

	private void loadMapObjects() throws Exception {
		for (final WorldInfo.MapObject mapObject : this.worldInfo.mapObjects) {

			if (loadForScan == LOAD_FOR_SCAN && mapObject.excludeFromScan) {
				continue;
			}

			final String resource = this.baseDir + "/objects/" + mapObject.file;
			// A single 3DS file can hold several objects. Each one is rotated a quarter turn about
			// X, and that rotation is baked into the mesh. Its rotation matrix is then reset so
			// the turn is not applied a second time.
			final com.threed.jpct.Object3D[] objects = com.threed.jpct.Loader.load3DS(Util.Resource.getResourceAsStream(resource, loader), worldInfo.scale);

			// When merge is set, all parts are folded into one object that starts from an empty
			// Object3D(0). Otherwise each part is added on its own.
			if (mapObject.merge) {

				com.threed.jpct.Object3D merged = new com.threed.jpct.Object3D(0);
				for (final com.threed.jpct.Object3D object3d : objects) {
					object3d.setCenter(com.threed.jpct.SimpleVector.ORIGIN);
					object3d.rotateX(-(float) Math.PI / 2);
					object3d.rotateMesh();
					object3d.setRotationMatrix(new com.threed.jpct.Matrix());

					merged = com.threed.jpct.Object3D.mergeObjects(merged, object3d);
					Thread.yield();
				}

				merged.build();
				merged.getMesh().compress();

				// Collision-only geometry is wrapped in a KObject3D flagged as such and also
				// registered as a collidible. Mip-mapping applies only in regular mode and only
				// when notMipMapped is false.
				if (mapObject.forCollisionOnly) {
					final KObject3D kobject3d = new KObject3D(merged);
					kobject3d.setForCollisionOnly(true);
					setMapObjectAttributes(mapObject, kobject3d);
					world.addObject(kobject3d, !mapObject.notMipMapped && loadForScan == LOAD_REGULAR);
					world.addCollidible(kobject3d);
				} else {
					setMapObjectAttributes(mapObject, merged);
					world.addObject(merged, !mapObject.notMipMapped && loadForScan == LOAD_REGULAR);
				}
			} else {
				for (final com.threed.jpct.Object3D object3d : objects) {
					object3d.setCenter(com.threed.jpct.SimpleVector.ORIGIN);
					object3d.rotateX(-(float) Math.PI / 2);
					object3d.rotateMesh();
					object3d.setRotationMatrix(new com.threed.jpct.Matrix());

					object3d.setTransparency(mapObject.transparency - 1);
					object3d.build();
					object3d.getMesh().compress();
					if (mapObject.forCollisionOnly) {
						final KObject3D kobject3d = new KObject3D(object3d);
						kobject3d.setForCollisionOnly(true);
						setMapObjectAttributes(mapObject, kobject3d);
						world.addObject(kobject3d, !mapObject.notMipMapped && loadForScan == LOAD_REGULAR);
						world.addCollidible(kobject3d);
					} else {
						setMapObjectAttributes(mapObject, object3d);
						world.addObject(object3d, !mapObject.notMipMapped && loadForScan == LOAD_REGULAR);
					}
					Thread.yield();
				}
			}
			Thread.yield();
		}
	}

	private void loadLodObjects() throws Exception {
		// A lodLevel of N reads 1.3ds up to N.3ds in that order. For example, 3 gives a list of
		// three levels, with 1.3ds first.
		for (final WorldInfo.LodObject lodInfo : this.worldInfo.lodObjects.values()) {

			if (loadForScan == LOAD_FOR_SCAN && lodInfo.excludeFromScan) {
				continue;
			}

			final String objectDir = this.baseDir + "/objects/" + lodInfo.name;

			final List<com.threed.jpct.Object3D> objects = new ArrayList<com.threed.jpct.Object3D>();
			for (int i = 0; i < lodInfo.lodLevel; i++) {
				final String resource = objectDir + "/" + (i + 1) + ".3ds";
				final com.threed.jpct.Object3D tmpObject = Util.JPCT.load3DSObject(Util.Resource.getResourceAsStream(resource, loader), this.worldInfo.scale);
				setLodObjectAttributes(lodInfo, tmpObject);
				objects.add(tmpObject);
			}

			com.threed.jpct.Object3D collisionObject = null;
			// The optional collision.3ds gets collision settings here, and the LodObject then
			// becomes a collidible in the world.
			if (lodInfo.useCollisionObject) {
				final String resource = objectDir + "/collision.3ds";
				collisionObject = Util.JPCT.load3DSObject(Util.Resource.getResourceAsStream(resource, loader), this.worldInfo.scale);
				collisionObject.setCollisionMode(1);
				collisionObject.setCollisionOptimization(true);
				collisionObject.enableLazyTransformations();
			}

			final LodObject lodObject = new LodObject(lodInfo, objects, collisionObject);
			setLodObjectAttributes(lodInfo, lodObject);
			if (lodInfo.texture != null) {
				// The texture is stored under the LOD object's name rather than its file name, and
				// the clones refer to it by that same name.
				final String resource = this.baseDir + "/texture/" + lodInfo.texture;
				final com.threed.jpct.Texture texture = new com.threed.jpct.Texture(Util.Resource.getResourceAsStream(resource, loader));
				if (textureManager.containsTexture(lodInfo.name)) {
					textureManager.replaceTexture(lodInfo.name, texture);
				} else {
					textureManager.addTexture(lodInfo.name, texture);
				}

				lodObject.setTexture(lodInfo.name);
			}

			world.addKObject(lodObject, !lodInfo.notMipMapped && loadForScan == LOAD_REGULAR);
			world.addLodObject(lodObject);
			if (lodInfo.useCollisionObject) {
				world.addCollidible(lodObject);
			}

			// A clone file skips its first line and reads the master position from the second. It
			// then reads pairs of lines: a rotation, then a position. A rotation line without a
			// following position throws. Each clone gets its own copies of every level and of the
			// collision object.
			if (lodInfo.useClones) {
				final String resource = this.baseDir + "/clones/" + lodInfo.name + ".clone";
				final InputStream is = Util.Resource.getResourceAsStream(resource, loader);
				try {
					final BufferedReader br = new BufferedReader(new InputStreamReader(is));
					String line = br.readLine(); // ignore first line
					line = br.readLine(); // master is second line
					if (line == null)
						throw new IllegalStateException("clone file does not even contain master postion: " + resource);
					final com.threed.jpct.SimpleVector masterTranslation = Util.JPCT.parseSimpleVector(line, worldInfo.scale);

					while ((line = br.readLine()) != null) {
						final com.threed.jpct.Matrix rotation = Util.JPCT.parseRotationMatrix(line);
						if ((line = br.readLine()) == null)
							throw new IllegalStateException("missing translation line in: " + resource);
						final com.threed.jpct.SimpleVector translation = Util.JPCT.parseSimpleVector(line, worldInfo.scale);

						final List<com.threed.jpct.Object3D> objectClones = new ArrayList<com.threed.jpct.Object3D>();
						for (final com.threed.jpct.Object3D object3d : objects) {
							final com.threed.jpct.Object3D objectClone = object3d.cloneObject();
							setLodObjectAttributes(lodInfo, objectClone);
							objectClones.add(objectClone);
						}
						final com.threed.jpct.Object3D collisionObjectClone = (collisionObject != null) ? collisionObject.cloneObject() : null;

						final LodObject clone = new LodObject(lodInfo, objectClones, collisionObjectClone);
						// Clones are offset relative to the master. For example, master (10,0,5)
						// and clone (14,0,5) give a translation of (4,0,0), with both values
						// already multiplied by worldInfo.scale.
						clone.translate(translation.calcSub(masterTranslation));

						clone.setRotationMatrix(rotation);

						setLodObjectAttributes(lodInfo, clone);
						if (lodInfo.texture != null) {
							clone.setTexture(lodInfo.name);
						}

						world.addKObject(clone, !lodInfo.notMipMapped && loadForScan == LOAD_REGULAR);
						world.addLodObject(clone);
						if (lodInfo.useCollisionObject) {
							world.addCollidible(clone);
						}
					}
				} finally {
					// The stream is closed even when parsing throws.
					is.close();
				}
			}

			Thread.yield();
		}
	}

	/**
	 * A transparency of 0 in the info record becomes -1 here. Collision is enabled unless the
	 * object is uncollidible, and forCollisionOnly overrides uncollidible. An ocTreeSize of 0
	 * means no octree.
	 */
	private void setMapObjectAttributes(WorldInfo.MapObject mapObject, com.threed.jpct.Object3D object3d) {
		object3d.setTransparency(mapObject.transparency - 1);
		object3d.setSelectable(false);
		object3d.setCulling(!mapObject.noCulling);
		if (!mapObject.uncollidible || mapObject.forCollisionOnly) {
			object3d.setCollisionMode(1);
			object3d.setCollisionOptimization(true);
			object3d.enableLazyTransformations();
		}
		if (mapObject.ocTreeSize != 0) {
			final com.threed.jpct.OcTree ocTree = new com.threed.jpct.OcTree(object3d, mapObject.ocTreeSize, 1);
			ocTree.setCollisionUse(true);
			object3d.setOcTree(ocTree);
		}
	}

	/**
	 * Applied to every level, to the LodObject itself and to every clone. Unlike the map-object
	 * version, only uncollidible decides collision here.
	 */
	private void setLodObjectAttributes(WorldInfo.LodObject lodInfo, com.threed.jpct.Object3D lodObject) {
		lodObject.setSelectable(false);
		lodObject.setTransparency(lodInfo.transparency - 1);
		lodObject.setCulling(!lodInfo.noCulling);
		if (!lodInfo.uncollidible) {
			lodObject.setCollisionMode(1);
			lodObject.setCollisionOptimization(true);
			lodObject.enableLazyTransformations();
		}
		if (lodInfo.ocTreeSize != 0) {
			final com.threed.jpct.OcTree ocTree = new com.threed.jpct.OcTree(lodObject, lodInfo.ocTreeSize, 1);
			ocTree.setCollisionUse(true);
			lodObject.setOcTree(ocTree);
		}
	}

	private void loadExits() throws Exception {
		for (final WorldInfo.Exit exit : this.worldInfo.exits.values()) {

			final String exitDir = this.baseDir + "/exits/" + exit.name;

			// Each exit needs warning.3ds and trigger.3ds. They are built only so their bounding
			// boxes can be taken, and they are never added to the world as objects.
			final com.threed.jpct.Object3D warningBox = Util.JPCT.load3DSObject(Util.Resource.getResourceAsStream(exitDir + "/warning.3ds", loader),
					this.worldInfo.scale);

			final com.threed.jpct.Object3D triggerBox = Util.JPCT.load3DSObject(Util.Resource.getResourceAsStream(exitDir + "/trigger.3ds", loader),
					this.worldInfo.scale);

			warningBox.build();
			triggerBox.build();

			final ActionBox.ChangeNodeBox changeNodeBox = new ActionBox.ChangeNodeBox(exit, new Util3D.Box(warningBox), new Util3D.Box(triggerBox));
			world.addActionBox(changeNodeBox);
		}
	}

	/**
	 * Null until loadWorld has created the world.
	 */
	public UserWorld getWorld() {
		return world;
	}

	public WorldInfo getWorldInfo() {
		return worldInfo;
	}

	/**
	 * Callbacks run on the thread executing loadWorld, which is the "WorldLoader" thread when
	 * loading was begun with start.
	 */
	public static interface Listener {
		void downloadingWorld(URL url);

		void loadingWorld();

		void worldLoaded(UserWorld world, WorldInfo worldInfo, SkyBox skyBox);

		void loadingFailed(Throwable e);
	}

	/**
	 * A cube that offers its single seize interaction only while shouldEnableSeize allows it; the
	 * check is repeated on every query.
	 */
	static class Seizable extends KObject3D {

		private static final long serialVersionUID = 1L;

		final WorldInfo.Seizable seizable;
		final UserWorld world;
		final Interaction seizeAction;

		Seizable(com.threed.jpct.Object3D object3d, UserWorld world, WorldInfo.Seizable seizable) {
			super(object3d, true);
			this.seizable = seizable;
			this.world = world;

			seizeAction = new Interaction.SeizeAction(seizable);
		}

		/**
		 * Disables seizing in three cases: the user already holds any seized point, this point's
		 * name is seized on the user's current node, or the user is busy or playing a game.
		 */
		private boolean shouldEnableSeize() {

			// if something is already seized, disable this
			if (!world.getUser().user.getSeizedPoints().isEmpty()) {
				return false;
			}

			final Seizable parent = this;

			// if this one is seized by someone, disable this
			if (world.getUser().user.getNode().isPointSeized(parent.seizable.name)) {
				return false;
			}

			// if busy or playing game, disable this
			if (world.getUser().isBusy() || world.getUser().user.isPlayingGame()) {
				return false;
			}
			return true;
		}

		@Override
		public Collection<Interaction> getActions() {
			// When seizing is disabled it returns a new empty list, and getDefaultAction returns
			// null.
			return shouldEnableSeize() ? Arrays.asList(seizeAction) : new ArrayList<Interaction>();
		}

		@Override
		public Interaction getDefaultAction() {
			return shouldEnableSeize() ? seizeAction : null;
		}
	}
}
