/*
 * Turkish variant whose error pattern keeps the same newline layout and the {0}, {1} order as the
 * base text.
 */
package raft.karga.gui.swing.res;

public class RHelpPanel_tr extends RHelpPanel
{
    protected Object[][] getContents()
    {
        return contents;
    }
    
    private static final Object[][] contents = {
        { CLOSE_BUTTON, "kapat"},
        {BACK_BUTTON, "geri"},
        {COULDNT_LOAD_PAGE_PATTERN, "hata !\nsayfa yÜklenemedi\n{0}\n{1}"}
    };
}
