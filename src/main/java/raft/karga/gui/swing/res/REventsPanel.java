/*
 * Base resource bundle for the events panel: public constants name the lookup keys, and
 * getContents returns one static table that maps each key to an English pattern marked up with
 * <c=…> tags. ResourceBundle reads that table on first lookup, and subclasses such as
 * REventsPanel_en reuse the same constants with their own tables. Most values carry {0}, {1} or
 * {n,choice,…} slots in java.text.MessageFormat syntax, so callers must supply arguments in the
 * order each pattern numbers them.
 */
package raft.karga.gui.swing.res;

import java.util.ListResourceBundle;

/**
 * As a ListResourceBundle with no parent type of its own, this class sits at the root of the
 * lookup chain: when loaded through ResourceBundle.getBundle, a key that a locale table lacks ends
 * up here, and a key found nowhere throws MissingResourceException.
 */
public class REventsPanel extends ListResourceBundle {
    /**
     * Lookups use the string value, not the field name, so code should always go through these
     * constants; several values differ from their names, and this one is "welcomeMessage".
     */
    public static final String WELCOME_MESSAGE = "welcomeMessage";

    /**
     * Takes two arguments printed as "{0}, {1}", so (3, 7) gives "you are at 3, 7 now" inside a
     * warning span.
     */
    public static final String LOCATION_PATTERN = "LOCATION_PATTERN";
    public static final String OWN_PRIVATE_ROOM = "OWN_PRIVATE_ROOM";
    public static final String PRIVATE_ROOM_PATTERN = "PRIVATE_ROOM_PATTERN";
    /**
     * The value "USER_ENTERED_PATTERN" is the real key, not the field name; a table keyed by the
     * field name would never be found, and ONE_APPEARED_PATTERN below differs from its value the
     * same way.
     */
    public static final String ONE_ENTERED_PATTERN = "USER_ENTERED_PATTERN";
    public static final String ONE_APPEARED_PATTERN = "USER_APPEARED_PATTERN";
    public static final String ONE_EXITED_PATTERN = "ONE_EXITED_PATTERN";
    public static final String ONE_WENT_TO_PATTERN = "ONE_WENT_TO_PATTERN";
    public static final String ONE_CAME_FROM_PATTERN = "ONE_CAME_FROM_PATTERN";
    public static final String ONE_TELEPORTED_OUT_PATTERN = "ONE_TELEPORTED_OUT_PATTERN";
    public static final String ONE_TELEPORTED_IN_PATTERN = "ONE_TELEPORTED_IN_PATTERN";

    /**
     * The value is "WHISPERS_PATTERN"; the pattern takes three arguments, sender {0}, target {1}
     * and message {2}, whereas the two whisper forms after it take only sender and message.
     */
    public static final String WHISPERS_TO_PATTERN = "WHISPERS_PATTERN";
    public static final String WHISPERS_TO_YOU_PATTERN = "WHISPERS_TO_YOU_PATTERN";
    public static final String WHISPERS_ALONE_PATTERN = "WHISPERS_ALONE_PATTERN";
    public static final String SAYS_PATTERN = "SAYS_PATTERN";
    public static final String SHOUTS_PATTERN = "SHOUTS_PATTERN";
    public static final String TO_YOU = "TO_YOU";

    /**
     * The patterns after these two write you''re because MessageFormat turns a doubled apostrophe
     * into one and treats a single one as the start of quoted text.
     */
    public static final String USER_VISIBLE = "USER_VISIBLE";
    public static final String USER_INVISIBLE = "USER_INVISIBLE";
    public static final String ADDED_TO_VISIBLE_PATTERN = "ADDED_TO_VISIBLE_PATTERN";
    public static final String ADDED_TO_INVISIBLE_PATTERN = "ADDED_TO_INVISIBLE_PATTERN";
    public static final String REMOVED_FROM_VISIBLE_PATTERN = "REMOVED_FROM_VISIBLE_PATTERN";
    public static final String REMOVED_FROM_INVISIBLE_PATTERN = "REMOVED_FROM_INVISIBLE_PATTERN";

