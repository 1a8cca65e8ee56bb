/*
 * Shows the app-wide settings screen by inflating the pref resource in onCreate, and every entry's
 * behavior comes from that resource.
 */
package app.note.core.fragment;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.cytetro.miminote.R;

/**
 * The app's settings, stored in the default preferences that AppPreferences reads. The backup
 * entry opens BackupPrefActivity through its intent.
 */
public class PrefFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref);
	}

}
