/*
 * Turkish variant that overrides the close-button label through the inherited key.
 */
package raft.karga.gui.swing.res;

public class RGameHolderPanel_tr extends RGameHolderPanel
{
    protected Object[][] getContents()
    {
        return contents;
    }
    
    private static final Object[][] contents = {
        { CLOSE_BUTTON, "kapat"}
    };
}
