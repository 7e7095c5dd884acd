/*
 * English variant of the events panel bundle: getContents returns its own static table, keyed by
 * the constants inherited from REventsPanel. The _en suffix lets ResourceBundle.getBundle choose
 * it for English locales with REventsPanel as its parent, so any key missing from this table is
 * looked up there instead, and only a key absent from both fails.
 */
package raft.karga.gui.swing.res;

/**
 * Extends REventsPanel to inherit the key constants and to become its child bundle; no constant is
 * redefined here, so both tables share the same key strings.
 */
public class REventsPanel_en extends REventsPanel{
    /**
     * Overriding is needed because the base table is private; without this method the inherited
     * getContents would hand back the base rows instead.
     */
    @Override
    protected Object[][] getContents() {
        // Hands back the same array on each call; ListResourceBundle reads it once into a map, the
        // first time a key is requested from this bundle.
        return contents;
    }

    /**
     * Each row repeats the base class text word for word, so a wording change made in only one of
     * the two tables shows up in only one of them. The patterns follow the same MessageFormat
     * rules as the base: you''re for an apostrophe where arguments are present, and choice on
     * counts, so INVENTORY_UPDATED_PATTERN with 1 gives "1 papel" and with 2 gives "2 papels",
     * while TALK_BLOCKED_PATTERN with 45 gives "45 seconds".
     */
    private static final Object[][] contents =
            {
                    {WELCOME_MESSAGE, "<c=title>welcome to karga</c>"},

                    {LOCATION_PATTERN, "<c=karga>karga:</c> you are at <c=warning>{0}, {1}</c> now"},
                    {OWN_PRIVATE_ROOM, "<c=karga>karga:</c> you are in <c=warning>your private room</c> now"},
                    {PRIVATE_ROOM_PATTERN, "<c=karga>karga:</c> you are in <c=warning>{0}''s private room</c> now"},

                    {ONE_ENTERED_PATTERN, "<c=user>{0}</c> <c=warning>entered</c>"},
                    {ONE_APPEARED_PATTERN, "<c=user>{0}</c> <c=on>appeared</c>"},
                    {ONE_EXITED_PATTERN, "<c=user>{0}</c> <c=off>exited</c>"},
                    {ONE_WENT_TO_PATTERN, "<c=user>{0}</c> went to <c=off>{1}</c>"},
                    {ONE_CAME_FROM_PATTERN, "<c=user>{0}</c> came from <c=warning>{1}</c>"},
                    {ONE_TELEPORTED_OUT_PATTERN, "<c=user>{0}</c> <c=off>teleported</c> to somewhere else"},
                    {ONE_TELEPORTED_IN_PATTERN, "<c=user>{0}</c> <c=warning>teleported</c> from somewhere else"},

                    {WHISPERS_TO_PATTERN, "<c=user>{0}</c> whispers {1}: <c=light-text>{2}</c>"},
                    {WHISPERS_TO_YOU_PATTERN, "<c=user>{0}</c> whispers you: <c=light-text>{1}</c>"},
                    {WHISPERS_ALONE_PATTERN, "<c=user>{0}</c> whispers alone: <c=light-text>{1}</c>"},
                    {SAYS_PATTERN, "<c=user>{0}</c> says: <c=light-text>{1}</c>"},
                    {SHOUTS_PATTERN, "<c=user>{0}</c> shouts: <c=light-text>{1}</c>"},
                    {TO_YOU, "you"},

                    {USER_VISIBLE, "<c=karga>karga:</c> you're now <c=on>visible</c>"},
                    {USER_INVISIBLE, "<c=karga>karga:</c> you're now <c=off>invisible</c>"},
                    {ADDED_TO_VISIBLE_PATTERN, "<c=karga>karga:</c> you''re now always visible to <c=on>{0}</c>"},
                    {ADDED_TO_INVISIBLE_PATTERN, "<c=karga>karga:</c> you''re now invisible to <c=off>{0}</c>"},
                    {REMOVED_FROM_VISIBLE_PATTERN, "<c=karga>karga:</c> you''re no more always visible to <c=off>{0}</c>"},
                    {REMOVED_FROM_INVISIBLE_PATTERN, "<c=karga>karga:</c> you''re now visible to <c=on>{0}</c>"},

                    {USER_STARTED_SIMPLE_PATTERN, "<c=karga>karga:</c> you started to <c=on>{0}</c>"},
                    {USER_STARTED_GAME_PATTERN, "<c=karga>karga:</c> you started to play <c=on>{0}</c>"},
                    {SOME_STARTED_SIMPLE_PATTERN, "<c=karga>karga:</c> <c=user>{0}</c> started to <c=on>{1}</c>"},
                    {SOME_STARTED_GAME_PATTERN, "<c=karga>karga:</c> <c=user>{0}</c> started to play <c=on>{1}</c>"},
                    {GAME_COMPLETED_PATTERN, "<c=karga>karga:</c> <c=user>{0}</c> won the game"},
                    {SUGGESTION_SIMPLE_PATTERN, "<c=user>{0}</c> suggested to <c=warning>{1}</c>"},
                    {SUGGESTION_GAME_PATTERN, "<c=user>{0}</c> suggested to play <c=warning>{1}</c>"},

                    {INVITE_PRIVATE_ROOM_PATTERN, "<c=user>{0}</c> suggested <c=warning>to go to private room</c>"},
                    {ONE_ACCEPTED_PATTERN, "<c=user>{0}</c> <c=on>accepted</c>"},
                    {ONE_REJECTED_PATTERN, "<c=user>{0}</c> <c=off>rejected</c>"},


                    {PAPEL_REQUESTED_PATTERN, "<c=user>{0}</c> <c=warning>requested {1,choice,0#{1} papels|1#1 papel|1<{1} papels}</c>"},
                    {PAPEL_REQUESTED_ACCEPTED_PATTERN, "<c=user>{0}</c> <c=on>accepted papel request</c>"},
                    {PAPEL_REQUESTED_REJECTED_PATTERN, "<c=user>{0}</c> <c=off>rejected papel request</c>"},
                    
                    {INVENTORY_UPDATED_PATTERN, "<c=karga>karga:</c> <c=warning>inventory updated:</c> <c=light-text>{0,choice,0#{0} papels|1#1 papel|1<{0} papels}</c>"},

                    {SETTINGS_LOADED, "<c=karga>karga:</c> <c=warning>settings loaded</c>"},
                    {SETTINGS_SAVED, "<c=karga>karga:</c> <c=warning>settings saved</c>"},

                    {SYSTEM_MESSAGE_PATTERN, "<c=karga>karga:</c> <c=warning>{0}</c>"},

                    {TALK_BLOCKED_PATTERN, "<c=karga>karga:</c> <c=off>your messages will be ignored for {0,choice,1#1 second|1<{0} seconds}</c>"},
                    {ACTION_BLOCKED_PATTERN, "<c=karga>karga:</c> <c=off>your {0} action will be ignored for {1,choice,1#1 second|1<{1} seconds}</c>"},

                    {USER_BECAME_FRIEND_PATTERN, "<c=karga>karga:</c> you and <c=on>{0}</c> are now friends"},
                    {USER_BECAME_UNFRIEND_PATTERN, "<c=karga>karga:</c> you and <c=off>{0}</c> are no more friends"},
                    {ONE_SUGGESTED_FRIENDSHIP_PATTERN, "<c=user>{0}</c> wants to be a <c=warning>friend</c> with you"},
                    {FRIEND_LOGGED_IN_PATTERN, "<c=user>{0}</c> <c=on>logged in</c>"},
                    {FRIEND_LOGGED_OUT_PATTERN, "<c=user>{0}</c> <c=off>logged out</c>"},
                    {FRIENDSHIP_SUGGESTION_SENT_PATTERN, "<c=karga>karga:</c> friendship request has been sent to <c=user>{0}</c>"}

            };

}
