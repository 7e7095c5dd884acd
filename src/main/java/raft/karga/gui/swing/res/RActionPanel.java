/*
 * Default labels, keyboard mnemonics and count-dependent MessageFormat patterns for the action
 * panel's buttons, popup items and suggestion notices, held as a ListResourceBundle. The key
 * strings are the constant values, which mix camelCase and upper-case forms. The _en and _tr
 * subclasses build their tables from the same constants.
 */
package raft.karga.gui.swing.res;

import java.util.ListResourceBundle;

public class RActionPanel extends ListResourceBundle {
	
	public static final String TALK_BUTTON 					= "talkButton";
	
	/**
	 * Each mnemonic entry holds a single letter, here the first letter of the matching button
	 * label.
	 */
	public static final String TALK_MNEMONIC 					= "talkMnemonic";
	
	public static final String AVATAR_BUTTON 					= "avatarButton";
	
	public static final String AVATAR_MNEMONIC 				= "avatarMnemonic";
	
	public static final String VISIBILITY_BUTTON_ON 			= "visibilityButtonOn";
	
	public static final String VISIBILITY_BUTTON_OFF 			= "visibilityButtonOff";
	
	/**
	 * One mnemonic key serves both visibility labels, so its letter has to fit whichever label is
	 * shown.
	 */
	public static final String VISIBILITY_MNEMONIC 			= "visibilityMnemonic";
	
	public static final String HELP_BUTTON 					= "helpButton";
	
	public static final String HELP_MNEMONIC 					= "helpMnemonic";
	
	public static final String REJECT_ALL_ITEM 				= "rejectAllItem";
	
	public static final String CANCEL_ITEM 					= "cancelItem";
	
	public static final String DONT_WANT_SUGGESTION_ITEM 		= "dontWantSuggestionItem";
	
	public static final String SUGGESTIONS_PATTERN 			= "suggestionsPattern";
	
	public static final String ACCEPT_SIMPLE_SUGGESTION_PATTERN 	= "ACCEPT_SIMPLE_SUGGESTION_PATTERN";
	
	public static final String ACCEPT_GAME_SUGGESTION_PATTERN		= "ACCEPT_GAME_SUGGESTION_PATTERN";
	
	public static final String ACCEPT_GOTO_PRIVATE_ROOM_SUGGESTION_PATTERN = "ACCEPT_GOTO_PRIVATE_ROOM_SUGGESTION_PATTERN";
	
	@Override
	protected Object[][] getContents() {
		return contents;
	}
	
	/**
	 * SUGGESTIONS_PATTERN picks its text by the count in {0}: 0 gives "no suggestions", 1 gives
	 * "one suggestion", and 4 falls into the 1< branch (above one) to give "4 suggestions". The
	 * ACCEPT_ patterns take {0}, and the simple and game forms also take {1}.
	 */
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
