/*
 * English variant holding the same close-button label as the base table.
 */
package raft.karga.gui.swing.res;

public class RGameHolderPanel_en extends RGameHolderPanel
{
    protected Object[][] getContents()
    {
        return contents;
    }
    
    private static final Object[][] contents = {
        { CLOSE_BUTTON, "close"}
    };
}
