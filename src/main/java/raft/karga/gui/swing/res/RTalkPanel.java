/*
 * Default texts for the talk panel: labels and explanations for three speaking modes plus two
 * button captions. They are exposed as a ListResourceBundle with locale-specific _en and _tr
 * subclasses.
 */
package raft.karga.gui.swing.res;

import java.util.ListResourceBundle;

public class RTalkPanel extends ListResourceBundle
{
	/**
	 * These key strings are camel case, unlike the other bundles. They only have to match between
	 * the constants and the tables.
	 */
	public static final String WHISPER_LABEL = "whisperLabel";
	public static final String NORMAL_LABEL = "normalLabel";
	public static final String SHOUT_LABEL = "shoutLabel";
	public static final String TALK_BUTTON = "talkButton";
	public static final String CANCEL_BUTTON = "cancelButton";
	/**
	 * Has one placeholder, {0}, which the caller fills when it formats the text.
	 */
	public static final String WHISPER_PATTERN= "whisperPattern";
	public static final String NORMAL_TEXT = "normalText";
	public static final String SHOUT_TEXT = "shoutText";

	protected Object[][] getContents()
	{
		return contents;
	}
	
	private static final Object[][] contents =
	{
		{ WHISPER_LABEL, "whisper" },
		{ NORMAL_LABEL, "normal" },
		{ SHOUT_LABEL, "shout" },
		{ TALK_BUTTON, "talk" },
		{ CANCEL_BUTTON, "close" },
		{ WHISPER_PATTERN, "only {0} will hear" },
		{ NORMAL_TEXT, "anyone close enough will hear" },
		{ SHOUT_TEXT, "everyone will hear" },
	};
}
