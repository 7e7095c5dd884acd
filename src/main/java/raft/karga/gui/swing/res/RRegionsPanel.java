/*
 * Default English texts for choosing a region, held as a ListResourceBundle: a greeting pattern
 * with a {0} placeholder and two button labels.
 */
package raft.karga.gui.swing.res;

import java.util.ListResourceBundle;

public class RRegionsPanel extends ListResourceBundle {

	/**
	 * <code>{0} -> user name</code>
	 */
	public static final String	TITLE_PATTERN	= "titleTemplate";
	public static final String	ENTER_BUTTON	= "enterButton";
	public static final String CANCEL_BUTTON = "cancelButton";

	//@formatter:off

	@Override	protected Object[][] getContents() {	return contents; }

	/**
	 * The _en and _tr subclasses supply their own arrays for the same three keys.
	 */
	private static final Object[][] contents = {
		{TITLE_PATTERN, "hello {0}, which region do you you wanna go ?"},
		{ENTER_BUTTON, "let me go"},
		{CANCEL_BUTTON, "cancel"}
	};

	//@formatter:on
}
