/*
 * Turkish translation of the accept-panel strings, chosen by ResourceBundle.getBundle for a
 * Turkish locale, with RAcceptPanel as the fallback for missing keys.
 */
package raft.karga.gui.swing.res;

public class RAcceptPanel_tr extends RAcceptPanel {
	
	@Override
	protected Object[][] getContents() {
		return contents;
	}
	
	/**
	 * The suggestion patterns move {2} ahead of the verb but keep the same placeholder numbers, so
	 * callers pass arguments in one order for every locale. The c tags stay paired around the same
	 * placeholders as in the parent.
	 */
	private static final Object[][] contents = {
		{ACCEPT_BUTTON,					"kabul et" },
		{REJECT_BUTTON,					"reddet" },
		{REQUEST_PAPELS_BUTTON,			"papel iste" },
		{CANCEL_BUTTON,					"vazgeç" },
		{CLOSE_BUTTON,					"kapat" },
		{SUGGEST_SIMPLE_PATTERN,			"<c=user>{0}</c> <c=user>{1}</c> <c=warning>{2}</c> teklif ediyor" },
		{SUGGEST_GAME_PATTERN,				"<c=user>{0}</c> <c=user>{1}</c> <c=warning>{2}</c> oynama teklif ediyor" },
		{INVITE_TO_ROOM_PATTERN,			"<c=user>{0}</c> <c=user>{1}</c> <c=warning>özel odasına gitmeyi</c> teklif ediyor" },
		{AND,							"ve" },
		{TO_YOU,							"sana" },
		{ONE_ACCEPTED_PATTERN,			"<c=user>{0}</c> <c=on>kabul etti</c>" },
		{ONE_REJECTED_PATTERN,			"<c=user>{0}</c> <c=off>reddetti</c>" },
		{ONE_LEAVED_PATTERN,				"<c=user>{0}</c> <c=off>çıktı</c>" },
		{CANCELED,						"<c=off>iptal oldu</c>" },
		{REQUEST_PAPELS_TITLE,			"paragöz seni" },
		{REQUEST_PAPELS_LABEL,			"kaç papel istiyosun bakiyim ?" },
		{INVALID_NUMBER,					"geçerli bir sayı gir lütfen !" },
		{ONE_ACCEPTED_PAPEL_REQUEST_PATTERN, "<c=user>{0}</c> <c=on>papel vermeyi kabul etti</c>" },
		{ONE_REJECTED_PAPEL_REQUEST_PATTERN, " <c=user>{0}</c> <c=off>papel vermeyi reddetti</c>" },
	};

}
