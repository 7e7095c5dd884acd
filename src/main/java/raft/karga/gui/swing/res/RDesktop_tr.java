package raft.karga.gui.swing.res;

/**
 * Turkish text for the keys declared in RDesktop. Keep the {0} placeholders and the \n line breaks
 * in the blocked-talk dialog text when editing a translation.
 */
public class RDesktop_tr extends RDesktop
{
    @Override
    protected Object[][] getContents() {
        return contents;
    }

    private static final Object[][] contents =
        {
            { title, "karga - öteki dünya" },
            { VERSION_PATTERN, "sürüm {0}" },
            { LOGOUT_ACTION, "oturumu kapat" },
            { errorDialogTitle, "sorunsal" },
            { errorDialogButton, "sağlık olsun" },
            { MESSAGE_DIALOG_TITLE, "karga" },
            { MESSAGE_DIALOG_BUTTON, "tamam" },
            { exitAction, "çıkış" },
            { defaultErrorMessage, "oyoy ! bi sorun var galiba.."},

            {finishSuggestFirst, "önce teklifini tamamlasan !"},
            {USER_PLAYING_GAME, "şu anda oyun oynuyorsun"},
            {TALK_BLOCKED_PATTERN, "mesajların {0} saniye yok sayılacak"},
            {TALK_BLOCKED_DIALOG_PATTERN, "bu kadar hızlı mesaj gonderemezsin.\nsunucu çok yükleniyor\nmesajların {0} saniye yok sayılacak"}
        };

}
