/*
 * Stand-in for the game's content pipeline (not part of this code): writes the .info files the
 * client loads, as serialized objects of the project's own classes filled the way the pipeline's
 * JiBX binding fills them, and the jPCT animation files of the avatars and the tube. The worlds
 * follow the server stand-in's Root: regions park (square, garden) and beach (shore).
 * Run at build time with the output directory as argument; the placeholder models it reads
 * (default.3ds) must already be on the classpath. The world of beach/shore is not left on the
 * classpath but put in a jar under worlds/ beside the output directory, as a download server
 * holds it: target/worlds/3d/regions/beach/shore.jar, loaded with -downloadBase file:target/worlds.
 */
package raft.karga.server;

import com.threed.jpct.Animation;
import com.threed.jpct.Config;
import com.threed.jpct.DeSerializer;
import com.threed.jpct.Loader;
import com.threed.jpct.Mesh;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import raft.karga.core.Util;
import raft.karga.sound.SoundsInfo;
import raft.karga.world.AnimationInfo;
import raft.karga.world.AvatarInfo;
import raft.karga.world.WorldInfo;

public class Content {

	/** Every world's version; the server's nodes carry the same. */
	private static final String VERSION = "1";

	/** World units per meter: an avatar is 18 units tall. */
	private static final float ONE_METER = 10;

	/** Animations the code and the gestures play by name, each a plain one second loop. */
	private static final String[] ANIMATIONS = {
		"stand", "walk", "jump", "breath", "look-left", "look-right", "talk",
		"huh", "dance", "clap", "respect", "sit",
		"wave", "bow", "laugh", "cry", "cheer"
	};

	/** Animations played by two users facing each other: the node's actions. */
	private static final String[] PAIR_ANIMATIONS = { "hug", "roshambo" };

	/** Gestures on keys 1-9, each playing the animation of its name: name (English display), Turkish display. */
	private static final String[][] GESTURES = {
		{ "wave", "el salla" }, { "bow", "eğil" }, { "clap", "alkışla" },
		{ "dance", "dans et" }, { "laugh", "gül" }, { "cry", "ağla" },
		{ "huh", "hı" }, { "respect", "saygı" }, { "cheer", "sevin" }
	};

	public static void main(String[] args) throws Exception {
		final File out = new File(args[0]);

		save(out, "sounds/sounds.info", soundsInfo("ambient",
				sound("ambient", "ambient.wav"),
				sound("game_won", "game_won.wav"),
				sound("user/jump", "user/jump.wav"),
				sound("user/step/GRASS", "user/step/grass.wav"),
				sound("user/step/SAND", "user/step/sand.wav")));

		final AvatarInfo.Animation bump = new AvatarInfo.Animation(AnimationInfo.TUBE_BUMP_ANIM_NAME, 2);
		save(out, "3d/animations/animations.info", animationInfo(animObject("maleTube", bump)));
		saveAnimation(out, "3d/animations/maleTube", 1, Arrays.asList(bump));

		for (String sex : new String[] { "male", "female" }) {
			final AvatarInfo avatarInfo = avatarInfo();
			save(out, "3d/avatars/" + sex + "/avatar.info", avatarInfo);
			saveAnimation(out, "3d/avatars/" + sex, avatarInfo.scale, avatarInfo.animations.values());
		}

		final WorldInfo.Exit toGarden = exit("toGarden", "garden", "fromSquare", "to the garden", "bahçeye");
		final WorldInfo.Exit toSquare = exit("toSquare", "square", "fromGarden", "to the square", "meydana");
		final WorldInfo.Seizable bench = seizable("bench", "sit", new SimpleVector(-50, 0, 50), new SimpleVector(0, 0, -1),
				"sit on the bench", "banka otur",
				release("stand", new SimpleVector(-50, 0, 30), new SimpleVector(0, 0, -1), "stand up", "kalk"));
		save(out, "3d/regions/park/square/world.info", worldInfo("square", null,
				Arrays.asList(entry("main", 0, 1, 0), entry("fromGarden", 70, -1, 0)),
				Arrays.asList(toGarden), Arrays.asList(bench)));
		save(out, "3d/regions/park/garden/world.info", worldInfo("garden", null,
				Arrays.asList(entry("main", 0, 1, 0), entry("fromSquare", 70, -1, 0)),
				Arrays.asList(toSquare), new ArrayList<WorldInfo.Seizable>()));
		save(out, "3d/regions/beach/shore/world.info", worldInfo("shore", "sand",
				Arrays.asList(entry("main", 0, 1, 0)),
				new ArrayList<WorldInfo.Exit>(), new ArrayList<WorldInfo.Seizable>()));
		jar(out, "3d/regions/beach/shore", new File(out.getParentFile(), "worlds/3d/regions/beach/shore.jar"));
	}

