/*
 * English table for the RMouse keys. It subclasses RMouse to reach the key constants and returns
 * its own array from getContents, carrying the same texts as the base. ResourceBundle.getBundle
 * loads it for an English locale through the _en suffix and falls back to RMouse for any key
 * missing here.
 */
package raft.karga.gui.swing.res;

public class RMouse_en extends RMouse {
  /**
   * Overriding means the base array is not merged in through inheritance; fallback comes only from
   * the bundle parent chain that getBundle sets up.
   */
  @Override
  protected Object[][] getContents() {
    // Returns the static array itself; ListResourceBundle reads it once into its lookup map.
    return contents;
  }

  //@formatter:off
  	
  private static final Object[][] contents = {

      {CANCEL_ITEM, "nothing"},
      {VIEW_ITEM, "view"},
      {NEXT_VIEW_ITEM, "next view"},
      {FIRST_PERSON_ITEM, "first person"},
      {THIRD_PERSON_BACK_ITEM, "third person back"},
      {THIRD_PERSON_FRONT_ITEM, "third person front"},
      {CUSTOM_VIEW_ITEM, "custom"},
      {CUSTOM_VIEW_DESCRIPTION, "use shift and arrow keys to move camera"},
      {UNSELECT_ALL_ITEM, "un-select all"},

      {USER_INFO_ITEM_PATTERN, "show {0}''s info"},
      {USER_INFO_FRIEND_ITEM_PATTERN, "show {0}''s info (friend)"},
      {DONT_SEE_USER_PATTERN, "don''t see {0}"},
      {BE_VISIBLE_TO_USER_PATTERN, "be visible to {0}"},

      {TOO_FAR_TO_SELECT, "too far away to select"},
      {TOO_FAR_TO_SUGGEST, "too far away to suggest that"},
      {SUGGEST_ITEM, "suggest"},
      {ACT_ITEM, "act"},
      {INVISIBLE_TO_USER_PATTERN, "you are invisible to {0} !"},
      {DOESNT_WANT_SUGGESTION_PATTERN, "{0} doesn''t want suggestions"},      
      {NOT_ALLOWED_FOR_SEX, "really want that !? it's really strange !"},
      {USER_IS_BUSY_PATTERN, "{0} is busy !"},
      {USER_PLAYING_GAME, "you're already playing a game"},
      {SUGGEST_SIMPLE_PATTERN, "to {0}"},
      {SUGGEST_GAME_PATTERN, "to play {0}"},
      {INVITE_TO_ROOM_ITEM, "goto your private room"},
      {ACCEPT_FRIENDSHIP_REQUEST, "accept friendship request"},
      
      {SUGGEST_TO_BE_FRIEND, "to be friend"},
      {SUGGEST_TO_BE_FRIEND_PENDING, "to be friend (pending)"},
      {OPTIONS_ITEM, "options"},
      {FRIENDS_ITEM, "friends"}
      
      

  };
}
