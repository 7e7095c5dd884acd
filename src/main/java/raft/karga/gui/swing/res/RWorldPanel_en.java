/*
 * Holds the English world-panel texts, selected for English locales. Its own table repeats the
 * base rows and is returned in place of the base table.
 */
package raft.karga.gui.swing.res;

public class RWorldPanel_en extends RWorldPanel
{
	/**
	 * Returns this subclass's private table; the base bundle stays the parent for any key absent
	 * here.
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