	private static void save(File out, String resource, Object object) throws IOException {
		final File file = new File(out, resource);
		file.getParentFile().mkdirs();
		Util.Resource.saveObjectToStream(new FileOutputStream(file), object, Util.Resource.CLOSE_STREAM);
	}

	/**
	 * Moves out/directory into the jar, its entries named as the classpath names them.
	 */
	private static void jar(File out, String directory, File jar) throws IOException {
		final Path root = out.toPath();
		final List<Path> files = new ArrayList<Path>();
		try (Stream<Path> walk = Files.walk(root.resolve(directory))) {
			walk.forEach(files::add);
		}
		jar.getParentFile().mkdirs();
		try (JarOutputStream jos = new JarOutputStream(new FileOutputStream(jar))) {
			for (Path file : files) {
				if (Files.isDirectory(file))
					continue;
				jos.putNextEntry(new JarEntry(root.relativize(file).toString().replace(File.separatorChar, '/')));
				Files.copy(file, jos);
				jos.closeEntry();
			}
		}
		// children before their directories
		Collections.reverse(files);
		for (Path file : files) {
			Files.delete(file);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Sounds
	///////////////////////////////////////////////////////////////////////////
	private static SoundsInfo soundsInfo(String ambientSound, SoundsInfo.Sound... sounds) {
		final SoundsInfo soundsInfo = new SoundsInfo();
		soundsInfo.ambientSound = ambientSound;
		Binding.set(soundsInfo, "tmpSounds", new ArrayList<SoundsInfo.Sound>(Arrays.asList(sounds)));
		soundsInfo.jibxPostSet();
		return soundsInfo;
	}

	private static SoundsInfo.Sound sound(String name, String file) {
		final SoundsInfo.Sound sound = new SoundsInfo.Sound();
		sound.name = name;
		sound.file = file;
		return sound;
	}

	///////////////////////////////////////////////////////////////////////////
	// Animations and avatars
	///////////////////////////////////////////////////////////////////////////
	private static AnimationInfo animationInfo(AnimationInfo.AnimObject... objects) {
		final AnimationInfo animationInfo = Binding.create(AnimationInfo.class);
		Binding.set(animationInfo, "tmpObjects", new ArrayList<AnimationInfo.AnimObject>(Arrays.asList(objects)));
		Binding.set(animationInfo, "tmpTextures", new ArrayList<WorldInfo.Texture>());
		return Binding.postSet(animationInfo);
	}

	private static AnimationInfo.AnimObject animObject(String name, AvatarInfo.Animation... animations) {
		final AnimationInfo.AnimObject animObject = Binding.create(AnimationInfo.AnimObject.class);
		animObject.name = name;
		Binding.set(animObject, "tmpAnimations", new ArrayList<AvatarInfo.Animation>(Arrays.asList(animations)));
		return Binding.postSet(animObject);
	}

	/**
	 * Every name the code plays: the named animations, the pair animations of the node's actions and
	 * one per walking interval of the Animater, whose names are those of its Interval constants.
	 * Gestures, skin and shirt variations are free and of TEXTURE type (painted on the skin).
	 */
	private static AvatarInfo avatarInfo() throws ClassNotFoundException {
		final List<AvatarInfo.Animation> animations = new ArrayList<AvatarInfo.Animation>();
		for (String name : ANIMATIONS) {
			animations.add(new AvatarInfo.Animation(name, 2));
		}
		for (String name : PAIR_ANIMATIONS) {
			final AvatarInfo.Animation animation = new AvatarInfo.Animation(name, 2);
			animation.forPair = true;
			animation.distanceToPair = 0.3f * ONE_METER;
			animations.add(animation);
		}
		for (Object interval : Class.forName("raft.karga.world.Animater$Interval").getEnumConstants()) {
			final AvatarInfo.Animation animation = new AvatarInfo.Animation(String.valueOf(interval), 2);
			animation.period = 0.5f;
			animations.add(animation);
		}

		final List<AvatarInfo.Action> actions = new ArrayList<AvatarInfo.Action>();
		for (String[] gesture : GESTURES) {
			final AvatarInfo.Action action = Binding.create(AvatarInfo.Action.class);
			action.name = gesture[0];
			action.animation = gesture[0];
			Binding.set(action, "display", gesture[0]);
			Binding.set(action, "tmpDisplays", displays(gesture[0], gesture[1]));
			actions.add(Binding.postSet(action));
		}

		final List<AvatarInfo.VariationGroup> variationGroups = new ArrayList<AvatarInfo.VariationGroup>();
		variationGroups.add(variationGroup("skin", 0, "light", false, "skin", "ten",
				variation("light", "light", "açık"), variation("dark", "dark", "koyu")));
		variationGroups.add(variationGroup("shirt", 1, "red", true, "shirt", "gömlek",
				variation("red", "red", "kırmızı"), variation("blue", "blue", "mavi")));

		final AvatarInfo avatarInfo = Binding.create(AvatarInfo.class);
		Binding.set(avatarInfo, "tmpAnimations", new ArrayList<AvatarInfo.Animation>(animations));
		Binding.set(avatarInfo, "tmpActions", new ArrayList<AvatarInfo.Action>(actions));
		Binding.set(avatarInfo, "tmpVariationGroups", new ArrayList<AvatarInfo.VariationGroup>(variationGroups));
		return Binding.postSet(avatarInfo);
	}

	private static AvatarInfo.VariationGroup variationGroup(String name, int drawOrder, String defaultVariation,
			boolean noneAllowed, String en, String tr, AvatarInfo.Variation... variations) {
		final AvatarInfo.VariationGroup group = Binding.create(AvatarInfo.VariationGroup.class);
		group.name = name;
		group.drawOrder = drawOrder;
		group.defaultVariation = defaultVariation;
		group.noneAllowed = noneAllowed;
		Binding.set(group, "display", en);
		Binding.set(group, "tmpDisplays", displays(en, tr));
		Binding.set(group, "tmpVariations", new ArrayList<AvatarInfo.Variation>(Arrays.asList(variations)));
		return Binding.postSet(group);
	}

	private static AvatarInfo.Variation variation(String name, String en, String tr) {
		final AvatarInfo.Variation variation = Binding.create(AvatarInfo.Variation.class);
		variation.name = name;
		Binding.set(variation, "typeString", "texture");
		Binding.set(variation, "tmpTextures", new ArrayList<AvatarInfo.Texture>());
		Binding.set(variation, "display", en);
		Binding.set(variation, "tmpDisplays", displays(en, tr));
		return Binding.postSet(variation);
	}

	private static ArrayList<AvatarInfo.Display> displays(String en, String tr) {
		final ArrayList<AvatarInfo.Display> displays = new ArrayList<AvatarInfo.Display>();
		for (String[] pair : new String[][] { { "en", en }, { "tr", tr } }) {
			final AvatarInfo.Display display = new AvatarInfo.Display();
			display.language = pair[0];
			display.display = pair[1];
			displays.add(display);
		}
		return displays;
	}

	/**
	 * Writes directory/animation.info as MeshAnimation reads it: the default model carrying one jPCT
	 * sub sequence per animation, in the given order. The placeholder model does not move, so every
	 * key frame is its mesh.
	 */
	private static void saveAnimation(File out, String directory, float scale, Collection<AvatarInfo.Animation> animations)
			throws IOException {
		Loader.setVertexOptimization(false);
		final Object3D object3d = Util.JPCT.load3DSObject("/" + directory + "/" + AvatarInfo.DEFAULT_POSITION_FILE_NAME, scale, true);
		final Mesh mesh = object3d.getMesh().cloneMesh(true);
		mesh.compress();
		mesh.strip();
		mesh.setSerializeMethod(2);

		int frameCount = 0;
		for (AvatarInfo.Animation animation : animations) {
			frameCount += animation.numberOfFrames;
		}
		Config.maxAnimationSubSequences = Math.max(Config.maxAnimationSubSequences, animations.size() + 1);
		final Animation animation = new Animation(frameCount);
		for (AvatarInfo.Animation animationInfo : animations) {
			animation.createSubSequence(animationInfo.name);
			for (int i = 0; i < animationInfo.numberOfFrames; i++) {
				animation.addKeyFrame(mesh);
			}
		}
		object3d.setAnimationSequence(animation);

		final File file = new File(out, directory + "/" + AvatarInfo.ANIMATION_FILE_NAME);
		file.getParentFile().mkdirs();
		final OutputStream os = new FileOutputStream(file);
		try {
			new DeSerializer().serialize(object3d, os, false);
		} finally {
			os.close();
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Worlds
	///////////////////////////////////////////////////////////////////////////
	/**
	 * A ground of 400 x 400 units (objects/ground.3ds, its top at y 0), one light, the ambient
	 * sound of sounds/ambient.wav, the given entries, exits (exits/<name>/*.3ds) and seizables.
	 */
	private static WorldInfo worldInfo(String name, String terrain, List<WorldInfo.Entry> entries,
			List<WorldInfo.Exit> exits, List<WorldInfo.Seizable> seizables) {
		final WorldInfo worldInfo = Binding.create(WorldInfo.class);
		Binding.set(worldInfo, "name", name);
		Binding.set(worldInfo, "version", VERSION);
		worldInfo.oneMeter = ONE_METER;
		worldInfo.farPlane = 100 * ONE_METER;
		worldInfo.ambientLight = new Color(128, 128, 128);
		Binding.set(worldInfo, "bodyEllipsoid", new SimpleVector(0.3f * ONE_METER, 0.9f * ONE_METER, 0.2f * ONE_METER));
		worldInfo.lights.add(new WorldInfo.Light(new SimpleVector(0, -20 * ONE_METER, 0), Color.WHITE));
		Binding.set(worldInfo, "soundsInfo", soundsInfo("ambient", sound("ambient", "ambient.wav")));
		Binding.set(worldInfo, "terrainString", terrain);

		final WorldInfo.MapObject ground = Binding.create(WorldInfo.MapObject.class);
		Binding.set(ground, "file", "ground.3ds");
		Binding.set(worldInfo, "tmpMapObjects", new ArrayList<WorldInfo.MapObject>(Arrays.asList(Binding.postSet(ground))));
		Binding.set(worldInfo, "tmpTextures", new ArrayList<WorldInfo.Texture>());
		Binding.set(worldInfo, "tmpLodObjects", new ArrayList<WorldInfo.LodObject>());
		Binding.set(worldInfo, "tmpEntries", new ArrayList<WorldInfo.Entry>(entries));
		Binding.set(worldInfo, "tmpExits", new ArrayList<WorldInfo.Exit>(exits));
		Binding.set(worldInfo, "tmpSeizables", new ArrayList<WorldInfo.Seizable>(seizables));
		return Binding.postSet(worldInfo);
	}

	/** An entry 2 m above the ground at x, so the user drops onto it, facing along dx, dz. */
	private static WorldInfo.Entry entry(String name, float x, float dx, float dz) {
		final WorldInfo.Entry entry = Binding.create(WorldInfo.Entry.class);
		Binding.set(entry, "name", name);
		Binding.set(entry, "location", new SimpleVector(x, -2 * ONE_METER, 0));
		Binding.set(entry, "direction", new SimpleVector(dx, 0, dz));
		return entry;
	}

	private static WorldInfo.Exit exit(String name, String toNode, String toEntry, String en, String tr) {
		final WorldInfo.Exit exit = Binding.create(WorldInfo.Exit.class);
		Binding.set(exit, "name", name);
		Binding.set(exit, "toNode", toNode);
		Binding.set(exit, "toEntry", toEntry);
		Binding.set(exit, "display", en);
		Binding.set(exit, "tmpDisplays", utilDisplays(en, tr));
		return Binding.postSet(exit);
	}

	private static WorldInfo.Seizable seizable(String name, String animation, SimpleVector location, SimpleVector direction,
			String en, String tr, WorldInfo.Release release) {
		final WorldInfo.Seizable seizable = Binding.create(WorldInfo.Seizable.class);
		Binding.set(seizable, "name", name);
		Binding.set(seizable, "animation", animation);
		Binding.set(seizable, "location", location);
		Binding.set(seizable, "direction", direction);
		Binding.set(seizable, "tmpDisplays", utilDisplays(en, tr));
		Binding.set(seizable, "release", release);
		return Binding.postSet(seizable);
	}

	private static WorldInfo.Release release(String animation, SimpleVector location, SimpleVector direction,
			String en, String tr) {
		final WorldInfo.Release release = Binding.create(WorldInfo.Release.class);
		Binding.set(release, "animation", animation);
		Binding.set(release, "location", location);
		Binding.set(release, "direction", direction);
		Binding.set(release, "tmpDisplays", utilDisplays(en, tr));
		return Binding.postSet(release);
	}

	private static ArrayList<Util.Display> utilDisplays(String en, String tr) {
		return new ArrayList<Util.Display>(Arrays.asList(new Util.Display("en", en), new Util.Display("tr", tr)));
	}
}
