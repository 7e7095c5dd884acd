/*
 * Holds the English suggestion-panel texts, which ResourceBundle.getBundle selects for English
 * locales. It extends the base bundle to reuse its key constants, and its rows match the base
 * table entry for entry.
 */
package raft.karga.gui.swing.res;

public class RSuggestPanel_en extends RSuggestPanel
{
	/**
	 * Overrides the base method to return this class's own private table, and nothing from the
	 * base table is merged in here. The bundle's parent chain still falls back to the base bundle
	 * for any key this table lacks.
	 */
	protected Object[][] getContents()
	{
		return contents;
	}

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
