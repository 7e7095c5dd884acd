/*
 * Default strings for the avatar dressing panel: button labels, the lines of the
 * purchase-confirmation and server-mismatch dialogs, and MessageFormat patterns for prices,
 * expiry, costs and wealth. It is a ListResourceBundle keyed by the constants below, which the _en
 * and _tr subclasses reuse.
 */
package raft.karga.gui.swing.res;

import java.util.ListResourceBundle;

public class RAvatarPanel extends ListResourceBundle {
	
	public static final String APPLY_BUTTON 					= "applyButton";
	
	public static final String CANCEL_BUTTON 					= "cancelButton";
	
	public static final String BUY_BUTTON						= "BUY_BUTTON";
		
	public static final String NONE_LABEL	 					= "noneLabel";
	
	public static final String GUESTS_CANNOT_DRESS_UP_MESSAGE 	= "GUESTS_CANNOT_DRESS_UP_MESSAGE";
	
	public static final String PRICE_PATTERN 					= "PRICE_PATTERN";
	
	/**
	 * The wording depends on {0}: -2 yields empty text, -1 "forever", 0 "X", 1 "1 day" and 7 "7
	 * days"; any number below -2 also takes the first, empty branch.
	 */
	public static final String EXPIRES_PATTERN 				= "EXPIRES_PATTERN";	
	
	/**
	 * {0} is the required amount and {1} the current one; the \n splits the message into two
	 * lines.
	 */
	public static final String NOT_ENOUGH_WEALTH_PATTERN		= "NOT_ENOUGH_WEALTH_PATTERN";
	
	public static final String TOTAL_COST_PATTERN				= "TOTAL_COST_PATTERN";
	
	public static final String WEALTH_PATTERN					= "WEALTH_PATTERN";
	
	public static final String CONFIRM_BUY_TITLE				= "CONFIRM_BUY_TITLE";
		
	public static final String CONFIRM_BUY_LINE_1				= "CONFIRM_BUY_LINE_1";

	public static final String CONFIRM_BUY_LINE_2				= "CONFIRM_BUY_LINE_2";
	
	public static final String COST_PATTERN					= "COST_PATTERN";
	
	public static final String SERVER_DISAGREE_TITLE			= "SERVER_DISAGREE_TITLE";
	
	public static final String ERROR_DIALOG_BUTTON				= "ERROR_DIALOG_BUTTON";
	
	public static final String SERVER_DISAGREE_LINE_1			= "SERVER_DISAGREE_LINE_1";
	
	public static final String SERVER_DISAGREE_LINE_2			= "SERVER_DISAGREE_LINE_2";
	
	@Override
	protected Object[][] getContents() {
		return contents;
	}
	
	/**
	 * In WEALTH_PATTERN the quotes keep the inner choice's | and # from being read as branches of
	 * the outer choice. MessageFormat then formats a chosen branch that contains braces again,
	 * with the same arguments. Traces: {1}=0 and {0}=3 give "3 papels"; {1}=1 and {0}=5 give "5 +
	 * 1 papel"; {1}=4 and {0}=1 give "1 + 4 papels". For 0, COST_PATTERN prints "0 papels" where
	 * TOTAL_COST_PATTERN prints "free".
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
