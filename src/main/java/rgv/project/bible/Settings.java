/*
 * Holds one shared set of reader preferences and maps them to SharedPreferences keys. loadall
 * reads the scale and marker color and then calls loadpref for the rest, while saveall writes a
 * subset through an editor that the caller must commit or apply. A single change listener can be
 * registered.
 */
package rgv.project.bible;

import android.content.SharedPreferences;

public class Settings {
	/**
	 * Default 100 matches the fallback loadall uses when no scale is stored.
	 */
	int wvscale = 100;
	private static Settings settings;

	/**
	 * Key names under which each value is stored; the same key must be used for reading and
	 * writing.
	 */
	public static String CURHISTID_PREFKEY = "currentHistId";
	public static String WEBVIEW_SCROLL_POS_PREFKEY = "webview_scroll_pos";
	public static String LASTMARKERCOLOR_PREFKEY = "lastMarkerColor";
	public static String WV_SCALE_PREFKEY = "wvscale";
	public static String ENABLEDZOOM_PREFKEY = "enablezoom";
	public static String SCROLLBOTTON_PREFKEY = "scrlfrombottom";
	public static String ORIENTATION_PREFKEY = "orientation";
	public static String VOLUME_KEY_CHAPTER_PREFKEY = "volume_key_chapter_change";
	public static String WAKELOCK_PREFKEY = "wakelock";
	public static String SHOW_NOTE_ICON_PREFKEY = "show_note_icon";

	public int webview_scroll_pos;
	public String lastMarkerColor = "rgba(170, 255, 245, 0.6)";
	public boolean enablezoom = false;
	boolean scrlfrombottom = true;
	public int orientation = 0;
	boolean ShowTitle = true, ShowStatusbar = false;
	public boolean useVolumeKeys = true;
	boolean wakelock = false;
	public boolean show_note_icon = true;

	private Settings() {

	}

	/**
	 * Only scale, marker color, orientation, scroll-from-bottom and scroll position are put into
	 * the editor; wakelock, note icon and volume key values are only read.
	 */
	public void saveall(SharedPreferences.Editor editor) {
		editor.putInt(WV_SCALE_PREFKEY, wvscale);
		editor.putString(LASTMARKERCOLOR_PREFKEY, lastMarkerColor);
		// Stored as a string because loadpref reads it with getString and parses it; a non-numeric
		// stored string makes Integer.parseInt throw NumberFormatException.
		editor.putString(ORIENTATION_PREFKEY, String.valueOf(orientation));
		editor.putBoolean(SCROLLBOTTON_PREFKEY, scrlfrombottom);
		editor.putInt(WEBVIEW_SCROLL_POS_PREFKEY, webview_scroll_pos);
	}

	public void loadall(SharedPreferences preferences) {

		wvscale = preferences.getInt(WV_SCALE_PREFKEY, 100);
		lastMarkerColor = preferences.getString(LASTMARKERCOLOR_PREFKEY,
				lastMarkerColor);
		loadpref(preferences);
	}

	/**
	 * Fallbacks when a key is absent: orientation 0, wakelock false, note icon true, volume keys
	 * false, scroll position 0, while scrlfrombottom keeps its current value.
	 */
	public void loadpref(SharedPreferences preferences) {
		orientation = Integer.parseInt(preferences.getString(ORIENTATION_PREFKEY,
				"0"));
		scrlfrombottom = preferences.getBoolean(SCROLLBOTTON_PREFKEY,
				scrlfrombottom);
		wakelock = preferences.getBoolean(WAKELOCK_PREFKEY, false);
		show_note_icon = preferences.getBoolean(SHOW_NOTE_ICON_PREFKEY, true);
		useVolumeKeys = preferences.getBoolean(VOLUME_KEY_CHAPTER_PREFKEY,
				false);
		webview_scroll_pos = preferences.getInt(WEBVIEW_SCROLL_POS_PREFKEY, 0);
	}

	/**
	 * The instance is created on the first call and the same one is returned afterwards.
	 */
	public static Settings getSettings() {
		if (settings == null)
			settings = new Settings();
		return settings;
	}

	public static interface SettingsChangeListener {
		public void SettingsChange(SharedPreferences pref, String key);
	}

	/**
	 * Holds at most one listener; setSettingsChangeListener replaces any earlier one.
	 */
	public SettingsChangeListener changeListener = null;

	public void setSettingsChangeListener(SettingsChangeListener listener) {
		changeListener = listener;
	}

}
