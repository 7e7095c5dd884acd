/*
 * Default texts for a greeting, a position line, an invisibility label and two private-room
 * messages. Each value is either a MessageFormat pattern or plain text.
 */
package raft.karga.gui.swing.res;

import java.util.ListResourceBundle;

public class RLocationPanel extends ListResourceBundle
{
    public static final String USER_PATTERN="usernamePattern";
    public static final String LOCATION_PATTERN="locationPattern";
    public static final String INVISIBLE_LABEL="INVISIBLE_LABEL";
    
    public static final String OWN_PRIVATE_ROOM="OWN_PRIVATE_ROOM";
    public static final String PRIVATE_ROOM_PATTERN="PRIVATE_ROOM_PATTERN";
    
    protected Object[][] getContents()
    {
        return contents;
    }
    
    /**
     * The doubled quote in PRIVATE_ROOM_PATTERN prints one apostrophe: {0}="host" yields "you are
     * in host's private room". The leading space in INVISIBLE_LABEL is part of the value.
     */
    private static final Object[][] contents = {
        {"usernamePattern", "hello {0}"},
        {"locationPattern", "you are at {0}, {1}"},
        {"INVISIBLE_LABEL", " invisible"},
        
        {OWN_PRIVATE_ROOM, "you are in your private room"},
        {PRIVATE_ROOM_PATTERN, "you are in {0}''s private room"}
    };
}
