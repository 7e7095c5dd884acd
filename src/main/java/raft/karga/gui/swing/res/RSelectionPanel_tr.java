/*
 * Turkish text for the single RSelectionPanel key.
 */
package raft.karga.gui.swing.res;

/**
 * Turkish version of {@link RSelectionPanel}
 */
public class RSelectionPanel_tr extends RSelectionPanel {
	/**
	 * Hides the inherited SELF_PATTERN with the same string, so lookups by either constant match.
	 * The two values must stay equal.
	 */
	public static final String	SELF_PATTERN	= "selfPattern";

	//@formatter:off

	@Override	protected Object[][] getContents() {	return contents; }

	private static final Object[][] contents = {{SELF_PATTERN, "bu sensin, {0}"}};

	//@formatter:on
}
