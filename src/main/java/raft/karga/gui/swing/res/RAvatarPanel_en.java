/*
 * English locale bundle for the avatar-panel strings, selected by ResourceBundle.getBundle for
 * English, with RAvatarPanel as parent for any key not listed. The table currently repeats the
 * parent's entries one for one.
 */
package raft.karga.gui.swing.res;

public class RAvatarPanel_en extends RAvatarPanel {
	
	/**
	 * Needed because the parent's contents array is private; without this override, the parent's
	 * table would be returned.
	 */
	@Override
	protected Object[][] getContents() {
		return contents;
	}
	
	/**
	 * A change to a pattern here affects only the English locale, since the parent table is
	 * consulted only for keys this one lacks.
	 */
	private static final Object[][] contents = {
		{APPLY_BUTTON,					"apply" },
		{CANCEL_BUTTON,					"cancel" },
		{BUY_BUTTON, 						"ok, buy" },
		{NONE_LABEL,						"none" },
		{GUESTS_CANNOT_DRESS_UP_MESSAGE,	"guest users cannot change dressing :/" },
		{PRICE_PATTERN,					"{0,choice,0#free|1#1 papel|1<{0} papels}" },
		{EXPIRES_PATTERN,					"{0,choice,-2#|-1#forever|0#X|1#1 day|1<{0} days}" },
		{NOT_ENOUGH_WEALTH_PATTERN,		"you dont have enough papels, required: {0}, current: {1}\nyou may buy some papels from www.papelstore.example" },
		{TOTAL_COST_PATTERN,				"{0,choice,0#free|1#1 papel|1<{0} papels}" },
		{WEALTH_PATTERN,					"{1,choice,0#'{0,choice,0#{0} papels|1#1 papel|1<{0} papels}'|1#{0} + 1 papel|1<'{0,choice,0#{0}|1#1|1<{0}}' + {1} papels}" },
		{CONFIRM_BUY_TITLE,				"confirm trade" },
		{CONFIRM_BUY_LINE_1,				"following items are not in your" },
		{CONFIRM_BUY_LINE_2,				"inventory and will be bought" },
		{COST_PATTERN,					"total: {0,choice,0#{0} papels|1#1 papel|1<{0} papels}" },
		{SERVER_DISAGREE_TITLE,			"server disagree" },
		{ERROR_DIALOG_BUTTON,				"nobody is perfect" },
		{SERVER_DISAGREE_LINE_1,			"server disagreed what to buy" },
		{SERVER_DISAGREE_LINE_2,			"following items are actually bought" },
	};

}
