/*
 * Turkish texts for the desktop keys: getContents hands back one fixed table of key/text pairs,
 * and the keys are constants inherited through RDesktop, so they stay the same strings the other
 * language tables use.
 */
package raft.karga.gui.swing.res;

public class RDesktop_tr extends RDesktop
{
    @Override
    protected Object[][] getContents() {
        return contents;
    }

    /**
     * The {0} in the last two rows is a number of seconds filled in by the caller, and the \n
     * breaks split the dialog text into three lines.
     */
    private static final Object[][] contents =
        {
            { TITLE, "karga - öteki dünya" },
            { VERSION_PATTERN, "sürüm {0}" },
            { LOGOUT_ACTION, "oturumu kapat" },
            { ERROR_DIALOG_TITLE, "sorunsal" },
            { ERROR_DIALOG_BUTTON, "sağlık olsun" },
            { MESSAGE_DIALOG_TITLE, "karga" },
            { MESSAGE_DIALOG_BUTTON, "tamam" },
            { EXIT_ACTION, "çıkış" },
            { DEFAULT_ERROR_MESSAGE, "oyoy ! bi sorun var galiba.."},

            {COMPLETE_SUGGEST_FIRST, "önce teklifini tamamlasan !"},
            {USER_PLAYING_GAME, "şu anda oyun oynuyorsun"},
            {TALK_BLOCKED_PATTERN, "mesajların {0} saniye yok sayılacak"},
            {TALK_BLOCKED_DIALOG_PATTERN, "bu kadar hızlı mesaj gonderemezsin.\nsunucu çok yükleniyor\nmesajların {0} saniye yok sayılacak"}
        };

}
