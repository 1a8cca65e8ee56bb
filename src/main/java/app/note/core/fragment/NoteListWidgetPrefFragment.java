/*
 * Builds a settings screen from pref_widget_note_list whose values are kept per widget:
 * newInstance puts the widget id in the arguments, and onCreate reads it back to name the
 * preferences file before adding the entries.
 */
package app.note.core.fragment;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.cytetro.miminote.R;

/**
 * One widget's settings, stored in the file "widget_note_list_" + its id that WidgetPreferences
 * reads.
 */
public class NoteListWidgetPrefFragment extends PreferenceFragment {

	public static NoteListWidgetPrefFragment newInstance(int widgetId) {
		NoteListWidgetPrefFragment fragment = new NoteListWidgetPrefFragment();
		Bundle args = new Bundle();
		args.putInt("widget_id", widgetId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The file name is set before addPreferencesFromResource, because the entries attach to
		// the manager's preferences as they are added.
		getPreferenceManager().setSharedPreferencesName("widget_note_list_" + getArguments().getInt("widget_id"));
		addPreferencesFromResource(R.xml.pref_widget_note_list);
	}

}
