/*
 * Holds one entry, a pattern whose {0} the caller fills in, as a ListResourceBundle that locale
 * subclasses replace.
 */
package raft.karga.gui.swing.res;

import java.util.ListResourceBundle;

/**
 * Selection panel resources
 */
public class RSelectionPanel extends ListResourceBundle {

	/**
	 * <code>{0} -> user name</code>
	 */
	public static final String SELF_PATTERN = "selfPattern";

	//@formatter:off

	@Override	protected Object[][] getContents() {	return contents; }

	private static final Object[][] contents = {
		{SELF_PATTERN, "this is you, {0}"}
	};
	//@formatter:on
}
