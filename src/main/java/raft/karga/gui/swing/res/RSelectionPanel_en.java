package raft.karga.gui.swing.res;

/**
 * english version of {@link RSelectionPanel}
 */
public class RSelectionPanel_en extends RSelectionPanel {

	//@formatter:off

	@Override	protected Object[][] getContents() {	return contents; }

	/**
	 * Identical to the base entry; without it, fallback would still give this text.
	 */
	private static final Object[][] contents = {{SELF_PATTERN, "this is you, {0}"}};

	//@formatter:on
}
