/*
 * Holds the Turkish world-panel texts, selected for Turkish locales, using the key constants
 * inherited from the base bundle.
 */
package raft.karga.gui.swing.res;

public class RWorldPanel_tr extends RWorldPanel
{
	protected Object[][] getContents()
	{
		return contents;
	}
	
	/**
	 * No value here contains an apostrophe, so none needs MessageFormat's doubled-quote escape.
	 * Each {0} stays fillable.
	 */
	private static final Object[][] contents =
	{
		{ DOWNLOADING_MESSAGE, "sahne indiriliyor" },
		{ LOADING_MESSAGE, "sahne yükleniyor" },
		{ PAUSED_MESSAGE, "beklemede, devam etmek için tıklayın" },
		{ ERROR_PATTERN, "hata: {0}" },
		{ COULDNT_FIND_ANIMATION_PATTERN, "{0} animasyonu bulunamadı, varsayılan oynatılıyor" },
		{ SET_SAMPLING_PATTERN, "örnekleme: {0}" },
		{ SAMPLING_LOW, "düşük" },
		{ SAMPLING_NORMAL, "normal" },
		{ SAMPLING_HIGH, "yüksek" },
		{ SAMPLING_HIGHEST, "en yüksek" },
		{ MUTE_ON, "ses kapalı" },
		{ MUTE_OFF, "ses açık" },
		{ GRAVITY_ON, "yerçekimi açık" },
		{ GRAVITY_OFF, "yerçekimi kapalı" },
		{ GRAVITY_ACCESS_DENIED, "yerçekimi erişimi engellendi !" },
	};
}
