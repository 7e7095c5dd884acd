/*
 * Turkish variant that reuses the inherited key constants, so each row overrides the matching base
 * entry. getContents returns this class's own array instead of the parent's.
 */
package raft.karga.gui.swing.res;

public class RFriendsPanel_tr extends RFriendsPanel
{
    protected Object[][] getContents()
    {
        return contents;
    }
    
    private static final Object[][] contents = {
        {CLOSE_BUTTON, "kapat"},
        {ACCEPT_BUTTON, "kabul et"},
        {REJECT_BUTTON, "reddet"},
        {DELETE_BUTTON, "sil"},
        {FRIENDS_LIST_TITLE, "arkadaşlarım"},
        {PENDING_LIST_TITLE, "arkadaşlık teklifleri"}
    };
}
