/*
 * Drives MainActivity under Robolectric against a note store filled by the shared Notes helpers.
 * It checks the month-grouped list, the editor reached from rows and launch intents, and the pin,
 * delete, fold and search actions. Each test seeds rows with insert(text, creation, update, ear),
 * launches the activity, acts through views or menu items, then reads back both the rendered rows
 * and the stored columns. Headers in rows() read as "year / month [folded/total]", so "[1/2]"
 * means one of two notes that month has ear 1. Preferences are committed before launch() so the
 * new activity sees them.
 */
package com.cytetro.miminote.activity;

import static com.cytetro.miminote.Notes.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cytetro.miminote.R;
import com.cytetro.miminote.provider.NoteContract;
import com.cytetro.miminote.widget.NoteEditText;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Builds the header label for the current month in the list's "year / zero-padded month" form.
     * Calendar.MONTH counts from zero, so the +1 turns index 2 into "03". Notes saved during a
     * test are stamped now, so their header depends on the day the test runs.
     */
    private static String thisMonth() {
        Calendar now = Calendar.getInstance();
        return String.format("%d / %02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
    }

    /**
     * Counts notifications posted so far through Robolectric's shadow of NotificationManager, so
     * pin tests check what was actually shown, not just the service's own count.
     */
    private static int pinnedNotifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
    }

    @Test
    public void launchListsNotesByMonthInTheSortOrder() {
        // Under the default sort, rows run newest update first: april (04-01), then march new
        // (03-06), then march old (03-02). March shows [1/2] because only march old has ear 1.
        insert("march old", "2020-03-01 10:00:00", "2020-03-02 10:00:00", 1);
        insert("march new", "2020-03-05 10:00:00", "2020-03-06 10:00:00", 0);
        insert("april", "2020-04-01 10:00:00", "2020-04-01 11:00:00", 0);

        assertEquals(Arrays.asList("2020 / 04 [0/1]", "april", "2020 / 03 [1/2]", "march new", "march old"), rows(launch()));

        // With key_sort "3" the order flips to oldest creation first (03-01, 03-05, 04-01), and
        // the months follow that order.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("key_sort", "3").commit();
        assertEquals(Arrays.asList("2020 / 03 [1/2]", "march old", "march new", "2020 / 04 [0/1]", "april"), rows(launch()));
    }

    @Test
    public void pinResetClearsThePinsPostedBefore() {
        // Pins through the bound PinService so one notification exists before the activity sees
        // the pin_reset extra.
        int id = insert("pinned", "2020-03-01 10:00:00", "2020-03-01 10:00:00", 0);
        assertTrue(bindPinService().pin(id));
        assertEquals(1, pinnedNotifications());

        // Launching with pin_reset must empty both the service's pin count and the notifications
        // it posted.
        launch(new Intent(app(), MainActivity.class).putExtra("pin_reset", true));

        assertEquals(0, pinService.getPinnedCount());
        assertEquals(0, pinnedNotifications());
    }

    @Test
    public void addNoteFromTheWidgetsAddButton() {
        // The older note shows that the new one gets its own current-month section above the 2020
        // one.
        insert("old", "2020-03-01 10:00:00", "2020-03-01 10:00:00", 0);
        // The widget's add intent carries note_id 0, which must open a new, empty note rather than
        // look one up.
        MainActivity activity = launch(new Intent(app(), MainActivity.class)
                .setAction("com.example.miminote.ADD_NOTE").putExtra("note_id", 0));
        NoteEditText editor = (NoteEditText) activity.findViewById(R.id.editor);
        assertEquals(View.VISIBLE, editor.getVisibility());
        assertEquals("", editor.getText().toString());

        editor.setText("new note");
        shadowOf(activity).clickMenuItem(R.id.action_save);

        // Reads the saved row back through the provider: a new note gets a timestamp to the
        // second, identical creation and update dates, and ear 0 while key_default_ear is unset.
        Cursor cursor = app().getContentResolver().query(NoteContract.CONTENT_URI, null, "text = ?", new String[] {"new note"}, null);
        assertTrue(cursor.moveToFirst());
        String created = cursor.getString(cursor.getColumnIndex("creation_date"));
        assertTrue(created.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(created, cursor.getString(cursor.getColumnIndex("update_date")));
        assertEquals(0, cursor.getInt(cursor.getColumnIndex("ear")));
        cursor.close();
        assertEquals(Arrays.asList(thisMonth() + " [0/1]", "new note", "2020 / 03 [0/1]", "old"), rows(activity));
    }

    @Test
    public void editANoteOpenedByItsId() {
        int first = insert("first", "2020-03-01 10:00:00", "2020-03-01 10:00:00", 0);
        // The second note stays in the 2020 section, showing that only the edited note moves.
        insert("second", "2020-03-02 10:00:00", "2020-03-02 10:00:00", 0);
        MainActivity activity = launch(new Intent(app(), MainActivity.class)
                .setAction("com.example.miminote.OPEN_NOTE").putExtra("note_id", first));
        NoteEditText editor = (NoteEditText) activity.findViewById(R.id.editor);
        assertEquals("first", editor.getText().toString());

        editor.setText("first, edited");
        shadowOf(activity).clickMenuItem(R.id.action_save);

        // Saving rewrites the text and stamps a new update_date. Under the default sort the note
        // then regroups by that date into the current month.
        assertEquals("first, edited", column(first, "text"));
        assertNotEquals("2020-03-01 10:00:00", column(first, "update_date"));
        assertEquals(Arrays.asList(thisMonth() + " [0/1]", "first, edited", "2020 / 03 [0/1]", "second"), rows(activity));
    }

    /**
     * Native graphics mode gives real text metrics, so the layout offsets below point at actual
     * glyph positions.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tapOnALinkInTheEditorViewsIt() {
        String text = "see https://example.com/page now";
        insert(text, "2020-03-01 10:00:00", "2020-03-01 10:00:00", 0);
        MainActivity activity = launch();
        // Row 0 is the month header, so row 1 is the only note; clicking it opens the note in the
        // editor.
        row(activity, 1).performClick();
        NoteEditText editor = (NoteEditText) activity.findViewById(R.id.editor);
        assertEquals(text, editor.getText().toString());
        // Measuring and laying out at an exact 480 by 800 gives the editor a non-null Layout,
        // which the coordinate math needs.
        editor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        editor.layout(0, 0, 480, 800);

        Layout layout = editor.getLayout();
        // Targets the start of "example", inside the URL. Total padding converts layout
        // coordinates to view coordinates, and the +1 on each axis moves the point off the glyph's
        // edge into the line.
        int offset = text.indexOf("example");
        float x = layout.getPrimaryHorizontal(offset) + editor.getTotalPaddingLeft() + 1;
        float y = layout.getLineTop(layout.getLineForOffset(offset)) + editor.getTotalPaddingTop() + 1;
        long time = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point and time form a tap, which the editor must turn into
        // opening the link under it.
        editor.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        editor.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));

        // The tap must start a VIEW intent whose data is the whole URL, not just the tapped word.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.com/page"), started.getData());
    }

    @Test
    public void editorSettingsApplyToNewNotes() {
        // Sets four editor options at once: confirm on save, new notes folded, no link detection,
        // and text size option "4".
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("key_dialog_save", true)
                .putBoolean("key_default_ear", true).putBoolean("key_auto_link", false).putString("key_text_size", "4").commit();
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_add);
        NoteEditText editor = (NoteEditText) activity.findViewById(R.id.editor);
        // Text size option "4" must equal 24sp, that is 24 times the scaled density in pixels,
        // within 0.01.
        assertEquals(24 * activity.getResources().getDisplayMetrics().scaledDensity, editor.getTextSize(), 0.01);
        editor.setText("https://example.com");
        // With auto-linking off, the URL text gets no URL spans.
        assertEquals(0, editor.getUrls().length);

        // With key_dialog_save on, the save item only opens a dialog. Nothing is stored or listed
        // until confirm() accepts it.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertEquals(Collections.emptyList(), rows(activity));
        confirm(activity);
        // The stored note is folded because of key_default_ear, giving [1/1].
        assertEquals(Arrays.asList(thisMonth() + " [1/1]", "https://example.com"), rows(activity));
    }

    @Test
    public void earTapFoldsAndUnfoldsANote() {
        int id = insert("note", "2020-03-01 10:00:00", "2020-03-01 10:00:00", 0);
        MainActivity activity = launch();

        // Tapping the note's ear view toggles the stored ear between "0" and "1" and updates the
        // header's folded count at once.
        row(activity, 1).findViewById(R.id.ear).performClick();
        assertEquals("1", column(id, "ear"));
        assertEquals("2020 / 03 [1/1]", rows(activity).get(0));

        row(activity, 1).findViewById(R.id.ear).performClick();
        assertEquals("0", column(id, "ear"));
        assertEquals("2020 / 03 [0/1]", rows(activity).get(0));
    }

    @Test
    public void checkedNotesAreDeletedAfterTheDialog() {
        int march = insert("march", "2020-03-01 10:00:00", "2020-03-01 10:00:00", 0);
        int april = insert("april", "2020-04-01 10:00:00", "2020-04-01 10:00:00", 0);
        int kept = insert("kept", "2020-04-02 10:00:00", "2020-04-02 10:00:00", 0);
        MainActivity activity = launch();

        // Rows are 0 April header, 1 kept, 2 april, 3 March header, 4 march. A long click on april
        // starts checking, and a plain click on march then adds it.
        row(activity, 2).performLongClick();
        row(activity, 4).performClick();
        // Delete waits on a confirmation dialog, so march must still be stored until confirm().
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        assertEquals("march", column(march, "text"));
        confirm(activity);

        assertNull(column(march, "text"));
        assertNull(column(april, "text"));
        assertEquals("kept", column(kept, "text"));
        // Removing march empties its month, so the March header goes too.
        assertEquals(Arrays.asList("2020 / 04 [0/1]", "kept"), rows(activity));
    }

    @Test
    public void pinAndUnpinCheckedNotes() {
        // All eleven notes share one creation month, so they sit under a single header at rows 1
        // to 11.
        for (int day = 1; day <= 11; day++) {
            insert("note " + day, "2020-03-01 10:00:00", String.format("2020-03-%02d 10:00:00", day), 0);
        }
        MainActivity activity = launch();
        for (int row = 1; row <= 11; row++) {
            row(activity, row).performLongClick();
        }
        // Eleven checked notes exceed the pin limit: exactly ten are pinned and posted, and a
        // toast reports the limit.
        shadowOf(activity).clickMenuItem(R.id.action_pin);
        assertEquals(10, pinService.getPinnedCount());
        assertEquals(10, pinnedNotifications());
        assertEquals(activity.getString(R.string.pin_error_limit), ShadowToast.getTextOfLatestToast());

        // Long-clicks every note again to check them for unpin; unpinning must clear both the
        // service count and the posted notifications.
        for (int row = 1; row <= 11; row++) {
            row(activity, row).performLongClick();
        }
        shadowOf(activity).clickMenuItem(R.id.action_unpin);
        assertEquals(0, pinService.getPinnedCount());
        assertEquals(0, pinnedNotifications());
    }

    @Test
    public void searchNarrowsTheListAndClearBringsItBack() {
        // The three texts cover full-width katakana, Latin letters and half-width katakana.
        insert("レモンの木", "2020-03-01 10:00:00", "2020-03-01 10:00:00", 0);
        insert("Apple pie", "2020-03-02 10:00:00", "2020-03-02 10:00:00", 0);
        insert("ﾚﾓﾝ soda", "2020-03-03 10:00:00", "2020-03-03 10:00:00", 0);
        MainActivity activity = launch();
        // The search field lives in the toolbar menu item's action view, with its own query and
        // clear views.
        View search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        TextView query = (TextView) search.findViewById(R.id.query);

        // With the setting at its default, hiragana matches both katakana spellings, and the
        // header counts only the matching notes.
        query.setText("れもん");
        assertEquals(Arrays.asList("2020 / 03 [0/2]", "ﾚﾓﾝ soda", "レモンの木"), rows(activity));
        // Matching ignores letter case.
        query.setText("APPLE");
        assertEquals(Arrays.asList("2020 / 03 [0/1]", "Apple pie"), rows(activity));
        // Clear empties the query and restores all rows: one header plus three notes.
        search.findViewById(R.id.clear).performClick();
        assertEquals("", query.getText().toString());
        assertEquals(4, rows(activity).size());

        // Without the orthographic variation setting, hiragana finds no katakana.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("key_jp_orthographic_variation_search", false).commit();
        // Relaunches after the change. An empty result drops the header along with the notes.
        activity = launch();
        query = (TextView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView().findViewById(R.id.query);
        query.setText("れもん");
        assertEquals(Collections.emptyList(), rows(activity));
    }
}
