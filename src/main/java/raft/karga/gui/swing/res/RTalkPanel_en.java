/*
 * Holds the English talk-panel texts for English locales. getContents returns this class's own
 * table, whose rows match the base bundle; the base stays the parent for missing keys.
 */
package raft.karga.gui.swing.res;

public class RTalkPanel_en extends RTalkPanel
{
	protected Object[][] getContents()
	{
		return contents;
	}
	
	private static final Object[][] contents =
	{
		{ WHISPER_LABEL, "whisper" },
		{ NORMAL_LABEL, "normal" },
		{ SHOUT_LABEL, "shout" },
		{ TALK_BUTTON, "talk" },
		{ CANCEL_BUTTON, "close" },
		{ WHISPER_PATTERN, "only {0} will hear" },
		{ NORMAL_TEXT, "anyone close enough will hear" },
		{ SHOUT_TEXT, "everyone will hear" },
	};
}
