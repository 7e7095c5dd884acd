/*
 * English variant repeating the base labels. Its WEALTH_PATTERN is the same nested choice, so
 * {0}=1 with {1}=0 formats as "1 papel", while {1}=2 gives "1 + 2 papels".
 */
package raft.karga.gui.swing.res;

public class RInfoPanel_en extends RInfoPanel
{
    protected Object[][] getContents()
    {
        return contents;
    }
    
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
