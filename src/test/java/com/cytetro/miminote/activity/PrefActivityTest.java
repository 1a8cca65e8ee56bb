/*
 * Checks that the settings screen exposes every preference key the app reads, and that a sort
 * chosen there reorders the main list once the user navigates home.
 */
package com.cytetro.miminote.activity;

import static com.cytetro.miminote.Notes.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import com.cytetro.miminote.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefActivityTest {

    @Test
    public void sortSetInTheSettingsOrdersTheListOnReturn() {
        insert("older", "2020-03-01 10:00:00", "2020-04-02 10:00:00", 0);
        insert("newer", "2020-03-02 10:00:00", "2020-04-01 10:00:00", 0);
        // setup() runs the full lifecycle, so the preference fragment is attached before
        // findPreference is called.
        PrefActivity activity = Robolectric.buildActivity(PrefActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.fragment);
        for (String key : new String[] {"key_sort", "key_use_br", "key_jp_orthographic_variation_search", "key_text_size",
                "key_default_ear", "key_auto_link", "key_dialog_save", "key_dialog_delete", "key_sound"}) {
            assertNotNull(key, fragment.findPreference(key));
        }
        // The backup entry holds no value; it opens BackupPrefActivity by intent.
        assertEquals(BackupPrefActivity.class.getName(), fragment.findPreference("key_backup").getIntent().getComponent().getClassName());

        ((ListPreference) fragment.findPreference("key_sort")).setValue("3");
        // Home must start MainActivity, so the test takes that started intent and launches it.
        shadowOf(activity).clickMenuItem(android.R.id.home);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Sort "3" orders by creation date, oldest first, and groups by creation month. Both notes
        // therefore sit under March even though they were updated in April.
        assertEquals(Arrays.asList("2020 / 03 [0/2]", "older", "newer"), rows(launch(next)));
    }
}
