package com.cytetro.miminote.activity;

import static com.cytetro.miminote.Notes.*;
import static org.junit.Assert.*;

import android.preference.PreferenceManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchListsNotesByMonthInTheSortOrder() {
        insert("march old", "2020-03-01 10:00:00", "2020-03-02 10:00:00", 1);
        insert("march new", "2020-03-05 10:00:00", "2020-03-06 10:00:00", 0);
        insert("april", "2020-04-01 10:00:00", "2020-04-01 11:00:00", 0);

        MainActivity activity = launch().get();
        assertEquals(Arrays.asList("2020 / 04 [0/1]", "april", "2020 / 03 [1/2]", "march new", "march old"), rows(activity));

        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("key_sort", "3").commit();
        activity = launch().get();
        assertEquals(Arrays.asList("2020 / 03 [1/2]", "march old", "march new", "2020 / 04 [0/1]", "april"), rows(activity));
    }
}
