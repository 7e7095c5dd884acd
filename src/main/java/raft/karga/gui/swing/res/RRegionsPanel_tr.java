/*
 * Turkish texts for the three RRegionsPanel keys. getBundle loads this class for a Turkish locale,
 * and the greeting keeps {0} for the caller's value.
 */
package raft.karga.gui.swing.res;

/**
 * Turkish version of {@link RRegionsPanel}
 */
public class RRegionsPanel_tr extends RRegionsPanel {

	//@formatter:off

	@Override	protected Object[][] getContents() {	return contents; }

	private static final Object[][] contents = {
		{TITLE_PATTERN, "selam {0}, hangi bölgeye gitmek istersin ?"},
		{ENTER_BUTTON, "gidelim bakalım"},
		{CANCEL_BUTTON, "vazgeçtim"}
	};

	//@formatter:on

}
