/*
 * English locale bundle for the main-window strings, chosen by ResourceBundle.getBundle for
 * English, with RDesktop as the fallback for missing keys; its entries currently match the
 * parent's.
 */
package raft.karga.gui.swing.res;

public class RDesktop_en extends RDesktop {
	
	/**
	 * Overridden because the parent's contents array is private, and the parent's table would
	 * otherwise be what this bundle returns.
	 */
	@Override
	protected Object[][] getContents() {
		return contents;
	}
	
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
