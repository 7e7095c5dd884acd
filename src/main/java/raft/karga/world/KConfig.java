/*
 * Holds the client's global settings as mutable static fields read across the program, along with
 * helpers that derive movement speeds from body size and that persist user choices. Some defaults
 * are computed once, during class initialization, from other fields, so later assignments to those
 * source fields do not update them. User choices travel as a serializable Settings object grouping
 * Audio, Video and Balloons snapshots, which loadSettings and saveSettings read and write as a
 * file under the user's home directory; failures there are logged, not thrown, and a failed load
 * yields null.
 */
package raft.karga.world;

import com.threed.jpct.SimpleVector;

import java.awt.Dimension;
import java.awt.DisplayMode;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.Locale;

import raft.karga.core.Logger;
import raft.karga.core.Util;

public class KConfig {

  public static final boolean ASSERT_AWT_THREAD = false;

  /**
   * Read only while class initialization computes DEBUG and sendMovementPeriod, so with the
   * default false those become false and 2; changing HOME later leaves both as first computed.
   */
  public static boolean HOME = false;
  public static boolean STRICT_CHECK = true; 
  public static boolean DEBUG = HOME;
  
  public static final String VERSION = "1.11";
  
  public final static String AVATARS_BASE_DIR = "/3d/avatars";
  public final static String REGIONS_BASE_DIR = "/3d/regions";
  public final static String ANIMATIONS_BASE_DIR = "/3d/animations";
  public final static String SOUNDS_BASE_DIR = "/sounds";
  
  public final static int GRANULARITY = 25;

  public final static int DESIRED_COLOR_DEPTH = 32;  
  public final static int MIN_WIDTH = 512;   
  public final static int MIN_HEIGHT = 384; 
  public final static int MIN_SCREEN_SIZE = 3;

  public static Locale locale = Locale.ENGLISH;
  public static String downloadBase = null;
  public static int screenSize = 10; // default screen size
  public static Sampling sampling = Sampling.HIGHEST;
 
  public static boolean guestsMayTalk = false;  // allow guests to talk
  public static boolean userPngAvatarTextures = true;  // users can upload png textures
  public static boolean inventoryOnAvatarPanel = true;
  
  public static boolean renderWhenPaused = true;
  public static boolean mouseCanSelectSelf = false; // allow users to select themselves
  public static float dragTurnAnglePerPixel = 0.012271847f;
  public static int showMessagePeriod = 2 * 1000;  // time to display "Joe: blah blah blah" on clicking on avatar panel user
  public static boolean awayEnabled = true;
  public static int pausedAwayPeriod = 20 * 1000; // 20 seconds
  public static int avatarPanelAwayPeriod = 120 * 1000; // 120 seconds
  public static int inactivityAwayPeriod = 600 * 1000; // 600 seconds
  
  public static boolean fullScreen = false;
  public static boolean fullScreenAllowed = false;
  // lod loading
  public static float lodSafetyBufferRatio = 0.1f;  
  public static float[] lodDistanceRatios =  { 1.f, 3.f, 5.f, 10.f }; 
  // knet
  public static float sendMovementPeriod = HOME ? 5 : 2;  // send movement updates this many times per second
  // body
                      
  public static float safetyHeightRatio = 0.05f;
  /**
   * Pi over two, about 1.5708.
   */
  public static float turnSpeed = (float)Math.PI / 2;
  public static float walkSpeedBodyHeightRatio = 0.5f;
  public static float runSpeedBodyHeightRatio = 1.f;
  public static float strafeSpeedBodyHeightRatio = 0.3f;
  public static int minRunStartPeriod = 100; // user must press UP_ARROW slower
  public static int maxRunStartPeriod = 500; // user must press UP_ARROW faster
  public static float jumpHeightBodyHeightRatio = 1.5f; // normal jump
  public static float jumpTopSeconds = 0.2f;
  public static float jumpSeconds = 1.f; // desired time between top and bottom of jump
  public static float jumpSpringSeconds = 0.2f;
  public static int maxGravityIterations = 100;
  public static float gravity = 20;
  public static float initialSecondsForGravity = 0.5f;
  public static float animationCameraStartAngle = (float)Math.PI / 6;
  public static float animationCameraEndAngle = 2.6179938f;
  public static float randomAnimationMinPeriod = 10.f;
  public static float randomAnimationMaxPeriod = 30.f;
  public static float talkAnimationCyclesPerCharacter = 0.1f; // talkAnimationCycles = min(maxTalkAnimationCycles, message.length() * talkAnimationCyclesPerCharacter)
  public static float awayRotationsPerSecond = 0.25f;
  public static float awayJumpsPerSecond = 0.4f;
  public static boolean loadAnimationFromFrames = false; 
  
