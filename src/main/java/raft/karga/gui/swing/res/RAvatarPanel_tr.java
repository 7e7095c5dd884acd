/*
 * Turkish locale bundle for the avatar-panel strings, falling back to RAvatarPanel for missing
 * keys.
 */
package raft.karga.gui.swing.res;

public class RAvatarPanel_tr extends RAvatarPanel {
	
	@Override
	protected Object[][] getContents() {
		return contents;
	}
	
	/**
	 * The Turkish choices use 0< (above zero) and have no singular branch. PRICE_PATTERN gives
	 * "beleş" for 0 and "5 papel" for 5. WEALTH_PATTERN gives "3 papel" when {1} is 0 and "3 + 4
	 * papel" when {1} is 4. COST_PATTERN prints {0} with no choice at all.
	 */
	private static final Object[][] contents = {
		{APPLY_BUTTON,					"uygula" },
		{CANCEL_BUTTON,					"vazgeç" },
		{BUY_BUTTON, 						"olur, alayım" },
		{NONE_LABEL,						"yok" },
		{GUESTS_CANNOT_DRESS_UP_MESSAGE,	"konuk kullanıcılar giysi değiştiremez :/" },
		{PRICE_PATTERN,					"{0,choice,0#beleş|0<{0} papel}" },
		{EXPIRES_PATTERN,					"{0,choice,-2#|-1#daima|0#X|0<{0} gün}" },
		{NOT_ENOUGH_WEALTH_PATTERN,		"yeterli papelin yok, gereken: {0}, varolan: {1}\nwww.papelstore.example adresinden biraz papel satın alabilirsin" },
		{TOTAL_COST_PATTERN,				"{0,choice,0#beleş|0<{0} papel}" },
		{WEALTH_PATTERN,					"{1,choice,0#{0} papel|0<{0} + {1} papel}" },
		{CONFIRM_BUY_TITLE,				"alışverişi onayla" },
		{CONFIRM_BUY_LINE_1,				"aşağıdakiler zulanda yoklar" },
		{CONFIRM_BUY_LINE_2,				"ve satın alınacaklar" },
		{COST_PATTERN,					"toplam: {0} papel" },
		{SERVER_DISAGREE_TITLE,			"sunucu onaylamadı" },
		{ERROR_DIALOG_BUTTON,				"sağlık olsun" },
		{SERVER_DISAGREE_LINE_1,			"sunucu ne alınacağını onaylamadı" },
		{SERVER_DISAGREE_LINE_2,			"aşağıdakiler gerçekten satın alınanlar" },
	};

}
