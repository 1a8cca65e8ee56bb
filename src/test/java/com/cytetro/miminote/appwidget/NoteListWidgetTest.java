/*
 * Exercises the note-list home-screen widget: the provider that builds its views, the
 * RemoteViewsService factory that fills its list, and the per-widget settings screen. Each widget
 * keeps its sort and ear filter in its own preference file, named widget_note_list_ plus the
 * widget id. settings() writes that file directly, and the factory reads it when
 * onDataSetChanged() runs. texts() inflates each remote row to read its text, so assertions see
 * what the widget would draw.
 */
package com.cytetro.miminote.appwidget;

import static com.cytetro.miminote.Notes.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import com.cytetro.miminote.R;
import com.cytetro.miminote.activity.MainActivity;
import com.cytetro.miminote.activity.NoteListWidgetPrefActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class NoteListWidgetTest {

    private static void settings(int widgetId, String sort, String earFiltering) {
        app().getSharedPreferences("widget_note_list_" + widgetId, Context.MODE_PRIVATE).edit()
                .putString("key_sort", sort).putString("key_ear_filtering", earFiltering).commit();
    }

    /**
     * Gets a factory for one widget id from the real service, then calls onCreate and
     * onDataSetChanged in that order, since rows exist only after the data load.
     */
    private static RemoteViewsFactory factory(int widgetId) {
        RemoteViewsFactory factory = Robolectric.setupService(NoteListWidgetService.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        factory.onCreate();
        factory.onDataSetChanged();
        return factory;
    }

    private static List<String> texts(RemoteViewsFactory factory) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            // apply() inflates the remote views into a real view tree so the text view can be
            // read.
            View row = factory.getViewAt(i).apply(app(), new FrameLayout(app()));
            texts.add(((TextView) row.findViewById(R.id.text)).getText().toString());
        }
        return texts;
    }

    @Test
    public void widgetListsNotesByItsOwnSettings() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
        // Two widgets show that each gets the list layout. The add button must send MainActivity
        // the ADD_NOTE action with note_id 0.
        int[] ids = widgets.createWidgets(NoteListWidgetProvider.class, R.layout.widget_note_list, 2);
        assertNotNull(widgets.getViewFor(ids[1]).findViewById(R.id.list));
        widgets.getViewFor(ids[0]).findViewById(R.id.add).performClick();
        Intent add = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("com.example.miminote.ADD_NOTE", add.getAction());
        assertEquals(0, add.getIntExtra("note_id", -1));

        insert("folded later", "2020-03-02 10:00:00", "2020-03-02 10:00:00", 1);
        insert("flat", "2020-03-03 10:00:00", "2020-03-03 10:00:00", 0);
        insert("folded first", "2020-03-01 10:00:00", "2020-03-04 10:00:00", 1);
        // Widget 7 sorts by creation date, oldest first, and keeps only ear 1. So flat drops out
        // and folded first (created 03-01) leads.
        settings(7, "3", "1");
        RemoteViewsFactory factory = factory(7);
        assertEquals(Arrays.asList("folded first", "folded later"), texts(factory));
        assertEquals(R.layout.widget_list_item_note_folded, factory.getViewAt(0).getLayoutId());
        // Widget 8 has no stored settings, so defaults apply: newest update first puts flat
        // (03-03) at position 1, between the folded notes, with the flat row layout.
        assertEquals(R.layout.widget_list_item_note_flat, factory(8).getViewAt(1).getLayoutId());

        for (int day = 1; day <= 26; day++) {
            insert("note " + day, "2021-01-01 10:00:00", "2021-01-01 10:00:00", 0);
        }
        // With 29 notes the list stops at 26 rows, and the last row is a more row rather than a
        // note.
        RemoteViewsFactory full = factory(8);
        assertEquals(26, full.getCount());
        assertEquals(R.layout.widget_list_item_more, full.getViewAt(25).getLayoutId());

        // Deleting a widget must wipe its own preference file.
        new NoteListWidgetProvider().onDeleted(app(), new int[] {7});
        assertTrue(app().getSharedPreferences("widget_note_list_7", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void widgetSettingsEditThatWidgetAndReturnItsId() {
        insert("folded", "2020-03-01 10:00:00", "2020-03-01 10:00:00", 1);
        insert("flat", "2020-03-02 10:00:00", "2020-03-02 10:00:00", 0);
        RemoteViewsFactory factory = factory(7);
        assertEquals(2, factory.getCount());

        NoteListWidgetPrefActivity activity = Robolectric.buildActivity(NoteListWidgetPrefActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();
        // Edits made here land in widget 7's file, so the existing factory shows only the folded
        // note once reloaded.
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        ((ListPreference) fragment.findPreference("key_ear_filtering")).setValue("1");
        shadowOf(activity).clickMenuItem(android.R.id.home);

        // Home finishes the screen with RESULT_OK and returns the same widget id in the result
        // intent.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        factory.onDataSetChanged();
        assertEquals(Arrays.asList("folded"), texts(factory));

        // Without a widget id extra, the screen finishes straight away.
        assertTrue(Robolectric.buildActivity(NoteListWidgetPrefActivity.class).setup().get().isFinishing());
    }

    @Test
    public void eachEarFilterAndSortPicksItsRows() {
        insert("A", "2020-03-01 10:00:00", "2020-03-04 10:00:00", 1);
        insert("B", "2020-03-02 10:00:00", "2020-03-02 10:00:00", 0);
        insert("C", "2020-03-03 10:00:00", "2020-03-03 10:00:00", 2);
        // The expected orders show sort 0 and 1 following update date, descending and ascending,
        // and sort 2 and 3 following creation date, descending and ascending. Ear filter 1 keeps
        // only ear 1; filter 2 keeps the rest, including C with ear 2.
        String[][] cases = {
            {"0", "0", "[A, C, B]"},
            {"1", "0", "[B, C, A]"},
            {"2", "0", "[C, B, A]"},
            {"3", "0", "[A, B, C]"},
            {"3", "1", "[A]"},
            {"3", "2", "[B, C]"},
        };
        for (String[] c : cases) {
            // Rewrites widget 9's settings before each fresh factory; the message names the
            // failing pair.
            settings(9, c[0], c[1]);
            assertEquals("sort " + c[0] + ", ear filter " + c[1], c[2], texts(factory(9)).toString());
        }
    }
}
