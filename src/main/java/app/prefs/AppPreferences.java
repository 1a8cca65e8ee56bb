/*
 * Reads the app's default shared preferences once, in the constructor, into public fields. Later
 * changes show only in a new instance.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferences {

	public boolean dialogSave;
	public boolean dialogDelete;
	public boolean sound;
	public boolean autoLink;
	public int textSize;
	public boolean defaultEar;
	public boolean jpVariationSearch;
	public boolean useBrackets;
	public int sortOrder;

	private SharedPreferences prefs;

	public AppPreferences(Context context) {

		prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Integer.valueOf throws NumberFormatException when a stored value is not numeric.
        Integer.valueOf(prefs.getString("key_theme", "0"));

		// List-type settings are stored as strings, so sortOrder and textSize are parsed from
		// text, with defaults "0" and "2".
		this.sortOrder = Integer.valueOf(prefs.getString("key_sort", "0"));

		this.useBrackets = prefs.getBoolean("key_use_br", true);

		this.jpVariationSearch = prefs.getBoolean("key_jp_orthographic_variation_search", true);

		this.textSize = Integer.valueOf(prefs.getString("key_text_size", "2"));

		this.defaultEar = prefs.getBoolean("key_default_ear", false);

		this.autoLink = prefs.getBoolean("key_auto_link", true);

		this.dialogSave = prefs.getBoolean("key_dialog_save", false);
		this.dialogDelete = prefs.getBoolean("key_dialog_delete", true);
		prefs.getBoolean("key_dialog_export", true);

		this.sound = prefs.getBoolean("key_sound", true);
		
	}

}
