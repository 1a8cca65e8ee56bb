/*
 * Loads one widget's settings from its own preferences file, "widget_note_list_" plus the widget
 * id. Both values are stored as strings and default to 0.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class WidgetPreferences {

	public int sortOrder;
	public int earFiltering;

	private SharedPreferences prefs;

	public WidgetPreferences(Context context, int widgetId) {

		prefs = context.getSharedPreferences("widget_note_list_" + widgetId, Context.MODE_PRIVATE);

		this.sortOrder = Integer.valueOf(prefs.getString("key_sort", "0"));

		this.earFiltering = Integer.valueOf(prefs.getString("key_ear_filtering", "0"));
		
	}

}
