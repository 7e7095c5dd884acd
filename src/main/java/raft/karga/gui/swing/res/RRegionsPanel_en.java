/*
 * English copy of the three RRegionsPanel texts, found by getBundle through the _en suffix and
 * returned by its own getContents.
 */
package raft.karga.gui.swing.res;

/**
 * English version of {@link RRegionsPanel}
 */
public class RRegionsPanel_en extends RRegionsPanel {

	//@formatter:off

	@Override	protected Object[][] getContents() {	return contents; }

	private static final Object[][] contents = {
		{TITLE_PATTERN, "hello {0}, which region do you you wanna go ?"},
		{ENTER_BUTTON, "let me go"},
		{CANCEL_BUTTON, "cancel"}
	};

	//@formatter:on

}
