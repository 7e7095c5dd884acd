/*
 * Applies the client's command-line options to the static settings in KConfig, jpct's Config and
 * MipMapper, then builds and shows the Swing Desktop. The constructor runs in a fixed order: flags
 * first, then the screen size, then the optional saved settings, then the rejection of leftover
 * arguments, and only then are the Desktop created, packed and reset. Saved settings are applied
 * after the flags, so they can replace flag values and the chosen window size.
 */
package raft.karga.gui;

import com.threed.jpct.Config;

import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.util.Locale;

import raft.karga.core.Logger;
import raft.karga.core.Util;
import raft.karga.gui.swing.Desktop;
import raft.karga.gui.swing.OptionsPanel;
import raft.karga.world.KConfig;
import raft.karga.world.MipMapper;

public class KargaClient {
	private final Desktop desktop;

	private final Dimension windowSize;
	private final DisplayMode displayMode;

	/**
	 * Same as the two-argument constructor in application mode.
	 */
	public KargaClient(Util.ComLineArgs args) throws Exception {
		this(args, Desktop.Mode.APPLICATION);
	}

	@SuppressWarnings({"OverlyLongMethod", "OverlyComplexMethod"})
	public KargaClient(Util.ComLineArgs args, Desktop.Mode mode) throws Exception {

		if (args.containsArg("-logLevel"))
			Logger.getLogger().setLevel(args.getArg("-logLevel"));

		if (args.containsArg("-language"))
			KConfig.locale = new Locale(args.getArg("-language"));

		KConfig.userPngAvatarTextures = !args.containsArg("-useGifTextures");

		if (args.containsArg("-frames"))
			KConfig.loadAnimationFromFrames = true;

		if (args.containsArg("-noAway"))
			KConfig.awayEnabled = false;

		if (args.containsArg("-collisionObjects"))
			KConfig.showCollisionObjects = true;

		if (args.containsArg("-showUserBB"))
			KConfig.showUserBB = true;

		if (args.containsArg("-showBB"))
			KConfig.showBB = true;

		if (args.containsArg("-noPause"))
			KConfig.noPause = true;

		if (args.containsArg("-colorMipMap"))
			MipMapper.colorMipmaps = true;

		// The three mipmap setups exclude each other: -noMipMap turns off both jpct's and Karga's
		// mipmapping and wins over -useKargaMipMapper, and with neither flag jpct mipmaps alone.
		if (args.containsArg("-noMipMap")) {
			Config.mipmap = false;
			KConfig.kargaMipMapEnabled = false;
		} else if (args.containsArg("-useKargaMipMapper")) {
			Config.mipmap = false;
			KConfig.kargaMipMapEnabled = true;
		} else {
			Config.mipmap = true;
			KConfig.kargaMipMapEnabled = false;
		}

		if (args.containsArg("-jpctMtDebug"))
			Config.mtDebug = true;

		// Defaults to 1; a non-numeric value makes parseInt throw and no client is built.
		Config.loadBalancingStrategy = args.containsArg("-jpctLoadBalancingStrategy")
				? Integer.parseInt(args.getArg("-jpctLoadBalancingStrategy")) : 1;

		final boolean singleThread = args.containsArg("-singleThread");

		// The core count is capped at four, so 8 processors give 4 and 2 give 2; with
		// -singleThread or one processor Config is left untouched.
		if (!singleThread && Runtime.getRuntime().availableProcessors() > 1) {
			Config.useMultipleThreads = true;
			Config.maxNumberOfCores = Math.min(4, Runtime.getRuntime().availableProcessors());
			Logger.getLogger().all("going multi threaded with {0} cores, load balancing strategy: {1}",
					Config.maxNumberOfCores, Config.loadBalancingStrategy);
		}


		final String host = args.containsArg("-host") ? args.getArg("-host") : "game-host.example";

		if (args.containsArg("-downloadBase"))
			KConfig.downloadBase = args.getArg("-downloadBase");

		// Defaults to 1024x640. Only the three listed sizes are accepted, trimmed and compared
		// ignoring case, so " 800X600 " works and "1280x720" throws.
		int width = 1024, height = 640;
		if (args.containsArg("-screensize")) {
			String s = args.getArg("-screensize").trim();
			if (s.equalsIgnoreCase("1024x640")) {
				width = 1024;
				height = 640;
			} else if (s.equalsIgnoreCase("640x480")) {
				width = 640;
				height = 480;
			} else if (s.equalsIgnoreCase("800x600")) {
				width = 800;
				height = 600;
			} else {
				throw new IllegalArgumentException("screenSize: " + s);
			}
		}

		if (args.containsArg("-debug"))
			KConfig.DEBUG = true;

		if (args.containsArg("-mute"))
			KConfig.mute = true;

		if (args.containsArg("-noAmbient"))
			KConfig.playAmbientSound = false;

		if (args.containsArg("-sendMovementPeriod"))
			KConfig.sendMovementPeriod = Float.parseFloat(args.getArg("-sendMovementPeriod"));


		final boolean visible = !args.containsArg("-noPack");
		final boolean fullScreen = args.containsArg("-fullscreen");

		final GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		// Full screen needs both the flag and device support; fullScreenAllowed records support
		// alone.
		KConfig.fullScreen = fullScreen && device.isFullScreenSupported();
		KConfig.fullScreenAllowed = device.isFullScreenSupported();


		// Runs after -mute and -noAmbient were read, so saved audio values overwrite them.
		final KConfig.Settings settings = args.containsArg("-dontLoadSettings") ? null : loadSettings();

		// Comes after every option above has been queried, so any argument none of them matched
		// stops startup before a window exists.
		if (args.isUnconsumed())
			throw new IllegalArgumentException("unknown args: " + args.getUnconsumed());

		// Each saved dimension is used on its own and only if it reaches KConfig's minimum, so a
		// too-small saved width keeps the earlier width while a valid saved height still applies.
		if (settings != null) {
			if (settings.video.width >= KConfig.MIN_WIDTH)
				width = settings.video.width;
			if (settings.video.height >= KConfig.MIN_HEIGHT)
				height = settings.video.height;
		}

		windowSize = new Dimension(width, height);
		displayMode = OptionsPanel.getDisplayMode(width, height);
		desktop = new Desktop(host, mode, width, height);
		desktop.pack(KConfig.fullScreen, false, windowSize, displayMode, visible);
		desktop.reset();

		// The post man hears of loaded settings only when they were loaded, and only after reset.
		if (settings != null)
			desktop.getPostMan().postSettingsLoaded();
	}

	public Desktop getDesktop() {
		return desktop;
	}

	/**
	 * Copies the saved video, audio and balloon values into KConfig; when KConfig.loadSettings
	 * returns null, every current value stays and null is returned.
	 */
	private static KConfig.Settings loadSettings() {
		final KConfig.Settings settings = KConfig.loadSettings();

		if (settings != null) {
			KConfig.sampling = settings.video.sampling;
			KConfig.screenSize = settings.video.screenSize;
			KConfig.mute = settings.audio.mute;
			KConfig.dynamicSounds = settings.audio.dynamicSounds;
			KConfig.overAllGain = settings.audio.overAllGain;
			KConfig.playAmbientSound = settings.audio.playAmbientSound;
			KConfig.reverseStereo = settings.audio.reverseStereo;
			KConfig.balloonsEnabled = settings.balloons.enabled;
			KConfig.showFirstPersonBalloons = settings.balloons.fpsBalloons;
			KConfig.balloonsShowPeriod = settings.balloons.period;
			KConfig.showUserNameOnBalloons = settings.balloons.showNames;
			KConfig.balloonsFontSizeMultiplier = settings.balloons.size;
		}

		return settings;
	}
}