    /**
     * The SIMPLE and GAME variants differ only in the word play; the USER_ forms take the activity
     * as {0}, the SOME_ forms take the other user as {0} and the activity as {1}.
     */
    public static final String USER_STARTED_SIMPLE_PATTERN = "USER_STARTED_SIMPLE_PATTERN";
    public static final String USER_STARTED_GAME_PATTERN = "USER_STARTED_GAME_PATTERN";
    public static final String SOME_STARTED_SIMPLE_PATTERN = "SOME_STARTED_SIMPLE_PATTERN";
    public static final String SOME_STARTED_GAME_PATTERN = "SOME_STARTED_GAME_PATTERN";
    public static final String GAME_COMPLETED_PATTERN = "GAME_COMPLETED_PATTERN";
    public static final String SUGGESTION_SIMPLE_PATTERN = "SUGGESTION_SIMPLE_PATTERN";
    public static final String SUGGESTION_GAME_PATTERN = "SUGGESTION_GAME_PATTERN";
    
    public static final String INVITE_PRIVATE_ROOM_PATTERN = "INVITE_PRIVATE_ROOM_PATTERN";
    public static final String ONE_ACCEPTED_PATTERN = "ONE_ACCEPTED_PATTERN";
    public static final String ONE_REJECTED_PATTERN = "ONE_REJECTED_PATTERN";

    /**
     * The two follow-up keys drop the _PATTERN suffix in their values. The request pattern chooses
     * on {1}: 0 gives "0 papels", 1 gives "1 papel", 4 gives "4 papels", the inner {1} being
     * formatted again because the chosen branch contains a brace.
     */
    public static final String PAPEL_REQUESTED_PATTERN = "PAPEL_REQUESTED_PATTERN";
    public static final String PAPEL_REQUESTED_ACCEPTED_PATTERN = "PAPEL_REQUESTED_ACCEPTED";
    public static final String PAPEL_REQUESTED_REJECTED_PATTERN = "PAPEL_REQUESTED_REJECTED";

    /**
     * Same choice on {0}: any count above 1 takes the plural branch, and a negative count falls
     * below the first limit so it uses the 0 branch, giving "-2 papels" for -2.
     */
    public static final String INVENTORY_UPDATED_PATTERN = "INVENTORY_UPDATED_PATTERN";
    public static final String SETTINGS_SAVED = "SETTINGS_SAVED";
    public static final String SETTINGS_LOADED = "SETTINGS_LOADED";

    public static final String SYSTEM_MESSAGE_PATTERN = "SYSTEM_MESSAGE_PATTERN";

    /**
     * Both use a choice with limits 1# and 1<: 1 gives "1 second", 30 gives "30 seconds", and any
     * value under 1 falls back to the first branch. ACTION_BLOCKED takes the action name as {0}
     * and the seconds as {1}.
     */
    public static final String TALK_BLOCKED_PATTERN = "TALK_BLOCKED_PATTERN";
    public static final String ACTION_BLOCKED_PATTERN = "ACTION_BLOCKED_PATTERN";

    public static final String USER_BECAME_FRIEND_PATTERN = "USER_BECAME_FRIEND_PATTERN";
    public static final String USER_BECAME_UNFRIEND_PATTERN = "USER_BECAME_UNFRIEND_PATTERN";
    public static final String ONE_SUGGESTED_FRIENDSHIP_PATTERN = "ONE_SUGGESTED_FRIENDSHIP_PATTERN";
    public static final String FRIEND_LOGGED_IN_PATTERN = "FRIEND_LOGGED_IN_PATTERN";
    public static final String FRIEND_LOGGED_OUT_PATTERN = "FRIEND_LOGGED_OUT_PATTERN";
    public static final String FRIENDSHIP_SUGGESTION_SENT_PATTERN = "FRIENDSHIP_SUGGESTION_SENT_PATTERN";

    /**
     * Returns the shared static array itself; ListResourceBundle copies it into its lookup map on
     * first use, so later changes to the array do not reach an already loaded bundle.
     */
    @Override
    protected Object[][] getContents() {
        return contents;
    }

    /**
     * Every row is a {key, value} pair with a String key; a null in either place makes the bundle
     * throw NullPointerException when it loads, and if a key appeared twice the later row would
     * win. Row order does not matter to lookups.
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

            }
            ;

}
