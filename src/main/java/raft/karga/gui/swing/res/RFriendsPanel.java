/*
 * Holds default labels for close, accept, reject and delete buttons and two list titles. They are
 * keyed by public constants that callers and the locale subclasses share.
 */
package raft.karga.gui.swing.res;

import java.util.ListResourceBundle;

public class RFriendsPanel extends ListResourceBundle
{
    /**
     * Each constant's value equals its name, so callers and subclasses use the same key string.
     */
    public static final String CLOSE_BUTTON="CLOSE_BUTTON";
    public static final String ACCEPT_BUTTON="ACCEPT_BUTTON";
    public static final String REJECT_BUTTON="REJECT_BUTTON";
    public static final String DELETE_BUTTON="DELETE_BUTTON";
    public static final String FRIENDS_LIST_TITLE="FRIENDS_LIST_TITLE";
    public static final String PENDING_LIST_TITLE="PENDING_LIST_TITLE";
    
    protected Object[][] getContents()
    {
        return contents;
    }
    
    private static final Object[][] contents = {
        {CLOSE_BUTTON, "close"},
        {ACCEPT_BUTTON, "accept"},
        {REJECT_BUTTON, "reject"},
        {DELETE_BUTTON, "delete"},
        {FRIENDS_LIST_TITLE, "friends"},
        {PENDING_LIST_TITLE, "pending requests"}
    };
}