  // k-avatar panel
  public static boolean showCollisionObjects = false;
  public static boolean showUserBB = false;
  
  // k-game panel
  public static boolean showBB = false;
  
  // balloons
  public static boolean balloonsEnabled = true;
  public static int balloonsFontSizeMultiplier = 100; // 100 = 1.f
  public static float balloonsBottomLine = 0.4f; // bottom balloons line as % on viewport.  screen : 0 --> 100 viewport : 0 --> 1
  public static float balloonsTailLine = 0.5f; // balloons tail line as %, balloonstail = a white line as % of viewport.height + whole balloons are this % of viewport.height
  public static float balloonsShiftForTime = 0.25f; // balloons shift for time as % of viewport.height
  /**
   * 25 * 1000 = 25000, following the same seconds times 1000 pattern as the away periods.
   */
  public static int balloonsShowPeriod = 25 * 1000;
  public static int balloonsAnimationPeriod = 2 * 1000;  // removalPeriod
  public static float balloonsHeight = 0.5f; // 50% of head height
  public static boolean showFirstPersonBalloons = true; // allow balloons for first person, aka on avatar panel
  public static boolean showUserNameOnBalloons = true; // show user names on balloons
  public static float maxOutOfScreenBalloonsDistance = 5.f; // out-of-screen balloons threshold

  // geometry
  public static int placeUserIterations = 20;
  public final static float STRAIGHTNESS_ERROR_LIMIT = 0.02f;
  // renderer related
  public static int noDelaysPerYield = 16;
  public static int maxFrameSkips = 5;
  public static float lodsPerSecond = 0.5f;
  // game
  public static long heartBeatPeriod = 60 * 1000;
  public static float gameDistance = 1.2f; // game presentation distance threshold for other user in m  
  public static float unselectDistance = 20.f; // unselect other user on this distance, in m  
  public static int disappearStartTransparency = 5;
  public static float disappearPeriod = 1.0f; // in seconds
  // user movement related (for sending to server)
  public static float moveThreshold = 0.1f; // move threshold, in m
  public static float firstAngle = (float)(Math.PI / 10); // 18 degrees
  public static float turnThreshold = 0.10471976f;  // turn threshold, in radians
  public static float sendPlaySequenceMovementThreshold = 0.06666667f;
  // camera related
  public static float initialCameraDistance = 1.75f;
  public static float minCameraDistance = 0.40f;  
  /**
   * Fixed at class initialization: 3 * 1.75 = 5.25; a later change to initialCameraDistance does
   * not move it.
   */
  public static float maxCameraDistance = 3 * initialCameraDistance;
  // camera angle to user
  public final static float nearCameraAngle = 0.0f; // absolute zero
  public final static float defaultCameraAngle = - (float)(Math.PI / 20);
  public final static float farCameraAngle = (float)(Math.PI / 20);
  public final static float firstPersonCameraAngle = (float)(2 * Math.PI / 50);
  // fields of view related
  public final static float farCameraAngleBreakPoint = 2.5f;
  public final static float defaultFOV = 1.5f;
  public final static float cameraMinTargetHeight = 0.80f;
  public final static float cameraMaxTargetHeight = 1.00f;
  /**
   * Start from the target heights: 0.80 and 1.00 + 0.2 = 1.2, both fixed at class initialization.
   */
  public static float cameraMinTakeBackHeight = cameraMinTargetHeight;
  public static float cameraMaxTakeBackHeight = cameraMaxTargetHeight + 0.2f;
  // camera smoothing
  public static float cameraMoveTightness = 0.15f;
  public static float cameraTurnTightness = 0.15f;
  public static float cameraTargetTightness = 0.1f;
  
  // audio
  
  public static float oneMeter = 1.0f;
  
  public static boolean mute = false;
  public static boolean playAmbientSound = true;
  public static boolean dynamicSounds = true;
  public static boolean reverseStereo = false;
  public static int overAllGain = 0;
  
  /**
   * Held as a square: 30 * 30 = 900.
   */
  public static float halfLoudDistanceSquare = 30 * 30;
  public static float soundDiscardDistance = 1000.0f;
  
  public static long serverTimeDifference = 0;  
  public static boolean kargaMipMapEnabled = false;
  public static boolean noPause = false;
  
