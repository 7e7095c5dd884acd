// Stand-in for the jPCT 3D engine (not the real engine): written from the project's callers only.
package com.threed.jpct;

/**
 * Global settings. Only useFramebufferWithAlpha (read when a FrameBuffer is made) matters
 * to this stand-in; the rest are kept for the callers.
 */
public class Config {

	public static float collideOffset = 40f;
	public static float farPlane = 1000f;
	public static float linearDiv = 8f;
	public static boolean fadeoutLight = true;
	public static boolean mipmap = false;
	public static boolean mtDebug = false;
	public static boolean texelFilter = true;
	public static boolean useFramebufferWithAlpha = false;
	public static boolean useMultipleThreads = false;
	public static int lightMul = 10;
	public static int loadBalancingStrategy = 0;
	public static int maxAnimationSubSequences = 20;
	public static int maxNumberOfCores = 1;
	public static int maxPolysVisible = 4096;
}
