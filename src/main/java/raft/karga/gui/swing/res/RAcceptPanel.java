/*
 * Supplies the default display strings for accepting or rejecting suggestions, invitations and
 * papel requests, as a ListResourceBundle keyed by the public constants below. ResourceBundle
 * lookup reads the key/value pairs that getContents returns. The _en and _tr subclasses build
 * their tables from the same constants, so every locale uses the same keys. Several values are
 * MessageFormat patterns, and callers fill their numbered placeholders in the same order in every
 * locale.
 */
package raft.karga.gui.swing.res;

import java.util.ListResourceBundle;

public class RAcceptPanel extends ListResourceBundle {
	
	public static final String ACCEPT_BUTTON					= "ACCEPT_BUTTON";
	
	public static final String REJECT_BUTTON					= "REJECT_BUTTON";
	
	public static final String REQUEST_PAPELS_BUTTON			= "REQUEST_PAPELS_BUTTON";
	
	public static final String CANCEL_BUTTON					= "CANCEL_BUTTON";
	
	public static final String CLOSE_BUTTON					= "CLOSE_BUTTON";
	
	public static final String SUGGEST_SIMPLE_PATTERN 			= "SUGGEST_SIMPLE_PATTERN";
	
	public static final String SUGGEST_GAME_PATTERN			= "SUGGEST_GAME_PATTERN";

	public static final String INVITE_TO_ROOM_PATTERN			= "INVITE_TO_ROOM_PATTERN";
	
	public static final String AND							= "AND";
	
	public static final String TO_YOU							= "TO_YOU";
	
	/**
	 * The key string is ONE_ACCEPTED, without the _PATTERN suffix the constant name carries;
	 * lookups go by the value, so changing it renames the key in every bundle that uses this
	 * constant.
	 */
	public static final String ONE_ACCEPTED_PATTERN			= "ONE_ACCEPTED";
	
	public static final String ONE_REJECTED_PATTERN			= "ONE_REJECTED";
	
	public static final String ONE_LEAVED_PATTERN				= "ONE_LEAVED";
	
	public static final String CANCELED						= "CANCELED";
	
	public static final String REQUEST_PAPELS_TITLE			= "REQUEST_PAPELS_TITLE";
	
	public static final String REQUEST_PAPELS_LABEL			= "REQUEST_PAPELS_LABEL";
	
	public static final String INVALID_NUMBER	 				= "INVALID_NUMBER";
	
	public static final String ONE_ACCEPTED_PAPEL_REQUEST_PATTERN	= "ONE_ACCEPTED_PAPEL_REQUEST";
	
	public static final String ONE_REJECTED_PAPEL_REQUEST_PATTERN	= "ONE_REJECTED_PAPEL_REQUEST";
	
	/**
	 * ListResourceBundle reads this table once, on first lookup, and keeps it as a map; a null key
	 * or value in it makes that load throw NullPointerException.
	 */
	@Override
	protected Object[][] getContents() {
		return contents;
	}
	
	/**
	 * The SUGGEST and INVITE patterns take {0}, {1} and {2} as positional arguments, and ONE_
	 * patterns take only {0}. MessageFormat passes the c tags around the placeholders through
	 * unchanged. The array is built when the class loads, before any call to getContents can
	 * return it.
	 */
	private static final Object[][] contents = {
		{ACCEPT_BUTTON,					"accept" },
		{REJECT_BUTTON,					"reject" },
		{REQUEST_PAPELS_BUTTON,			"request papels" },
		{CANCEL_BUTTON,					"cancel" },
		{CLOSE_BUTTON,					"close" },
		{SUGGEST_SIMPLE_PATTERN,			"<c=user>{0}</c> suggests <c=user>{1}</c> to <c=warning>{2}</c>" },
		{SUGGEST_GAME_PATTERN,				"<c=user>{0}</c> suggests <c=user>{1}</c> to play <c=warning>{2}</c>" },
		{INVITE_TO_ROOM_PATTERN,			"<c=user>{0}</c> suggests <c=user>{1}</c> to <c=warning>go to private room</c>" },
		{AND,							"and" },
		{TO_YOU,							"you" },
		{ONE_ACCEPTED_PATTERN,			"<c=user>{0}</c> <c=on>accepted</c>" },
		{ONE_REJECTED_PATTERN,			"<c=user>{0}</c> <c=off>rejected</c>" },
		{ONE_LEAVED_PATTERN,				"<c=user>{0}</c> <c=off>went out</c>" },
		{CANCELED,						"<c=off>canceled</c>" },
		{REQUEST_PAPELS_TITLE,			"hey greedy" },
		{REQUEST_PAPELS_LABEL,			"how much papels do you want ?" },
		{INVALID_NUMBER,					"enter a positive number please !" },
		{ONE_ACCEPTED_PAPEL_REQUEST_PATTERN, "<c=user>{0}</c> <c=on>accepted papel request</c>" },
		{ONE_REJECTED_PAPEL_REQUEST_PATTERN, "<c=user>{0}</c> <c=off>rejected papel request</c>" },
	};

}
