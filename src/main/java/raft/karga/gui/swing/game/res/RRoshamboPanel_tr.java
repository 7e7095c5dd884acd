/*
 * Turkish bundle found for locale suffix tr, reusing the base class key constants with Turkish
 * text.
 */
package raft.karga.gui.swing.game.res;

public class RRoshamboPanel_tr extends RRoshamboPanel {

	@Override
	protected Object[][] getContents() {
		return contents;
	}

	/**
	 * Word order differs from English, e.g. "{0} bekleniyor", so placeholders carry the names
	 * wherever they fall.
	 */
	static private final Object[][] contents = {
		{TITLE,                     "taş kağıt makas"},
		{RESIGN_BUTTON,             "terket"},
		{HISTORY_LABEL,             "hamleler"},
		{MAKE_MOVE,                 "hamleni yap"},

		{WAITING_OPPONENT_PATTERN, "{0} bekleniyor"},

		{GAME_COMPLETED,            "oyun bitti"},
		{GAME_ENDED_PATTERN,        "{0} kazandı"},
		{ONE_RESIGNED_PATTERN,      "{0} terketti, {1} kazandı"},
		{ONE_EXITED_PATTERN,        "{0} çıktı, {1} kazandı"}
	};
}
