/*
 * English variant keyed through the inherited constants. Its error pattern keeps the newline
 * breaks and both argument slots.
 */
package raft.karga.gui.swing.res;

public class RHelpPanel_en extends RHelpPanel
{
    protected Object[][] getContents()
    {
        return contents;
    }
    
    private static final Object[][] contents = {
        {CLOSE_BUTTON, "close"},
        {BACK_BUTTON, "back"},
        {COULDNT_LOAD_PAGE_PATTERN, "error !\ncouldnt load page\n{0}\n{1}"}
    };
}
