/*
 * Supplies Turkish text for chat, presence, visibility, activity, papel, settings and friendship
 * events as a ListResourceBundle table. Each row pairs a string key with a MessageFormat-style
 * pattern whose {n} slots the caller fills. ListResourceBundle calls getContents to build its
 * lookup map, so the keys listed here take this table's text. A doubled single quote ('') renders
 * as one apostrophe. The <c=...> tags pass through MessageFormat unchanged because they hold no
 * braces or quotes.
 */
package raft.karga.gui.swing.res;

/**
 * The _tr suffix lets ResourceBundle.getBundle pick this class for a Turkish locale under the
 * REventsPanel base name. A key not found here is looked up further along the parent bundle chain.
 */
public class REventsPanel_tr extends REventsPanel
{
    /**
     * Returns the static array itself rather than a copy. ListResourceBundle reads it when the
     * first lookup happens, so later edits to the array would not reliably show up.
     */
    protected Object[][] getContents()
    {
        return contents;
    }
    
    /**
     * ListResourceBundle rejects a null key or value with a NullPointerException, and if a key
     * appeared twice the later row would replace the earlier one in its map. Argument order
     * matters: ONE_WENT_TO_PATTERN with {0}="a" and {1}="b" gives "<c=user>a</c> <c=off>b</c>'a
     * gitti". TALK_BLOCKED_PATTERN with {0}=30 gives "... mesajların 30 saniye yok sayılacak".
     */
    private static final Object[][] contents = {
        {"welcomeMessage", "<c=title>karga'ya hoşgeldin</c>"},
        { "LOCATION_PATTERN", "<c=karga>karga:</c> bulunduğun yer <c=warning>{0}, {1}</c>" },
        
        { "OWN_PRIVATE_ROOM", "<c=karga>karga:</c> bulunduğun yer <c=warning>kendi özel odan</c>" },
        { "PRIVATE_ROOM_PATTERN", "<c=karga>karga:</c> bulunduğun yer <c=warning>{0}''in özel odası</c>" },
        
        { "USER_ENTERED_PATTERN", "<c=user>{0}</c> <c=warning>girdi</c>" },
        { "USER_APPEARED_PATTERN", "<c=user>{0}</c> <c=on>göründü</c>" },
        
        { "ONE_EXITED_PATTERN", "<c=user>{0}</c> <c=off>çıktı</c>" },
        { "ONE_WENT_TO_PATTERN", "<c=user>{0}</c> <c=off>{1}</c>''a gitti" },
        { "ONE_CAME_FROM_PATTERN", "<c=user>{0}</c> <c=warning>{1}</c>''dan geldi" },
        { "ONE_TELEPORTED_OUT_PATTERN", "<c=user>{0}</c> başka bir yere <c=off>ışınlandı</c>" },
        { "ONE_TELEPORTED_IN_PATTERN", "<c=user>{0}</c> başka bir yerden <c=warning>ışınlandı</c>" },
        
        { "WHISPERS_PATTERN", "<c=user>{0}</c> {1}''a fısıldadı: <c=light-text>{2}</c>" },
        { "WHISPERS_TO_YOU_PATTERN", "<c=user>{0}</c> sana fısıldadı: <c=light-text>{1}</c>" },
        
        { "WHISPERS_ALONE_PATTERN", "<c=user>{0}</c> kendi kendine fısıldadı: <c=light-text>{1}</c>" },
        
        { "SAYS_PATTERN", "<c=user>{0}</c> söyledi: <c=light-text>{1}</c>" },
        { "SHOUTS_PATTERN", "<c=user>{0}</c> bağırdı: <c=light-text>{1}</c>" },
        { "TO_YOU", "sana" },
        
        { "USER_VISIBLE", "<c=karga>karga:</c> artık <c=on>görünürsün</c>" },
        { "USER_INVISIBLE", "<c=karga>karga:</c> artık <c=off>görünmezsin</c>" },
        
        { "ADDED_TO_VISIBLE_PATTERN", "<c=karga>karga:</c> artık <c=on>{0}</c> seni her zaman görebilecek" },
        { "ADDED_TO_INVISIBLE_PATTERN", "<c=karga>karga:</c> artık <c=off>{0}</c> seni göremiyecek" },
        
        { "REMOVED_FROM_VISIBLE_PATTERN", "<c=karga>karga:</c> artık <c=off>{0}</c> seni her zaman göremiyecek" },
        { "REMOVED_FROM_INVISIBLE_PATTERN", "<c=karga>karga:</c> artık <c=on>{0}</c> seni görebilecek" },
        
        { "USER_STARTED_SIMPLE_PATTERN", "<c=karga>karga:</c> <c=on>{0}</c> yapmaya başladın" },
        { "USER_STARTED_GAME_PATTERN", "<c=karga>karga:</c> <c=on>{0}</c> oynamaya başladın" },
        
        { "SOME_STARTED_SIMPLE_PATTERN", "<c=karga>karga:</c> <c=user>{0}</c> <c=on>{1}</c> yapmaya başladı" },
        { "SOME_STARTED_GAME_PATTERN", "<c=karga>karga:</c> <c=user>{0}</c> <c=on>{1}</c> oynamaya başladı" },
        { "GAME_COMPLETED_PATTERN", "<c=karga>karga:</c> <c=user>{0}</c> oyunu kazandı" },
        
        { "SUGGESTION_SIMPLE_PATTERN", "<c=user>{0}</c> <c=warning>{1}</c> teklif etti" },
        { "SUGGESTION_GAME_PATTERN", "<c=user>{0}</c> <c=warning>{1}</c> oynama teklif etti" },
        
        { "INVITE_PRIVATE_ROOM_PATTERN", "<c=user>{0}</c> <c=warning>özel odasına gitmeyi</c> teklif etti" },
        
        { "ONE_ACCEPTED_PATTERN", "<c=user>{0}</c> <c=on>kabul etti</c>" },
        { "ONE_REJECTED_PATTERN", "<c=user>{0}</c> <c=off>reddetti</c>" },
        
        { "PAPEL_REQUESTED_PATTERN", "<c=user>{0}</c> <c=warning>{1} papel istedi</c>" },
        { "PAPEL_REQUESTED_ACCEPTED", "<c=user>{0}</c> <c=on>papel vermeyi kabul etti</c>" },
        { "PAPEL_REQUESTED_REJECTED", "<c=user>{0}</c> <c=off>papel vermeyi reddetti</c>" },
        
        { "INVENTORY_UPDATED_PATTERN", "<c=karga>karga:</c> <c=warning>zulan güncellendi:</c> <c=light-text>{0} papel</c>" },
        { "SETTINGS_LOADED", "<c=karga>karga:</c> <c=warning>ayarlar yüklendi</c>" },
        { "SETTINGS_SAVED", "<c=karga>karga:</c> <c=warning>ayarlar kaydedildi</c>" },
        { "SYSTEM_MESSAGE_PATTERN", "<c=karga>karga:</c> <c=warning>{0}</c>" },
        
        { "TALK_BLOCKED_PATTERN", "<c=karga>karga:</c> <c=off>mesajların {0} saniye yok sayılacak</c>" },
        { "ACTION_BLOCKED_PATTERN", "<c=karga>karga:</c> <c=off>{0} eylemlerin {1} saniye yok sayılacak</c>" },
        
        { "USER_BECAME_FRIEND_PATTERN", "<c=karga>karga:</c> sen ve <c=on>{0}</c> artık arkadaşsınız" },
        { "USER_BECAME_UNFRIEND_PATTERN", "<c=karga>karga:</c> sen ve <c=off>{0}</c> artık arkadaş değilsiniz" },
        { "ONE_SUGGESTED_FRIENDSHIP_PATTERN", "<c=user>{0}</c> <c=warning>arkadaşlık</c> teklif etti" },
        
        { "FRIEND_LOGGED_IN_PATTERN", "<c=user>{0}</c> <c=on>sisteme girdi</c>" },
        { "FRIEND_LOGGED_OUT_PATTERN", "<c=user>{0}</c> <c=off>sistemden çıktı</c>" },
        { "FRIENDSHIP_SUGGESTION_SENT_PATTERN", "<c=karga>karga:</c> <c=user>{0}</c> için arkadaşlık teklifin gönderildi" }
    };
}
