/*
 * Default English texts for view choices, selection, suggestions, visibility and friendship, held
 * as a ListResourceBundle of key/value rows. The public constants are the lookup keys, and
 * getContents hands the rows to ListResourceBundle, which loads them on the first lookup. The
 * locale subclasses RMouse_en and RMouse_tr reuse these constants and return their own arrays.
 * ResourceBundle.getBundle falls back to this base table for any key a locale array leaves out.
 */
package raft.karga.gui.swing.res;

import java.util.ListResourceBundle;

/**
 * Callers read texts through getString or getObject with one of the key constants below. A key
 * found in no bundle of the chain ends in MissingResourceException.
 */
public class RMouse extends ListResourceBundle {

  //@formatter:off
	
	public static final String	CANCEL_ITEM		= "cancelItem";
	/**
	 * Key strings mix camelCase and upper case. Lookup matches the string value, not the constant
	 * name, so a value must stay the same wherever it is used.
	 */
	public static final String	VIEW_ITEM				= "viewItem";
	public static final String  NEXT_VIEW_ITEM = "nextViewItem";
  public static final String CUSTOM_VIEW_ITEM = "customViewItem";
  
  
  public static final String CUSTOM_VIEW_DESCRIPTION = "customViewDescription";
  
  public static final String  FIRST_PERSON_ITEM = "firstPersonItem";
  public static final String	THIRD_PERSON_BACK_ITEM	= "thirdPersonBackItem";
	public static final String	THIRD_PERSON_FRONT_ITEM	= "thirdPersonFrontItem";
  public static final String  UNSELECT_ALL_ITEM = "unselectAllItem";
	
	/**
	 * Entries ending in PATTERN carry a {0} placeholder for the caller to fill in. Inside those
	 * entries, '' is the MessageFormat way of writing one apostrophe, as in "show {0}''s info".
	 */
	public static final String	USER_INFO_ITEM_PATTERN = "userInfoPattern";
	public static final String  USER_INFO_FRIEND_ITEM_PATTERN = "USER_INFO_FRIEND_ITEM_PATTERN";
  public static final String	DONT_SEE_USER_PATTERN = "dontSeeUserPattern";
  public static final String BE_VISIBLE_TO_USER_PATTERN = "BE_VISIBLE_TO_USER_PATTERN";
	
  /**
   * The key string here is toFarToSelect, so callers must use this constant or that exact string.
   */
  public static final String TOO_FAR_TO_SELECT = "toFarToSelect";
  public static final String TOO_FAR_TO_SUGGEST = "toFarToSuggest";
  public static final String SUGGEST_ITEM = "suggestItem";
	public static final String ACT_ITEM = "ACT_ITEM";
  public static final String INVISIBLE_TO_USER_PATTERN = "invisibleToUserPattern";
  public static final String DOESNT_WANT_SUGGESTION_PATTERN = "doesntWantSuggestionPattern";
  public static final String NOT_ALLOWED_FOR_SEX = "notAllowedForSex";
  public static final String USER_IS_BUSY_PATTERN = "USER_IS_BUSY_PATTERN";
  public static final String USER_PLAYING_GAME = "USER_PLAYING_GAME";
	public static final String SUGGEST_SIMPLE_PATTERN = "SUGGEST_SIMPLE_PATTERN";
	public static final String SUGGEST_GAME_PATTERN = "SUGGEST_GAME_PATTERN";
	public static final String INVITE_TO_ROOM_ITEM = "INVITE_TO_ROOM_ITEM";
	
	/**
	 * Friendship keys. The pending variant labels the same suggestion once a request is waiting
	 * for an answer.
	 */
	public static final String ACCEPT_FRIENDSHIP_REQUEST = "ACCEPT_FRIENDSHIP_REQUEST";
  public static final String SUGGEST_TO_BE_FRIEND = "SUGGEST_TO_BE_FRIEND";
  public static final String SUGGEST_TO_BE_FRIEND_PENDING = "SUGGEST_TO_BE_FRIEND_PENDING";
	
  
  public static final String OPTIONS_ITEM = "OPTIONS_ITEM";
  public static final String FRIENDS_ITEM = "FRIENDS_ITEM";
  
  /**
   * Returns the shared static array, not a copy. ListResourceBundle builds its lookup map from it,
   * and a null key or value would make that build throw NullPointerException.
   */
  @Override
	protected Object[][] getContents()
	{
    return contents;
  }
  
  /**
   * Row order does not matter for lookup; each row pairs a key constant with its text. This is the
   * root of the chain, so a key missing here and in the locale array throws
   * MissingResourceException.
   */
  private static final Object[][] contents = {
      
      // items
      {CANCEL_ITEM,				     "nothing"},
      {VIEW_ITEM,					     "view"},
      {NEXT_VIEW_ITEM, "next view"},
      {FIRST_PERSON_ITEM, "first person"},
      {	THIRD_PERSON_BACK_ITEM,	"third person back"},
      {  THIRD_PERSON_FRONT_ITEM,	"third person front"},
      {CUSTOM_VIEW_DESCRIPTION, "use shift and arrow keys to move camera"},
      {CUSTOM_VIEW_ITEM, "custom"},
      {    UNSELECT_ALL_ITEM, "un-select all"},

      
      {  USER_INFO_ITEM_PATTERN,	"show {0}''s info"},
      {  USER_INFO_FRIEND_ITEM_PATTERN,	"show {0}''s info (friend)"},
      {         DONT_SEE_USER_PATTERN,					"don''t see {0}"},
      {         BE_VISIBLE_TO_USER_PATTERN,     "be visible to {0}"},
      

      
      {TOO_FAR_TO_SELECT, "too far away to select"},
      {TOO_FAR_TO_SUGGEST, "too far away to suggest that"},
      {SUGGEST_ITEM, "suggest"},
      {ACT_ITEM, "act"},
      {INVISIBLE_TO_USER_PATTERN, "you are invisible to {0} !"},
      {DOESNT_WANT_SUGGESTION_PATTERN, "{0} doesn''t want suggestions"},
      {NOT_ALLOWED_FOR_SEX, "really want that !? it's really strange !"},
      {USER_IS_BUSY_PATTERN, "{0} is busy !"},
      {          USER_PLAYING_GAME, "you're already playing a game"},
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
