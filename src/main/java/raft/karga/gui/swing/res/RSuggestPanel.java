/*
 * Supplies the default texts for the suggestion panel as a ListResourceBundle. The public
 * constants are the lookup keys, and getContents hands back the key/value table the bundle loads.
 * The _en and _tr subclasses inherit these constants and are picked by locale, with this class as
 * the parent they fall back to for any key they lack.
 */
package raft.karga.gui.swing.res;

import java.util.ListResourceBundle;

public class RSuggestPanel extends ListResourceBundle
{
	/**
	 * Lookups match on the key string value, not on the constant's name, so each constant must
	 * equal the first element of its row.
	 */
	public static final String CANCEL_OTHER_SUGGESTION_FIRST = "CANCEL_OTHER_SUGGESTION_FIRST";
	public static final String SUGGEST_SIMPLE_PATTERN = "SUGGEST_SIMPLE_PATTERN";
	public static final String SUGGEST_GAME_PATTERN = "SUGGEST_GAME_PATTERN";
	public static final String INVITE_TO_ROOM_PATTERN = "INVITE_TO_ROOM_PATTERN";
	public static final String SUGGEST_BUTTON = "SUGGEST_BUTTON";
	public static final String CANCEL_BUTTON = "CANCEL_BUTTON";
	public static final String START_BUTTON = "START_BUTTON";
	public static final String ACCEPT_BUTTON = "ACCEPT_BUTTON";
	public static final String CLOSE_BUTTON = "CLOSE_BUTTON";
	public static final String SUGGESTION_SENT = "SUGGESTION_SENT";
	public static final String ONE_ACCEPTED_PATTERN = "ONE_ACCEPTED_PATTERN";
	public static final String ONE_REJECTED_PATTERN = "ONE_REJECTED_PATTERN";
	public static final String ONE_EXITED_PATTERN = "ONE_EXITED_PATTERN";
	/**
	 * The key string differs from the constant name, so callers must look it up through this
	 * constant. Its pattern picks the noun with a choice clause on argument 1: 0 gives "0 papels",
	 * 1 gives "1 papel", and 3 gives "3 papels".
	 */
	public static final String ONE_REQUESTED_PAPEL_PATTERN = "PAPEL_REQUESTED_PATTERN";
	public static final String NOT_ENOUGH_WEALTH_PATTERN = "NOT_ENOUGH_WEALTH_PATTERN";
	
	/**
	 * ListResourceBundle calls this when the bundle is first used and reads each row as key then
	 * value. A null key or value makes that load throw NullPointerException.
	 */
	protected Object[][] getContents()
	{
		return contents;
	}
	
	/**
	 * Patterns with {n} placeholders use MessageFormat syntax. The <c=...>...</c> spans stay in
	 * the values as plain characters for the caller to render.
	 */
	private static final Object[][] contents =
	{
		{ CANCEL_OTHER_SUGGESTION_FIRST, "hey, cancel other suggestion first !" },	
		{ SUGGEST_SIMPLE_PATTERN, "suggest <c=user>{0}</c> to <c=warning>{1}</c>" },
		{ SUGGEST_GAME_PATTERN, "suggest <c=user>{0}</c> to play <c=warning>{1}</c>" },
		{ INVITE_TO_ROOM_PATTERN, "suggest <c=user>{0}</c> to go to your private room" },
		{ SUGGEST_BUTTON, "suggest" },
		{ CANCEL_BUTTON, "cancel" },
		{ START_BUTTON, "start" },
		{ ACCEPT_BUTTON, "accept" },
		{ CLOSE_BUTTON, "close" },
		{ SUGGESTION_SENT, "<c=karga>karga:</c> suggestion has been sent" },
		{ ONE_ACCEPTED_PATTERN, "<c=user>{0}</c> <c=on>accepted</c>" },
		{ ONE_REJECTED_PATTERN, "<c=user>{0}</c> <c=off>rejected</c>" },
		{ ONE_EXITED_PATTERN, "<c=user>{0}</c> <c=off>exited</c>" },
		{ ONE_REQUESTED_PAPEL_PATTERN, "<c=user>{0}</c> " +
			"<c=warning>requested " +
			"{1,choice,0#{1} papels|1#1 papel|1<{1} papels}</c>" },
		{ NOT_ENOUGH_WEALTH_PATTERN, "you dont have enough papels, " 
			+ "required: {0}, current: {1}" + "\n" +
			"you may buy some papels from www.papelshop.example" },
	};
}
