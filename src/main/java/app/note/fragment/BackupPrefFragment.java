/*
 * Turns taps on the backup screen's entries into calls on the hosting activity.
 * onPreferenceTreeClick matches the tapped entry's key and calls the listener method for that key.
 * setBackupExists lets the activity change the restore entry's summary.
 */
package app.note.fragment;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.cytetro.miminote.R;

/**
 * The four backup entries. Each tap is handed to the activity, which must implement
 * OnBackupActionListener.
 */
public class BackupPrefFragment extends PreferenceFragment {

	public interface OnBackupActionListener {
		void onSaveDialogRequested();

		void onLoadDialogRequested();

		void onExportRequested();

		void onImportRequested();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_backup);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// The cast throws ClassCastException at the first tap if the activity does not implement
		// the listener.
		OnBackupActionListener listener = (OnBackupActionListener) getActivity();
		switch (preference.getKey()) {
		case "key_backup_save":
			listener.onSaveDialogRequested();
			return true;
		case "key_backup_load":
			listener.onLoadDialogRequested();
			return true;
		case "key_backup_export":
			listener.onExportRequested();
			return true;
		case "key_backup_import":
			listener.onImportRequested();
			return true;
		// Any other key goes to the framework, which handles entries that carry an intent or a
		// nested screen.
		default:
			return super.onPreferenceTreeClick(preferenceScreen, preference);
		}
	}

	/**
	 * Shows on the restore entry that a backup is saved on Drive.
	 */
	public void setBackupExists(boolean exists) {
		// A null summary clears it, so the entry shows no line under its title when exists is
		// false.
		findPreference("key_backup_load").setSummary(exists ? getString(R.string.backup_pref_summary_backup_exists) : null);
	}

}
