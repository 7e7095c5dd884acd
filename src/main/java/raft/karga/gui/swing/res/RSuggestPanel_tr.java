/*
 * Holds the Turkish suggestion-panel texts, selected for Turkish locales and keyed by the
 * constants inherited from the base bundle.
 */
package raft.karga.gui.swing.res;

public class RSuggestPanel_tr extends RSuggestPanel
{
	protected Object[][] getContents()
	{
		return contents;
	}
	
	/**
	 * Under MessageFormat a doubled apostrophe prints as one literal quote. A lone quote would
	 * start a quoted section and keep {1} from being filled. The papel request pattern here has no
	 * choice clause, so the count is printed as given.
	 */
	private static final Object[][] contents =
	{
		{ CANCEL_OTHER_SUGGESTION_FIRST, "önce diğer teklifini iptal etseydin" },	
		{ SUGGEST_SIMPLE_PATTERN, "<c=user>{0}</c>''e <c=warning>{1}</c> teklif et" },
		{ SUGGEST_GAME_PATTERN, "<c=user>{0}</c>''e <c=warning>{1}</c> oynama teklif et" },
		{ INVITE_TO_ROOM_PATTERN, "<c=user>{0}</c>''e özel odana gitmeyi teklif et" },
		{ SUGGEST_BUTTON, "teklif et" },
		{ CANCEL_BUTTON, "vazgeç" },
		{ START_BUTTON, "başla" },
		{ ACCEPT_BUTTON, "kabul et" },
		{ CLOSE_BUTTON, "kapat" },
		{ SUGGESTION_SENT, "<c=karga>karga:</c> teklifin gönderildi" },
		{ ONE_ACCEPTED_PATTERN, "<c=user>{0}</c> <c=on>kabul etti</c>" },
		{ ONE_REJECTED_PATTERN, "<c=user>{0}</c> <c=off>reddetti</c>" },
		{ ONE_EXITED_PATTERN, "<c=user>{0}</c> <c=off> çıktı</c>" },
		{ ONE_REQUESTED_PAPEL_PATTERN, "<c=user>{0}</c> " +
			"<c=warning>{1} papel istedi</c>" },
		{ NOT_ENOUGH_WEALTH_PATTERN, "yeterli papelin yok, " 
			+ "gereken: {0}, varolan: {1}" + "\n" +
			"www.papelshop.example adresinden biraz papel satın alabilirsin" },
	};
}
