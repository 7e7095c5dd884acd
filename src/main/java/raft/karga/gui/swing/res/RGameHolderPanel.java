/*
 * A single-entry default table that gives the close-button label under the key CLOSE_BUTTON, which
 * the locale subclasses reuse.
 */
package raft.karga.gui.swing.res;

import java.util.ListResourceBundle;

public class RGameHolderPanel extends ListResourceBundle
{
    public static final String CLOSE_BUTTON="CLOSE_BUTTON";

    protected Object[][] getContents()
    {
        return contents;
    }
    
    private static final Object[][] contents = {
        { CLOSE_BUTTON, "close"}
    };    
}
