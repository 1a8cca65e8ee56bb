/*
 * Drives BackupPrefActivity end to end under Robolectric. Entries are tapped through the
 * preference fragment and confirmation dialogs are answered with confirm. Outcomes are checked
 * through toasts, the database file, the files under drive_appfolder and the intent the activity
 * starts after a restore. Document pickers are answered by feeding a result back with a URI whose
 * stream was first registered on the shadow content resolver. The dialog tags seen are 100 for
 * save, 200 and 210 for the two restore steps, and 220 for import.
 */
package com.cytetro.miminote.activity;

import static com.cytetro.miminote.Notes.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceFragment;

import com.cytetro.miminote.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackupPrefActivityTest {

    private static BackupPrefActivity start() {
        BackupPrefActivity activity = Robolectric.buildActivity(BackupPrefActivity.class).setup().get();
        // idle runs the work the activity posted while starting.
        idle();
        return activity;
    }

    private static void click(Activity activity, String key) {
        // Relies on the activity adding its preference fragment under the tag fragment_preference.
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("fragment_preference");
        // performClick goes through the fragment's onPreferenceTreeClick, the same path a real tap
        // takes.
        fragment.findPreference(key).performClick(fragment.getPreferenceScreen());
        idle();
        // Running pending transactions makes a dialog shown by the tap findable at once.
        activity.getFragmentManager().executePendingTransactions();
    }

    private static int dialogTag(Activity activity) {
        // The tag given to ConfirmDialogFragment comes back as the target request code.
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag("fragment_dialog")).getTargetRequestCode();
    }

    private static byte[] database(Activity activity) throws Exception {
        // note_db is the file whose bytes a backup must reproduce exactly.
        return Files.readAllBytes(activity.getDatabasePath("note_db").toPath());
    }

    private static File[] driveFiles(Activity activity) {
        // Only .bin files are counted, which leaves out the .properties file that holds each one's
        // metadata.
        return new File(activity.getFilesDir(), "drive_appfolder").listFiles((dir, name) -> name.endsWith(".bin"));
    }

    /**
     * Answers the document picker that the entry started with a document whose content the test
     * gives.
     */
    private static void pick(Activity activity, String key, Uri document) {
        click(activity, key);
        // getNextStartedActivity also takes the intent off the shadow's queue, so later checks see
        // only newer intents.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
        idle();
    }

    @Test
    public void eachEntryReachesItsAction() {
        BackupPrefActivity activity = start();
        click(activity, "key_backup_save");
        // 100 is the save dialog's tag. The dialog is dismissed so that the next lookup by
        // fragment_dialog finds the load dialog.
        assertEquals(100, dialogTag(activity));
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag("fragment_dialog")).dismiss();
        click(activity, "key_backup_load");
        assertEquals(200, dialogTag(activity));
        click(activity, "key_backup_export");
        // Export and import open the system document pickers instead of dialogs.
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, shadowOf(activity).getNextStartedActivity().getAction());
        click(activity, "key_backup_import");
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void saveToDriveCreatesTheBackupThenUpdatesIt() throws Exception {
        insert("first", "2020-03-01 10:00:00", "2020-03-01 10:00:00", 0);
        BackupPrefActivity activity = start();
        click(activity, "key_backup_save");
        confirm(activity);
        // The first save creates the file and reports it with the create message.
        waitForToast(activity.getString(R.string.backup_success_save_create));
        File[] files = driveFiles(activity);
        assertEquals(1, files.length);
        // The saved file holds the database bytes unchanged.
        assertArrayEquals(database(activity), Files.readAllBytes(files[0].toPath()));
        Properties metadata = new Properties();
        try (InputStream in = new FileInputStream(files[0].getPath() + ".properties")) {
            metadata.load(in);
        }
        assertEquals("miminote_backup.db", metadata.getProperty("title"));

        // A second save after a new note rewrites the same file and reports the update message; no
        // second .bin file appears.
        insert("second", "2020-03-02 10:00:00", "2020-03-02 10:00:00", 0);
        click(activity, "key_backup_save");
        confirm(activity);
        waitForToast(activity.getString(R.string.backup_success_save_update));
        assertArrayEquals(new File[] {files[0]}, driveFiles(activity));
        assertArrayEquals(database(activity), Files.readAllBytes(files[0].toPath()));
    }

    @Test
    public void restoreFromDriveBringsTheSavedNotesBack() throws Exception {
        insert("saved", "2020-03-01 10:00:00", "2020-03-01 10:00:00", 0);
        BackupPrefActivity activity = start();
        click(activity, "key_backup_load");
        confirm(activity);
        // Before any save, restore reports at once that no file was found, with no second dialog.
        assertEquals(activity.getString(R.string.backup_error_load_file_not_found), ShadowToast.getTextOfLatestToast());

        click(activity, "key_backup_save");
        confirm(activity);
        waitForToast(activity.getString(R.string.backup_success_save_create));
        // This note is added after the save, so a restore that works leaves it out.
        insert("later", "2020-03-02 10:00:00", "2020-03-02 10:00:00", 0);

        click(activity, "key_backup_load");
        confirm(activity);
        // 210 is a second confirmation, asked before the restore replaces the notes.
        assertEquals(210, dialogTag(activity));
        confirm(activity);
        waitForToast(activity.getString(R.string.backup_success_load));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The next screen's intent carries pin_reset, which MainActivity reads to clear its pins.
        assertTrue(next.getBooleanExtra("pin_reset", false));
        // Launching that intent shows only the saved note: one month header with a count of 1,
        // then the note.
        assertEquals(Arrays.asList("2020 / 03 [0/1]", "saved"), rows(launch(next)));
    }

    @Test
    public void restoreThatCannotWriteTheDatabaseReportsTheFailure() throws Exception {
        insert("saved", "2020-03-01 10:00:00", "2020-03-01 10:00:00", 0);
        BackupPrefActivity activity = start();
        click(activity, "key_backup_save");
        confirm(activity);
        waitForToast(activity.getString(R.string.backup_success_save_create));
        File database = activity.getDatabasePath("note_db");
        // The database file is removed so that a symbolic link can take its name.
        assertTrue(database.delete());
        // A full storage: every write to /dev/full fails.
        Files.createSymbolicLink(database.toPath(), Paths.get("/dev/full"));

        // Both confirmations are needed before the restore reaches the write.
        click(activity, "key_backup_load");
        confirm(activity);
        confirm(activity);
        waitForToast(activity.getString(R.string.backup_error_load_interrupted));
    }

    @Test
    public void exportCopiesTheDatabaseIntoThePickedDocument() throws Exception {
        insert("note", "2020-03-01 10:00:00", "2020-03-01 10:00:00", 0);
        BackupPrefActivity activity = start();
        // The URI is never resolved by a provider; the shadow resolver returns the stream
        // registered for it.
        Uri document = Uri.parse("content://documents/export.mimibk");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        shadowOf(app().getContentResolver()).registerOutputStream(document, out);

        pick(activity, "key_backup_export", document);

        // Export reports with the same message as a first save to Drive.
        waitForToast(activity.getString(R.string.backup_success_save_create));
        assertArrayEquals(database(activity), out.toByteArray());
    }

    @Test
    public void importReplacesTheNotesUnlessTheDocumentIsEmpty() throws Exception {
        insert("imported", "2020-03-01 10:00:00", "2020-03-01 10:00:00", 0);
        BackupPrefActivity activity = start();
        // Snapshots a database that holds only the imported note, taken before the later note is
        // added.
        byte[] other = database(activity);
        int later = insert("later", "2020-03-02 10:00:00", "2020-03-02 10:00:00", 0);

        Uri empty = Uri.parse("content://documents/empty.mimibk");
        shadowOf(app().getContentResolver()).registerInputStream(empty, new ByteArrayInputStream(new byte[0]));
        pick(activity, "key_backup_import", empty);
        // 220 is the import confirmation.
        assertEquals(220, dialogTag(activity));
        confirm(activity);
        waitForToast(activity.getString(R.string.backup_error_load_wrong_data));
        // The zero-byte document is refused with the wrong-data message, and the later note is
        // still there, so nothing was replaced.
        assertEquals("later", column(later, "text"));

        Uri document = Uri.parse("content://documents/notes.mimibk");
        shadowOf(app().getContentResolver()).registerInputStream(document, new ByteArrayInputStream(other));
        pick(activity, "key_backup_import", document);
        confirm(activity);
        waitForToast(activity.getString(R.string.backup_success_load));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("pin_reset", false));
        // The next screen starts in a new task and clears the old one, so the back stack holds no
        // earlier screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertEquals(Arrays.asList("2020 / 03 [0/1]", "imported"), rows(launch(next)));
    }
}
