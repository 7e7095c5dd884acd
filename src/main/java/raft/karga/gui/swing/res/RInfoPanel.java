/*
 * Default labels for a user-information view: gender, guest status, country, city, dates, about
 * text and wealth. It also holds WEALTH_PATTERN, a nested ChoiceFormat pattern for papel amounts.
 */
package raft.karga.gui.swing.res;

import java.util.ListResourceBundle;

public class RInfoPanel extends ListResourceBundle
{
    public static final String CLOSE_BUTTON="closeButton";
    public static final String BE_FRIEND_BUTTON="beFriendButton";
    public static final String MALE="male";
    public static final String FEMALE="female";
    public static final String GUEST="guest";
    public static final String COUNTRY="country";
    public static final String CITY="city";
    public static final String BIRTH_DATE="birthDate";
    public static final String MEMBER_SINCE="MEMBER_SINCE";
    public static final String ABOUT="about";
    public static final String INFORMATION_HIDDEN="INFORMATION_HIDDEN";
    public static final String ANCIENT_TIMES="ANCIENT_TIMES";
    public static final String WEALTH="WEALTH";
    public static final String WEALTH_PATTERN="WEALTH_PATTERN";
    
    protected Object[][] getContents()
    {
        return contents;
    }
    
    /**
     * WEALTH_PATTERN picks its branch by the second argument, then by the first. With {1}=0, the
     * inner choice yields "0 papels", "1 papel" or "5 papels". With {1}=1 and {0}=4 it gives "4 +
     * 1 papel", and with {1}=3 and {0}=2 it gives "2 + 3 papels". The single quotes keep the inner
     * | separators from splitting the outer choice.
     */
    private static final Object[][] contents = {
        {CLOSE_BUTTON, "close"},
        {BE_FRIEND_BUTTON, "be friend"},
        {MALE, "male"},
        {FEMALE, "female"},
        {GUEST, "guest user"},
        {COUNTRY, "country"},
        {CITY, "city"},
        {BIRTH_DATE, "birth date"},
        {MEMBER_SINCE, "member since"},
        {ABOUT, "about"},
        {INFORMATION_HIDDEN,"information hidden"},
        {ANCIENT_TIMES, "hyborian age"},
        {WEALTH, "wealth" },
        {WEALTH_PATTERN, "{1,choice,0#'{0,choice,0#{0} papels|1#1 papel|1<{0} papels}'|1#{0} + 1 papel|1<'{0,choice,0#{0}|1#1|1<{0}}' + {1} papels}"}
    };
}
