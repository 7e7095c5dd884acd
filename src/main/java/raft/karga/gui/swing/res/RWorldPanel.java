/*
 * Default status and toggle texts for the world panel: loading progress, pause, errors, sampling
 * levels, mute and gravity. They are served as a ListResourceBundle whose constants are the keys,
 * with _en and _tr subclasses chosen by locale.
 */
package raft.karga.gui.swing.res;

import java.util.ListResourceBundle;

public class RWorldPanel extends ListResourceBundle
{
	public static final String DOWNLOADING_MESSAGE = "DOWNLOADING_MESSAGE";
	public static final String LOADING_MESSAGE = "LOADING_MESSAGE";
	public static final String PAUSED_MESSAGE = "PAUSED_MESSAGE";
	/**
	 * ERROR_PATTERN and COULDNT_FIND_ANIMATION_PATTERN each take one argument, {0}.
	 */
	public static final String ERROR_PATTERN = "ERROR_PATTERN";
	public static final String COULDNT_FIND_ANIMATION_PATTERN =
		"COULDNT_FIND_ANIMATION_PATTERN";
	/**
	 * This pattern is a frame with one slot, and the SAMPLING_* values are plain words. Formatting
	 * it with the SAMPLING_HIGH text would give "sampling: high".
	 */
	public static final String SET_SAMPLING_PATTERN = "SET_SAMPLING_PATTERN";
	public static final String SAMPLING_LOW = "SAMPLING_LOW";
	public static final String SAMPLING_NORMAL = "SAMPLING_NORMAL";
	public static final String SAMPLING_HIGH = "SAMPLING_HIGH";
	public static final String SAMPLING_HIGHEST = "SAMPLING_HIGHEST";
	/**
	 * Mute and gravity each have separate on and off keys rather than one pattern, so the caller
	 * picks the key from the current state.
	 */
	public static final String MUTE_ON = "MUTE_ON";
	public static final String MUTE_OFF = "MUTE_OFF";
	public static final String GRAVITY_ON = "GRAVITY_ON";
	public static final String GRAVITY_OFF = "GRAVITY_OFF";
	public static final String GRAVITY_ACCESS_DENIED = "GRAVITY_ACCESS_DENIED";
	
	/**
	 * Returns the shared static table, which ListResourceBundle reads into its lookup map on first
	 * use. A repeated key there would leave only the later value.
	 */
	protected Object[][] getContents()
	{
		return contents;
	}
	
	private static final Object[][] contents =
	{
		{ DOWNLOADING_MESSAGE, "downloading scene" },
		{ LOADING_MESSAGE, "loading scene" },
		{ PAUSED_MESSAGE, "paused, click to continue" },
		{ ERROR_PATTERN, "error: {0}" },
		{ COULDNT_FIND_ANIMATION_PATTERN, "couldnt find animation for {0}, using default" },
		{ SET_SAMPLING_PATTERN, "sampling: {0}" },
		{ SAMPLING_LOW, "low" },
		{ SAMPLING_NORMAL, "normal" },
		{ SAMPLING_HIGH, "high" },
		{ SAMPLING_HIGHEST, "highest" },
		{ MUTE_ON, "mute on" },
		{ MUTE_OFF, "mute off" },
		{ GRAVITY_ON, "gravity on" },
		{ GRAVITY_OFF, "gravity off" },
		{ GRAVITY_ACCESS_DENIED, "gravity access denied !" },
	};
}
