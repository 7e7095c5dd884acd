/*
 * Turkish variant. In locationPattern, {0}="x" and {1}="y" give "x, y'dasın", with the doubled
 * quote again yielding a single apostrophe.
 */
package raft.karga.gui.swing.res;

public class RLocationPanel_tr extends RLocationPanel
{
    protected Object[][] getContents()
    {
        return contents;
    }
    
    private static final Object[][] contents = {
        {"usernamePattern", "selam {0}"},
        {"locationPattern", "{0}, {1}''dasın"},
        {"INVISIBLE_LABEL", " görünmez"},
        {OWN_PRIVATE_ROOM, "kendi özel odandasın"},
        {PRIVATE_ROOM_PATTERN, "{0}''in özel odasındasın"}
    };
}
