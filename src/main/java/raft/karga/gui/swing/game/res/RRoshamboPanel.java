/*
 * Localized text for the rock paper scissors game panel, looked up by key through
 * java.util.ResourceBundle. This base bundle is the fallback for locales without their own
 * subclass. The _en and _tr subclasses reuse its key constants.
 */
package raft.karga.gui.swing.game.res;

import java.util.ListResourceBundle;

public class RRoshamboPanel extends ListResourceBundle {
	/**
	 * Lookup keys, each equal to its own name so a key and its string match.
	 */
	public static final String
	TITLE = "TITLE",
	RESIGN_BUTTON = "RESIGN_BUTTON",
	HISTORY_LABEL = "HISTORY_LABEL",
	MAKE_MOVE = "MAKE_MOVE",

	WAITING_OPPONENT_PATTERN = "WAITING_OPPONENT_PATTERN",

	GAME_COMPLETED = "GAME_COMPLETED",
	GAME_ENDED_PATTERN = "GAME_ENDED_PATTERN",
	ONE_RESIGNED_PATTERN = "ONE_RESIGNED_PATTERN",
	ONE_EXITED_PATTERN = "ONE_EXITED_PATTERN"
	;


	@Override
	protected Object[][] getContents() {
		return contents;
	}

	/**
	 * Key to text pairs. Entries named with PATTERN hold {0}/{1} placeholders in MessageFormat
	 * syntax.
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
