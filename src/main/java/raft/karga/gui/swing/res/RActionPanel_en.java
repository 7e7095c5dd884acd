/*
 * English locale bundle for the action-panel strings, chosen by ResourceBundle.getBundle for
 * English, with RActionPanel as the fallback for any key absent here; its entries currently equal
 * the parent's.
 */
package raft.karga.gui.swing.res;

public class RActionPanel_en extends RActionPanel {
	
	/**
	 * Overridden because the parent's contents array is private, and the parent's table would
	 * otherwise be returned.
	 */
	@Override
	protected Object[][] getContents() {
		return contents;
	}
	
	private static final Object[][] contents = {
		{TALK_BUTTON,						"talk" },
		{TALK_MNEMONIC,					"t" },
		{AVATAR_BUTTON,					"avatar" },
		{AVATAR_MNEMONIC,					"a" },
		{VISIBILITY_BUTTON_ON,				"be invisible" },
		{VISIBILITY_BUTTON_OFF,				"be visible" },
		{VISIBILITY_MNEMONIC,				"v" },
		{HELP_BUTTON,						"help" },
		{HELP_MNEMONIC,					"h" },
		{REJECT_ALL_ITEM,					"reject all" },
		{CANCEL_ITEM,						"nothing" },
		{DONT_WANT_SUGGESTION_ITEM,			"i dont want suggestions" },
		{SUGGESTIONS_PATTERN,				"{0,choice,0#no suggestions|1#one suggestion|1<{0} suggestions}" },
		{ACCEPT_SIMPLE_SUGGESTION_PATTERN, 	"{0} suggests to {1}" },
		{ACCEPT_GAME_SUGGESTION_PATTERN, 		"{0} suggests to play {1}" },
		{ACCEPT_GOTO_PRIVATE_ROOM_SUGGESTION_PATTERN, "{0} suggests to go to private room" },
	};

}
