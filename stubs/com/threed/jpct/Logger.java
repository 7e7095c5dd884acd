// Stand-in for the jPCT 3D engine (not the real engine): written from the project's callers only.
package com.threed.jpct;

/**
 * The engine's log settings; this stand-in logs nothing.
 */
public class Logger {

	public static void setOnError(int mode) {
	}

	public static void setLogLevel(int level) {
	}
}