  /**
   * Twice the ellipsoid's y times the ratio; for example, y = 0.9 gives 2 * 0.9 * 0.5 = 0.9, in
   * the ellipsoid's units.
   */
  public static float getWalkSpeed(SimpleVector bodyEllipsoid) {
    // walk speed is given in user.body ellipsoid coordinates
    return 2 * bodyEllipsoid.y * walkSpeedBodyHeightRatio;
  }

  /**
   * With the same y = 0.9 and ratio 1, this gives 1.8, twice the walk speed.
   */
  public static float getRunSpeed(SimpleVector bodyEllipsoid) {
    return 2 * bodyEllipsoid.y * runSpeedBodyHeightRatio;
  }

  /**
   * With y = 0.9 and ratio 0.3, this gives 0.54.
   */
  public static float getStrafeSpeed(SimpleVector bodyEllipsoid) {
    return 2 * bodyEllipsoid.y * strafeSpeedBodyHeightRatio;
  }
  
  /**
   * Declared from lowest to highest, and lower and higher step by that declaration order; the
   * jpctMode values do not follow the same order.
   */
  public enum Sampling {
    
    LOW(2, 0.5f),
    NORMAL(0, 1.0f),
    HIGH(3, 1.5f),
    HIGHEST(1, 2.0f);

    public final int jpctMode;
    public final float resolution;
    
    private Sampling(int jpctMode, float resolution) {
      this.jpctMode = jpctMode;
      this.resolution = resolution;
    }
    
    /**
     * Clamps at the first constant: HIGH.lower() is NORMAL, and LOW.lower() stays LOW.
     */
    public Sampling lower() {
      int index = ordinal() - 1;
      if (index < 0) {
        index = 0;
      }
      return Sampling.values()[index];
    }    

    /**
     * Clamps at the last constant: NORMAL.higher() is HIGH, and HIGHEST.higher() stays HIGHEST.
     */
    public Sampling higher() {
      int index = ordinal() + 1;
      if (index == Sampling.values().length) {
        index = Sampling.values().length - 1;
      }
      return Sampling.values()[index];
    }        
  }

  /**
   * Returns null when a security manager denies access to the property.
   */
  public static String getSaveDir() {
    try {
      return System.getProperty("java.io.tmpdir") + "/karga";
    } catch (SecurityException e) {
      return null;
    }
  }
  
  public static String getSettingsDir() {
    return System.getProperty("user.home") + "/.karga";
  }
  
  /**
   * Both loadSettings and saveSettings use this path, so renaming the file hides earlier saves
   * from loadSettings.
   */
  public static String getSettingsFile() {
    return getSettingsDir() + "/karga-setings.info";
  }

  /**
   * Returns null when the file is missing, logged as info, or when it cannot be read back as
   * Settings, logged as a warning; try-with-resources closes the stream in every case.
   */
  public static Settings loadSettings() {
    Settings settings = null;
    try (FileInputStream fis = new FileInputStream(getSettingsFile())) {
      settings = (Settings)Util.Resource.loadObjectFromStream(fis);
      Logger.getLogger().info("loaded settings from {0}", getSettingsFile());
    } catch (FileNotFoundException f) { /* non existant resource */
      Logger.getLogger().info("settings file does not exist");
    } catch (Exception e) {
      Logger.getLogger().warning("couldnt load settings, {0}", e);
    }
    return settings;
  }
  
  public static void saveSettings(Settings settings) {
    // The directory is created first because FileOutputStream does not create missing parent
    // directories; the result of mkdirs is ignored, so any failure shows up when the stream is
    // opened.
    new File(getSettingsDir()).mkdirs();
    try (FileOutputStream fos = new FileOutputStream(getSettingsFile())) {
      Util.Resource.saveObjectToStream(fos, settings);
      Logger.getLogger().info("saved settings to {0}", getSettingsFile());
    } catch (Throwable e) {
      Logger.getLogger().warning("couldnt save settings {0}", e);
    }
  }

  /**
   * For example, 1024x768 at 32 bits and 60 Hz yields "1024x768 32 bits  60 hertz", with two
   * spaces because the bit-depth part already ends in one; a null mode returns null, which
   * Video.toString then prints.
   */
  private static String getDisplayModeString(DisplayMode mode) {
    if (mode == null) {
      return null;
    }
    String s = mode.getWidth() + "x" + mode.getHeight();
    s += (mode.getBitDepth() != DisplayMode.BIT_DEPTH_MULTI) ? " " + mode.getBitDepth() + 
                                                               " bits " :
                                                               " BIT_DEPTH_MULTI";
    s += (mode.getRefreshRate() != DisplayMode.REFRESH_RATE_UNKNOWN) ? " " + mode.getRefreshRate() + 
                                                                       " hertz" :
                                                                       " REFRESH_RATE_UNKNOWN";
    return s;
  }

