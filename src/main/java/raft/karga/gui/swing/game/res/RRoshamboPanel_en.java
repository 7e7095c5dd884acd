/*
 * English bundle found for locale suffix en, with the same key set and the same text as the base
 * bundle.
 */
package raft.karga.gui.swing.game.res;

public class RRoshamboPanel_en extends RRoshamboPanel {

	@Override
	protected Object[][] getContents() {
		return contents;
	}

	/**
	 * Same keys and text as the base contents, so English lookups read the same as the fallback.
	 */
	static private final Object[][] contents = {
		{TITLE,                     "rock paper scissors"},
		{RESIGN_BUTTON,             "resign"},
		{HISTORY_LABEL,             "moves history"},
		{MAKE_MOVE,                 "make your move"},

		{WAITING_OPPONENT_PATTERN, "waiting for {0}"},

		{GAME_COMPLETED,            "game completed"},
		{GAME_ENDED_PATTERN,        "{0} won"},
		{ONE_RESIGNED_PATTERN,      "{0} resigned, {1} won"},
		{ONE_EXITED_PATTERN,        "{0} exited, {1} won"}
	};
}
