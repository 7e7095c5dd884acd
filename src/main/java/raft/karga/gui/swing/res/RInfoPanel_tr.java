/*
 * Turkish variant whose WEALTH_PATTERN has no plural forms. With {0}=7, {1}=0 gives "7 papel" and
 * {1}=2 gives "7 + 2 papel". A negative {1} falls below the first limit and uses the first branch.
 */
package raft.karga.gui.swing.res;

public class RInfoPanel_tr extends RInfoPanel
{
    protected Object[][] getContents()
    {
        return contents;
    }
    
    private static final Object[][] contents = {
        {CLOSE_BUTTON, "kapat"},
        {BE_FRIEND_BUTTON, "arkadaş ol"},
        {MALE, "erkek"},
        {FEMALE, "hatun"},
        {GUEST, "konuk kullanıcı"},
        {COUNTRY, "ülke"},
        {CITY, "şehir"},
        {BIRTH_DATE, "doğum tarihi"},
        {MEMBER_SINCE, "üyelik tarihi"},
        {ABOUT, "hakkında"},
        {INFORMATION_HIDDEN,"bilgilerini göstermek istemiyor"},
        {ANCIENT_TIMES, "fi tarihi"},
        {WEALTH, "zula" },
        {WEALTH_PATTERN, "{1,choice,0#{0} papel|0<{0} + {1} papel}"}
    };
}
