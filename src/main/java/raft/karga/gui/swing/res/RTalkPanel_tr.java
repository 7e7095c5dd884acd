/*
 * Holds the Turkish talk-panel texts for Turkish locales. Each key of the base table appears here,
 * so lookups do not fall back to the base bundle.
 */
package raft.karga.gui.swing.res;

public class RTalkPanel_tr extends RTalkPanel
{
	protected Object[][] getContents()
	{
		return contents;
	}
	
	private static final Object[][] contents =
	{
		{ WHISPER_LABEL, "fısılda" },
		{ NORMAL_LABEL, "söyle" },
		{ SHOUT_LABEL, "bağır" },
		{ TALK_BUTTON, "konuş" },
		{ CANCEL_BUTTON, "kapat" },
		{ WHISPER_PATTERN, "sadece {0} duyacak" },
		{ NORMAL_TEXT, "sadece yakında olanlar duyacak" },
		{ SHOUT_TEXT, "herkes duyacak" },
	};
}
