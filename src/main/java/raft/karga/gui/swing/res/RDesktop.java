/*
 * Default strings for the main window: the title, version line, exit and logout actions, generic
 * error and message dialogs, and notices shown when talk is blocked. It is a ListResourceBundle
 * keyed by the constants below, and RDesktop_en builds its table from the same constants.
 */
package raft.karga.gui.swing.res;

import java.util.ListResourceBundle;

public class RDesktop extends ListResourceBundle {
	
	public static final String TITLE							= "title";
	
	public static final String VERSION_PATTERN					= "VERSION_PATTERN";
	
	public static final String EXIT_ACTION						= "exitAction";
	
	public static final String LOGOUT_ACTION					= "LOGOUT_ACTION";

	public static final String ERROR_DIALOG_TITLE				= "errorDialogTitle";
	
	public static final String ERROR_DIALOG_BUTTON				= "errorDialogButton";
	
	public static final String MESSAGE_DIALOG_TITLE			= "MESSAGE_DIALOG_TITLE";
	
	public static final String MESSAGE_DIALOG_BUTTON			= "MESSAGE_DIALOG_BUTTON";
	
	public static final String DEFAULT_ERROR_MESSAGE			= "defaultErrorMessage";
	
	/**
	 * The key string is finishSuggestFirst, not the constant's name.
	 */
	public static final String COMPLETE_SUGGEST_FIRST			= "finishSuggestFirst";
	
	public static final String USER_PLAYING_GAME				= "USER_PLAYING_GAME";
	
	public static final String TALK_BLOCKED_PATTERN			= "TALK_BLOCKED_PATTERN";
	
	public static final String TALK_BLOCKED_DIALOG_PATTERN			= "TALK_BLOCKED_DIALOG_PATTERN";
	
	@Override
	protected Object[][] getContents() {
		return contents;
	}
	
	/**
	 * The TALK_BLOCKED patterns choose their wording by the seconds in {0}: 1 gives "1 second" and
	 * 30 gives "30 seconds". The dialog version doubles the apostrophe, which MessageFormat turns
	 * into a single one, and uses \n to break the text into lines.
	 */
	private static final Object[][] contents = {
		{TITLE,							"karga - the other world" },
		{VERSION_PATTERN,					"version {0}" },
		{EXIT_ACTION,						"exit" },
		{LOGOUT_ACTION,					"logout" },
		{ERROR_DIALOG_TITLE,				"error" },
		{ERROR_DIALOG_BUTTON,				"nobody is perfect" },
		{MESSAGE_DIALOG_TITLE,			"karga" },
		{MESSAGE_DIALOG_BUTTON,			"ok" },
		{DEFAULT_ERROR_MESSAGE,			"oops ! something is wrong.." },
		{COMPLETE_SUGGEST_FIRST,			"complete your suggestion first !" },
		{USER_PLAYING_GAME,				"you're playing a game" },
		{TALK_BLOCKED_PATTERN,			"your messages will be ignored for {0,choice,1#1 second|1<{0} seconds}" },
		{TALK_BLOCKED_DIALOG_PATTERN,		"you''re not allowed to speak so fast.\nit overloads the server\nyour messages will be ignored for {0,choice,1#1 second|1<{0} seconds}" },
	};

}
