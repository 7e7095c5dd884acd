/*
 * Turkish locale bundle for the action-panel strings, with RActionPanel as the fallback for keys
 * it lacks.
 */
package raft.karga.gui.swing.res;

public class RActionPanel_tr extends RActionPanel {
	
	@Override
	protected Object[][] getContents() {
		return contents;
	}
	
	/**
	 * The mnemonics follow the Turkish labels, so their letters differ from the parent's.
	 * SUGGESTIONS_PATTERN has no singular branch: 0 gives "teklif yok" and 3 gives "3 teklif".
	 */
	private static final Object[][] contents = {
		{TALK_BUTTON,						"konuş" },
		{TALK_MNEMONIC,					"k" },
		{AVATAR_BUTTON,					"avatar" },
		{AVATAR_MNEMONIC,					"a" },
		{VISIBILITY_BUTTON_ON,				"görünmez ol" },
		{VISIBILITY_BUTTON_OFF,				"görünür ol" },
		{VISIBILITY_MNEMONIC,				"g" },
		{HELP_BUTTON,						"yardım" },
		{HELP_MNEMONIC,					"y" },
		{REJECT_ALL_ITEM,					"hepsini reddet" },
		{CANCEL_ITEM,						"yok bişi" },
		{DONT_WANT_SUGGESTION_ITEM,			"teklif istemiyorum" },
		{SUGGESTIONS_PATTERN,				"{0,choice,0#teklif yok|0<{0} teklif}" },
		{ACCEPT_SIMPLE_SUGGESTION_PATTERN, 	"{0} {1} teklif ediyor" },
		{ACCEPT_GAME_SUGGESTION_PATTERN, 		"{0} {1} oynama teklif ediyor" },
		{ACCEPT_GOTO_PRIVATE_ROOM_SUGGESTION_PATTERN, "{0} özel odasına gitmeyi teklif ediyor" },
	};

}
