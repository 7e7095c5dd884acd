/*
 * Turkish labels for the ROptionsPanel keys. getBundle picks this class for a Turkish locale
 * through the _tr suffix, and any key absent here is looked up in the base table.
 */
package raft.karga.gui.swing.res;

public class ROptionsPanel_tr extends ROptionsPanel {
	/**
	 * Supplies this array in place of the base one; ListResourceBundle reads it into its lookup
	 * map on first use.
	 */
	@Override
	protected Object[][] getContents() {
		return contents;
	}

	private static final Object[][] contents = {
			// buttons
			{APPLY_BUTTON, "uygula"},
			{CANCEL_BUTTON, "vazgeç"},
			{DELETE_BUTTON, "sil"},
			{BACK_BUTTON, "geri"},

			// tab names
			{VIDEO, "görüntü"},
			{AUDIO, "ses"},
			{PRIVACY, "gizlilik"},

			{MUTE, "sesi kapat"},
			{AMBIENT_SOUND, "ortam sesleri"},
			{DYNAMIC_SOUNDS, "dinamik ses"},
			{"REVERSE_STEREO", "ters stereo"},
			{VOLUME, "ses şiddeti"},
			{RESOLUTION, "çözünürlük"},
			{SAMPLING, "örnekleme"},
			{SCREEN_SIZE, "ekran boyutu"},
			{FULLSCREEN, "tam ekran"},

			// resolutions
			{LOW, "düşük"},
			{MEDIUM, "orta"},
			{HIGH, "yüksek"},
			{MAXIMIZED, "ekranı kapla"},

			{INVISIBLE_LIST_TITLE, "görünmediklerin"},
			{VISIBLE_LIST_TITLE, "göründüklerin"},
			{BE_INVISIBLE_TITLE, "görünmez ol"},

			{BALLOONS, "balonlar"},
			{BALLOONS_SIZE, "boyut"},
			{BALLOONS_PERIOD, "süre"},
			{BALLOONS_ENABLED, "balonları göster"},
			{FPS_BALLOONS, "birinci kişi balonlar"},
			{NAME_ON_BALLOONS, "isimleri göster"}
	};
}
