/*
 * English copy of the ROptionsPanel labels. It subclasses ROptionsPanel to reach the key
 * constants, and getBundle loads it through the _en suffix, falling back to the base table for
 * missing keys.
 */
package raft.karga.gui.swing.res;

public class ROptionsPanel_en extends ROptionsPanel {
	/**
	 * Replaces the base rows outright rather than adding to them; fallback runs only through the
	 * bundle parent chain.
	 */
	@Override
	protected Object[][] getContents() {
		return contents;
	}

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
			{SCREEN_SIZE, "screen size"},
			{SAMPLING, "sampling"},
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
