/*
 * Default strings for a close button, a back button and a page-load error message. The error
 * pattern prints two fixed lines, then {0} and {1} on separate lines.
 */
package raft.karga.gui.swing.res;

import java.util.ListResourceBundle;

public class RHelpPanel extends ListResourceBundle
{
    public static final String CLOSE_BUTTON="closeButton";
    public static final String BACK_BUTTON="BACK_BUTTON";
    public static final String COULDNT_LOAD_PAGE_PATTERN="COULDNT_LOAD_PAGE_PATTERN";
    
    protected Object[][] getContents()
    {
        return contents;
    }
    
    /**
     * These rows use literal keys that must match the constants' values; for example, CLOSE_BUTTON
     * is "closeButton", not "CLOSE_BUTTON".
     */
    private static final Object[][] contents = {
        {"closeButton", "close"},
        {"BACK_BUTTON", "back"},
        {"COULDNT_LOAD_PAGE_PATTERN", "error !\ncouldnt load page\n{0}\n{1}"}
    };
}
