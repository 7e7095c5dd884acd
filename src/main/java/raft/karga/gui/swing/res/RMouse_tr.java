/*
 * Turkish table for the RMouse keys, built as its own array and returned by getContents.
 * ResourceBundle.getBundle picks it for a Turkish locale through the _tr suffix and falls back to
 * RMouse for missing keys. Patterns keep the {0} placeholder but change the words around it. For
 * example, SUGGEST_SIMPLE_PATTERN is a bare {0} here, while English wraps it as "to {0}".
 */
package raft.karga.gui.swing.res;

/**
 * turkish version of {@link RMouse}
 */
public class RMouse_tr extends RMouse {

  /**
   * Every key constant used here comes from RMouse, so changing a key string there changes it here
   * too.
   */
  @Override
  protected Object[][] getContents() {
    // Returns the static array without copying it; ListResourceBundle reads it on first lookup.
    return contents;
  }

  //@formatter:off  
  
  private static final Object[][] contents = {

      {CANCEL_ITEM, "yok bişi"},
      {VIEW_ITEM, "kamera"},
      {NEXT_VIEW_ITEM, "sonraki kamera"},
      {FIRST_PERSON_ITEM, "birinci kişi"},
      {THIRD_PERSON_BACK_ITEM, "üçüncü kişi arkadan"},
      {THIRD_PERSON_FRONT_ITEM, "üçüncü kişi önden"},
      {CUSTOM_VIEW_ITEM, "özel"},
      {CUSTOM_VIEW_DESCRIPTION, "kamerayı shift ve ok tuşlarıyla ayarlıyabilirsin"},
      {UNSELECT_ALL_ITEM, "seçimi temizle"},
      
      {USER_INFO_ITEM_PATTERN, "{0}''ın bilgilerini göster"},
      {USER_INFO_FRIEND_ITEM_PATTERN, "{0}''ın bilgilerini göster (arkadaş)"},
      {DONT_SEE_USER_PATTERN, "{0}''ı görme"},
      {BE_VISIBLE_TO_USER_PATTERN, "{0}''a görünür ol"},

      {TOO_FAR_TO_SELECT, "seçmek için çok uzakta"},
      {TOO_FAR_TO_SUGGEST, "önce biraz yakınına gitseydin"},
      {SUGGEST_ITEM, "teklif et"},
      {ACT_ITEM, "yap"},
      {INVISIBLE_TO_USER_PATTERN, "{0} seni göremiyor ki !"},
      {DOESNT_WANT_SUGGESTION_PATTERN, "{0} teklif almak istemiyor"},      
      {NOT_ALLOWED_FOR_SEX, "çok ayıp !? görmemiş olayım !"},
      {USER_IS_BUSY_PATTERN, "{0} şu anda meşgul !"},
      {USER_PLAYING_GAME, "zaten bir oyun oynuyorsun !"},
      {SUGGEST_SIMPLE_PATTERN, "{0}"},
      {SUGGEST_GAME_PATTERN, "{0} oynama"},
      {INVITE_TO_ROOM_ITEM, "özel odama gidelim"},
      {ACCEPT_FRIENDSHIP_REQUEST, "arkadaşlık teklifini kabul et"},

      {SUGGEST_TO_BE_FRIEND, "arkadaşlık"},
      {SUGGEST_TO_BE_FRIEND_PENDING, "arkadaşlık (teklifin cevap bekliyor)"},
      {OPTIONS_ITEM, "ayarlar"},
      {FRIENDS_ITEM, "arkadaşlarım"}
  };

  //@formatter:on
}