  /**
   * Each group stays null until assigned, so a saved or loaded Settings may be only partly filled.
   */
  public static class Settings implements Serializable {
    private static final long serialVersionUID = 1L;
    public Audio audio = null;
    public Video video = null;
    public Balloons balloons = null;
  }

  /**
   * Immutable snapshot whose fields share their names with the static audio fields above.
   */
  public static class Audio implements Serializable {
    private static final long serialVersionUID = 1L;
    public final boolean mute;
    public final boolean playAmbientSound;
    public final boolean dynamicSounds;
    public final boolean reverseStereo;
    public final int overAllGain;
    
    public Audio(boolean mute, boolean playAmbientSound, boolean dynamicSounds, boolean reverseStereo, int overAllGain) {
      this.mute = mute;
      this.dynamicSounds = dynamicSounds;
      this.reverseStereo = reverseStereo;
      this.overAllGain = overAllGain;
      this.playAmbientSound = playAmbientSound;
    }
    
    /**
     * Parts are joined as they stand; mute off, ambient and dynamic on, no reverse and gain 0 give
     * "AudioSettings:ambientSound on dynamicSounds onoverAllGain: 0".
     */
    public String toString() {
      return "AudioSettings:"
            + (mute ? " mute" : "")
            + "ambientSound " + (playAmbientSound ? "on" : "off")
            + " dynamicSounds " + (dynamicSounds ? "on" : "off") 
            + (reverseStereo ? " reverseStereo" : "")
            + "overAllGain: " + overAllGain;
    }
  }
  
  public static class Video implements Serializable {
    private static final long serialVersionUID = 1L;
    public final boolean fullScreen;
    public final boolean maximized;
    public final Sampling sampling;
    public final int screenSize;
    public final int width;
    public final int height;
    /**
     * Transient, so windowSize and displayMode come back null after deserialization; width and
     * height, set in the constructor, are what survive.
     */
    public final transient Dimension windowSize;
    public final transient DisplayMode displayMode;
    
    /**
     * Exactly one of windowSize and displayMode must be non-null, or IllegalArgumentException is
     * thrown; width and height come from the one given, so an 800x600 window yields width 800 and
     * height 600.
     */
    public Video(boolean fullScreen, boolean maximized, Dimension windowSize, DisplayMode displayMode, Sampling sampling, int screenSize) {
      this.fullScreen = fullScreen;
      this.maximized = maximized;
      this.windowSize = windowSize;
      this.displayMode = displayMode;
      this.sampling = sampling;
      this.screenSize = screenSize;
      
      if (windowSize != null && displayMode != null) {
        throw new IllegalArgumentException("both windowSize & displayMode are non null");
      }
      if (windowSize == null && displayMode == null) {
        throw new IllegalArgumentException("both windowSize & displayMode are null");
      }
      if (windowSize != null) {
        width = windowSize.width;
        height = windowSize.height;
      } else {
        width = displayMode.getWidth();
        height = displayMode.getHeight();
      }
    }    

    public String toString() {
      return "VideSettings:"
            + (fullScreen ? " fullScreen" : "")
            + (maximized ? " maximized" : "")
            + " windowSize: " + windowSize
            + " displayMode: " + getDisplayModeString(displayMode)
            + "sampling: " + sampling
            + "screenSize: " + screenSize;
    }
  }
  
  /**
   * Immutable snapshot of balloon choices, kept with the audio and video groups inside Settings.
   */
  public static class Balloons implements Serializable {
    private static final long serialVersionUID = 1L;
    public final boolean enabled;
    public final boolean fpsBalloons;
    public final boolean showNames;
    public final int size;
    public final int period;
    
    public Balloons(boolean enabled, boolean fpsBalloons, boolean showNames, int size, int period) {
      this.enabled = enabled;
      this.fpsBalloons = fpsBalloons;
      this.showNames = showNames;
      this.size = size;
      this.period = period;
    }

    public String toString() {
      return "BalloonsSettings:"
            + "enabled: " + enabled 
            + "fpsBalloons " + (fpsBalloons ? "on" : "off") 
            + "showNames " + (showNames ? "on" : "off") 
            + "size: " + size
            + "period: " + period;
    }    
  }
}
