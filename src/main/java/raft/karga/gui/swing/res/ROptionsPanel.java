/*
 * Default English labels for an options dialog, held as a ListResourceBundle. They cover buttons,
 * tab names, audio and video settings, visibility lists and balloon settings. The public constants
 * are the lookup keys shared with ROptionsPanel_en and ROptionsPanel_tr, which return their own
 * arrays. getBundle falls back to this table for keys those arrays leave out.
 */
package raft.karga.gui.swing.res;

import java.util.ListResourceBundle;

public class ROptionsPanel extends ListResourceBundle {

	/**
	 * Key strings mix camelCase and upper case; only the string value matters for lookup.
	 */
	public static final String APPLY_BUTTON    = "applyButton";
	public static final String CANCEL_BUTTON   = "cancelButton";
	public static final String DELETE_BUTTON   = "DELETE_BUTTON";
	public static final String BACK_BUTTON     = "BACK_BUTTON";
	public static final String VIDEO           = "video";
	public static final String AUDIO           = "audio";
	public static final String PRIVACY         = "PRIVACY";
	public static final String MUTE            = "mute";
	public static final String AMBIENT_SOUND   = "AMBIENT_SOUND";
	public static final String DYNAMIC_SOUNDS  = "DYNAMIC_SOUNDS";
	/**
	 * The contents arrays use the literal "REVERSE_STEREO" instead of this constant. That row
	 * matches only because the value equals the literal, so the two must stay identical.
	 */
	public static final String REVERSE_STEREO  = "REVERSE_STEREO";
	public static final String VOLUME          = "volume";
	public static final String RESOLUTION      = "resolution";
	public static final String SCREEN_SIZE     = "screenSize";
	public static final String SAMPLING        = "SAMPLING";
	public static final String FULLSCREEN      = "fullscreen";

	/**
	 * Labels listed under the resolutions heading in the contents.
	 */
	public static final String LOW = "low";
	public static final String MEDIUM = "medium";
	public static final String HIGH = "high";
	public static final String MAXIMIZED = "maximized";

	/**
	 * Titles for the visible-to and invisible-to lists and the be-invisible option.
	 */
	public static final String INVISIBLE_LIST_TITLE = "INVISIBLE_LIST_TITLE";
	public static final String VISIBLE_LIST_TITLE = "VISIBLE_LIST_TITLE";
	public static final String BE_INVISIBLE_TITLE = "BE_INVISIBLE_TITLE";

	/**
	 * Balloon keys: a group title, size, period, an on/off switch, the first-person variant and
	 * showing names.
	 */
	public static final String BALLOONS = "BALLOONS";
	public static final String BALLOONS_SIZE = "BALLOONS_SIZE";
	public static final String BALLOONS_PERIOD = "BALLOONS_PERIOD";
	public static final String BALLOONS_ENABLED = "BALLOONS_ENABLED";
	public static final String FPS_BALLOONS = "FPS_BALLOONS"; // first person balloon
	public static final String NAME_ON_BALLOONS = "NAME_ON_BALLOONS";

	/**
	 * Returns the shared static array; ListResourceBundle builds its lookup map from it on first
	 * use.
	 */
	@Override
	protected Object[][] getContents() {
		return contents;
	}

	/**
	 * This root table needs a row for every key callers request, or lookups that miss the locale
	 * arrays throw MissingResourceException.
	 */
	private static final Object[][] contents = {
			// buttons
			{APPLY_BUTTON, "apply"},
			{CANCEL_BUTTON, "cancel"},
			{DELETE_BUTTON, "delete"},
			{BACK_BUTTON, "back"},

			// tab names
			{VIDEO, "video"},
			{AUDIO, "audio"},
			{PRIVACY, "privacy"},

			{MUTE, "mute"},
			{AMBIENT_SOUND, "ambient sound"},
			{DYNAMIC_SOUNDS, "dynamic sounds"},
			{"REVERSE_STEREO", "reverse stereo"},
			{VOLUME, "volume"},
			{RESOLUTION, "resolution"},
			{SAMPLING, "sampling"},
			{SCREEN_SIZE, "screen size"},
			{FULLSCREEN, "fullscreen"},

			// resolutions
			{LOW, "low"},
			{MEDIUM, "medium"},
			{HIGH, "high"},
			{MAXIMIZED, "maximized"},

			{INVISIBLE_LIST_TITLE, "invisible to"},
			{VISIBLE_LIST_TITLE, "visible to"},
			{BE_INVISIBLE_TITLE, "be invisible"},

			{BALLOONS, "balloons"},
			{BALLOONS_SIZE, "size"},
			{BALLOONS_PERIOD, "period"},
			{BALLOONS_ENABLED, "show balloons"},
			{FPS_BALLOONS, "first person balloons"},
			{NAME_ON_BALLOONS, "show names"}
	};
}
