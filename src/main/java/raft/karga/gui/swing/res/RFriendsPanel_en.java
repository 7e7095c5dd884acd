/*
 * English variant of the same six entries. Its rows repeat the base text, so lookups resolve here
 * without falling back to the base table.
 */
package raft.karga.gui.swing.res;

public class RFriendsPanel_en extends RFriendsPanel
{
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
