/*
 * English variant matching the base rows. Its keys are written as literals that must stay equal to
 * the inherited constants' values, such as "usernamePattern" for USER_PATTERN.
 */
package raft.karga.gui.swing.res;

public class RLocationPanel_en extends RLocationPanel
{
    protected Object[][] getContents()
    {
        return contents;
    }
    
    private static final Object[][] contents = {
        {"usernamePattern", "hello {0}"},
        {"locationPattern", "you are at {0}, {1}"},
        {"INVISIBLE_LABEL", " invisible"},
        
        {OWN_PRIVATE_ROOM, "you are in your private room"},
        {PRIVATE_ROOM_PATTERN, "you are in {0}''s private room"}
    };
}
