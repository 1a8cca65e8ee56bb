/*
 * Backs up and restores the notes database, either to the Google Drive app folder or to a document
 * the user picks. A Drive run starts from a confirm dialog. It connects the GoogleApiClient if
 * needed, requests a sync, searches the app folder for the backup by title, and then opens or
 * creates its contents. The byte copying runs on worker threads, whose results come back through
 * Handler posts to the package-private methods here. connectionLock is held from the user's
 * confirmation until the run ends, and blocks new dialogs meanwhile. A Drive restore ends by
 * restarting MainActivity in a cleared task.
 */
package com.cytetro.miminote.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import app.note.fragment.BackupPrefFragment;
import app.note.fragment.ConfirmDialogFragment;
import app.note.fragment.ProgressDialogFragment;
import app.note.model.DateFormats;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveApi.DriveContentsResult;
import com.google.android.gms.drive.DriveApi.MetadataBufferResult;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.metadata.CustomPropertyKey;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.drive.query.SortOrder;
import com.google.android.gms.drive.query.SortableField;
import com.cytetro.miminote.R;
import com.cytetro.miminote.appwidget.NoteListWidgetProvider;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Listens to the preference fragment's buttons, the confirm dialogs' answers and the client's
 * connection events, so every step of a run meets in this one instance.
 */
public class BackupPrefActivity extends AppCompatActivity implements BackupPrefFragment.OnBackupActionListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ConfirmDialogFragment.OnDialogResultListener {

    /**
     * Built in onResume when null, and disconnected and nulled in onStop, so it exists only while
     * the activity is started; the search and file steps check it for null before use.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Package-visible so the worker tasks log under the same tag through a static import.
     */
    static final String LOGTAG = "PREF_BACKUP_ACTIVITY";
    /**
     * Found by tag after recreation, otherwise created in onCreate but not shown; showProgress
     * adds it under the tag fragment_progress_dialog, and onDialogResult reads isAdded to tell
     * that a run is already in progress.
     */
    private ProgressDialogFragment progressDialog;
    /**
     * The run to resume once the client connects: 10 for a backup, 11 for a restore. It keeps its
     * value after use, so a reconnect after the resolution screen (request code 3) resumes the
     * same run, while 0, never set, gives the interrupted message.
     */
    private int connectionStage;
    /**
     * True from the user's confirmation until the run ends; while it is set, the save and load
     * dialog requests are ignored.
     */
    private boolean connectionLock;
    /**
     * Modified time of the backup picked by searchForLoadCallback, shown in the final restore
     * dialog; openForReadCallback treats null as a failure.
     */
    private Date modifiedDate;
    /**
     * Backup contents opened read-only and held while the final confirm dialog (tag 210) waits;
     * that answer either loads or discards them. It is not saved with the instance state.
     */
    private DriveApi.DriveContentsResult pendingDriveContents;
    /**
     * Result intent of the document picker; ExportDbToFileTask and ImportFileToDbTask read the Uri
     * from it in their constructors, so it must be set before those tasks are built.
     */
    Intent intentData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pref_backup);

        // The restored lock does not last: a recreated instance starts with a null client, so
        // onResume builds one and clears the lock again.
        if (savedInstanceState != null) {
            connectionLock = savedInstanceState.getBoolean("connection_lock", false);
            Log.d(LOGTAG, "復帰： " + connectionLock);
        }

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.backup_title_manager));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // After recreation the fragment manager restores the dialog fragment, so it is looked up
        // by tag rather than created twice; a new instance is shown only later, by showProgress.
        progressDialog = (ProgressDialogFragment) getFragmentManager().findFragmentByTag("fragment_progress_dialog");
        if (progressDialog == null)
            progressDialog = ProgressDialogFragment.newInstance(getString(R.string.backup_progress_message_initialize),false);
        // The fragment manager restores the preference fragment itself on recreation, so it is
        // added only on first creation; the Drive callbacks reach setBackupExists through its tag,
        // fragment_preference.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment, new BackupPrefFragment(), "fragment_preference");
            transaction.commit();
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow simply closes this screen.
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Asks Drive to sync before searching, so the query sees the latest app folder state. Code 1
     * continues with the save search and code 2 with the load search. A failed sync ends the run
     * by hiding progress and releasing the lock.
     */
    private void syncThenContinue(final int code) {
        Log.d(LOGTAG, "requestSyncForLoad");
        Drive.DriveApi.requestSync(googleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {
                if (!status.isSuccess()) {
                    Log.d(LOGTAG, "SYNC失敗");
                    Toast.makeText(BackupPrefActivity.this, "接続に失敗しました。時間をおいて再度お試しください。", Toast.LENGTH_SHORT).show();
                    hideProgress();
                    connectionLock = false;
                } else {
                    Log.d(LOGTAG, "SYNC成功");
                    switch (code) {
                        case 1:
                            queryBackupForSave();
                            break;
                        case 2:
                            queryBackupForLoad();
                            break;
                    }
                }
            }
        });
    }



    /**
     * Copying runs on a new thread; LoadDbFromDriveTask reports back through finishRestore on the
     * thread that built it.
     */
    private void loadDbFromDrive(final DriveContents contents) {
        new Thread(new LoadDbFromDriveTask(this, contents)).start();
    }

    /**
     * Kind 1 writes into an existing backup opened for writing and ends in updateDriveBackupFile;
     * kind 2 writes into new contents and ends in createDriveBackupFile.
     */
    private void runDriveTransfer(DriveContents driveContents, int kind) {
        new Thread(new SaveDbToDriveTask(this, driveContents, kind)).start();
    }

    /**
     * Shows the dialog only when it is not visible, so calls from both onDialogResult and
     * onConnected add it once; the message is set after show, and a null message keeps the current
     * one.
     */
    private void showProgress(String message) {
        if (progressDialog != null && !progressDialog.isVisible()) {
            progressDialog.show(getFragmentManager(), "fragment_progress_dialog");
            if (message != null) progressDialog.setMessage(message);
        }
    }

    /**
     * Called on the main thread by LoadDriveResultPoster. Whatever success is, it releases the
     * lock, refreshes widgets, restarts MainActivity with pin_reset in a cleared task and
     * finishes; a null errorMessage means no toast.
     */
    void finishRestore(boolean success, String errorMessage) {
        Log.d(LOGTAG, "バックアップ復元完了："+success);

        if(errorMessage != null)
            Toast.makeText(BackupPrefActivity.this, errorMessage, Toast.LENGTH_SHORT).show();

        hideProgress();
        connectionLock = false;

        //ウィジェット更新とピンロックに備えて、処理を終えたらMainActivityを開く。
        NoteListWidgetProvider.notifyAllWidgets(this);
        Intent prevIntent = new Intent(this, MainActivity.class);
        prevIntent.putExtra("pin_reset",true);
        prevIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(prevIntent);
        finish ();
    }

    /**
     * Second half of a first backup, called by SaveDriveResultHandler once the new contents are
     * filled. A failed copy or a null client ends the run; otherwise the file is created in the
     * app folder.
     */
    final void createDriveBackupFile(boolean success, String errorMessage, DriveContents contents) {
        Log.d(LOGTAG, "finishedCopyBackupToDriveContents："+success);

        if(errorMessage != null)
            Toast.makeText(BackupPrefActivity.this, errorMessage, Toast.LENGTH_SHORT).show();

        if(!success) {
            Toast.makeText(BackupPrefActivity.this, "接続に失敗しました。時間をおいて再度お試しください。", Toast.LENGTH_SHORT).show();
            hideProgress();
            connectionLock = false;
            return;
        }

        if (googleApiClient == null) {
            Log.d(LOGTAG, "クライアントが null なのでエラー");
            hideProgress();
            connectionLock = false;
            return;
        }


        // The title must equal the one the searches filter on, or later saves would create more
        // files and restores would not find this one. app_version is -1 when the package lookup
        // fails; db_version is fixed at 1.
        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                .setMimeType("application/x-sqlite3")
                .setTitle("miminote_backup.db")
                .setCustomProperty(new CustomPropertyKey("app_version", CustomPropertyKey.PUBLIC),
                        Integer.toString(getVersionCode()))
                .setCustomProperty(new CustomPropertyKey("db_version", CustomPropertyKey.PUBLIC),
                        Integer.toString(1))
                .build();


        // Waits at most 5000 ms. The callback ends the run either way, and on success tells the
        // preference fragment that a backup now exists.
        Drive.DriveApi.getAppFolder(googleApiClient).createFile(googleApiClient, changeSet,
                contents).setResultCallback(new ResultCallback<DriveFolder.DriveFileResult>() {
            @Override
            public void onResult(@NonNull DriveFolder.DriveFileResult driveFileResult) {
                if (!driveFileResult.getStatus().isSuccess()) {
                    Log.d(LOGTAG, "失敗");
                    Toast.makeText(BackupPrefActivity.this, "接続に失敗しました。時間をおいて再度お試しください。", Toast.LENGTH_SHORT).show();
                } else {
                    ((BackupPrefFragment)getFragmentManager().findFragmentByTag("fragment_preference")).setBackupExists(true);
                    Toast.makeText(BackupPrefActivity.this, getString(R.string.backup_success_save_create), Toast.LENGTH_SHORT).show();
                }
                hideProgress();
                connectionLock = false;
            }
        }, 5000, TimeUnit.MILLISECONDS);
    }

    /**
     * Second half of saving over an existing backup, whose contents searchForSaveCallback opened
     * write-only and SaveDbToDriveTask filled. Only the custom properties change, so title and
     * mime type stay as they were created.
     */
    final void updateDriveBackupFile(boolean success, String errorMessage, DriveContents contents) {
        Log.d(LOGTAG, "finishedCopyBackupToDriveContents："+success);

        if(errorMessage != null)
            Toast.makeText(BackupPrefActivity.this, errorMessage, Toast.LENGTH_SHORT).show();

        if(!success) {
            Toast.makeText(BackupPrefActivity.this, "接続に失敗しました。時間をおいて再度お試しください。", Toast.LENGTH_SHORT).show();
            hideProgress();
            connectionLock = false;
            return;
        }

        if (googleApiClient == null) {
            Log.d(LOGTAG, "クライアントが null なのでエラー");
            hideProgress();
            connectionLock = false;
            return;
        }

        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                .setCustomProperty(new CustomPropertyKey("app_version", CustomPropertyKey.PUBLIC),
                        Integer.toString(getVersionCode()))
                .setCustomProperty(new CustomPropertyKey("db_version", CustomPropertyKey.PUBLIC),
                Integer.toString(1))
                .build();


        // Commit writes the new bytes and properties to the existing file; the callback ends the
        // run either way, within the 5000 ms limit.
        contents.commit(googleApiClient, changeSet).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {
                if (!status.isSuccess()) {
                    Log.e(LOGTAG, "新規作成失敗:" + status.getStatusMessage());
                    Toast.makeText(BackupPrefActivity.this, "接続に失敗しました。時間をおいて再度お試しください。", Toast.LENGTH_SHORT).show();
                } else {
                    ((BackupPrefFragment)getFragmentManager().findFragmentByTag("fragment_preference")).setBackupExists(true);
                    Toast.makeText(BackupPrefActivity.this, getString(R.string.backup_success_save_update), Toast.LENGTH_SHORT).show();

                }
                hideProgress();
                connectionLock = false;
            }
        },5000, TimeUnit.MILLISECONDS);
    }

    /**
     * Dismisses what is registered under the dialog tag, and that lookup finds the dialog only
     * while it is added, so calling this when nothing is shown does nothing.
     */
    private void hideProgress() {
        if (progressDialog != null && !progressDialog.isHidden()) {
            ProgressDialogFragment progressDialog = (ProgressDialogFragment) getFragmentManager().findFragmentByTag("fragment_progress_dialog");
            if (progressDialog != null) progressDialog.dismiss();
        }
    }

    /**
     * Runs after the create-document picker returns under request code 2000.
     */
    private void exportToFile() {
        //保存ダイアログが移動してくる（メインはもらった Uri）
        if(intentData == null) {
            Toast.makeText(BackupPrefActivity.this, getString(R.string.backup_error_load_wrong_data), Toast.LENGTH_SHORT).show();
            return;
        }

        // The copy runs off the main thread; ExportDbToFileTask shows its own toast and does not
        // touch connectionLock or the progress dialog.
        new Thread(new ExportDbToFileTask(this)).start();
    }

    /**
     * Falls back to -1 when the app's own package is not found, and that value is then stored as
     * app_version.
     */
    private int getVersionCode(){
        int versionCode = -1;
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Reached only after the import confirm dialog (tag 220), for a document picked under request
     * code 2001.
     */
    private void importFromFile() {
        //復元ダイアログが移動してくる（メインはもらった Uri）
        if(intentData == null) {
            Toast.makeText(BackupPrefActivity.this, getString(R.string.backup_error_load_wrong_data), Toast.LENGTH_SHORT).show();
            return;
        }

        new Thread(new ImportFileToDbTask( this)).start();


    }

    /**
     * Searches the app folder for files titled miminote_backup.db, newest modified first, so the
     * first entry in the callback is the latest backup. A null client ends the run.
     */
    private void queryBackupForLoad() {
        Log.d(LOGTAG, "loadAppFileToDrive");

        if (googleApiClient == null) {
            Log.d(LOGTAG, "クライアントが null なのでエラー");
            hideProgress();
            connectionLock = false;
            return;
        }

        SortOrder sortOrder = new SortOrder.Builder()
                .addSortDescending(SortableField.MODIFIED_DATE).build();

        // Filters.and wraps a single condition here, so only the title is matched.
        Query query = new Query.Builder()
                .addFilter(Filters.and(
                        Filters.eq(SearchableField.TITLE, "miminote_backup.db")))
                .setSortOrder(sortOrder)
                .build();

        Drive.DriveApi.getAppFolder(googleApiClient).queryChildren(googleApiClient, query)
                .setResultCallback(searchForLoadCallback, 5000, TimeUnit.MILLISECONDS);

    }

    /**
     * Same search as on the load side; searchForSaveCallback then chooses between overwriting the
     * newest match and creating a new file.
     */
    private void queryBackupForSave() {
        Log.d(LOGTAG, "saveFileToDrive");

        if (googleApiClient == null) {
            Log.d(LOGTAG, "クライアントが null なのでエラー");
            hideProgress();
            connectionLock = false;
            return;
        }

        SortOrder sortOrder = new SortOrder.Builder()
                .addSortDescending(SortableField.MODIFIED_DATE).build();

        Query query = new Query.Builder()
                .addFilter(Filters.and(
                        Filters.eq(SearchableField.TITLE, "miminote_backup.db")))
                .setSortOrder(sortOrder)
                .build();

        Drive.DriveApi.getAppFolder(googleApiClient).queryChildren(googleApiClient, query).setResultCallback(searchForSaveCallback, 5000, TimeUnit.MILLISECONDS);

    }


    // ボタンタップのコールバック
    @Override
    public void onImportRequested() {
        Log.d(LOGTAG, "★★★★★★★★いんぽーーーーーと！");
        // Limited to the sqlite mime type; request code 2001 sends the result to the import
        // confirm dialog in onActivityResult.
        Intent intentImport = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intentImport.setType("application/x-sqlite3");
        startActivityForResult(intentImport, 2001);

    }

    @Override
    public void onDialogResult(int tag, int which) {

        switch (tag) {

            case 100:
                //BACKUP
                if (which != 1) return;
                // The lock is set before the checks, so no second dialog can open; a progress
                // dialog already added or a connect under way makes this return.
                connectionLock = true;
                if (progressDialog.isAdded() || googleApiClient.isConnecting()) return;
                if (googleApiClient == null) return;
                // When not connected, the run is parked in connectionStage and resumed by
                // onConnected, which also shows the progress dialog; that is why this branch
                // returns before showProgress.
                if (!googleApiClient.isConnected()) {
                    connectionStage = 10;
                    googleApiClient.connect();
                    return;
                } else {
                    syncThenContinue(1);
                }
                showProgress(getString(R.string.backup_progress_message_connect));
                break;

            case 200:
                //RESTORE
                if (which != 1) return;
                connectionLock = true;
                if (progressDialog.isAdded() || googleApiClient.isConnecting()) return;
                if (googleApiClient == null) return;
                if (!googleApiClient.isConnected()) {
                    connectionStage = 11;
                    googleApiClient.connect();
                    return;
                } else {
                    syncThenContinue(2);
                }
                showProgress(getString(R.string.backup_progress_message_connect));
                break;

            case 210:
                //復元ダイアログのAction（最終確認後）
                if (which != 1) {
                    // Cancelling discards the contents opened for reading and ends the run.
                    Log.d(LOGTAG, "ロードのキャンセル");
                    if (pendingDriveContents != null) pendingDriveContents.getDriveContents().discard(googleApiClient);
                    pendingDriveContents = null;
                    hideProgress();
                    connectionLock = false;
                } else {
                    // Null pending contents leaves nothing to load, so only the interrupted
                    // message is shown.
                    if(pendingDriveContents != null) {
                        Log.d(LOGTAG, "OPEN - " + pendingDriveContents.getDriveContents().getDriveId().encodeToString());
                        progressDialog.setMessage(getString(R.string.backup_progress_message_load));
                        // The progress dialog stays up; finishRestore closes it and ends the run
                        // once the worker reports.
                        loadDbFromDrive(pendingDriveContents.getDriveContents());
                    } else {
                        Toast.makeText(BackupPrefActivity.this, getString(R.string.backup_error_load_interrupted), Toast.LENGTH_SHORT).show();
                    }
                }

                break;

            case 220:
                //入力された時の、確認ダイアログ(保存ダイアログは内部DBを加工しないが、これは復元ダイアログは実際にDBを加工するため、最終確認がある)
                if (which != 1) return;
                importFromFile();
                break;
        }

    }

    @Override
    public void onExportRequested() {
        Log.d(LOGTAG, "★★★★★★★★えくすぽーーーーーと！");
        final Calendar calendar = Calendar.getInstance();
        // The name is only a suggestion in the create-document picker; the chosen Uri comes back
        // in onActivityResult under request code 2000.
        final String filename = "MiminoteBackup_" + DateFormats.compactDateFormat.format(calendar.getTime()) + ".mimibk";

        Intent intentExport = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intentExport.setType("application/x-sqlite3");
        intentExport.putExtra(Intent.EXTRA_TITLE, filename);
        startActivityForResult(intentExport, 2000);

    }






    @Override
    public void onSaveDialogRequested() {
        // Ignored while a run holds the lock; tag 100 sends the answer to the backup branch of
        // onDialogResult.
        if (connectionLock) return;
        ConfirmDialogFragment.newInstance(null, 100, getString(R.string.backup_dialog_title_save), getString(R.string.backup_dialog_message_save), getString(R.string.backup_dialog_button_save), getString(R.string.backup_dialog_button_cancel), null, true).show(getFragmentManager(), "fragment_dialog");
    }


    @Override
    public void onLoadDialogRequested() {
        // Ignored while a run holds the lock; tag 200 sends the answer to the restore branch of
        // onDialogResult.
        if (connectionLock) return;
        ConfirmDialogFragment.newInstance(null, 200, getString(R.string.backup_dialog_title_load), getString(R.string.backup_dialog_message_loda), getString(R.string.backup_dialog_button_load), getString(R.string.backup_dialog_button_cancel), null, true).show(getFragmentManager(), "fragment_dialog");
    }


    ///////////////////// ここからは Drive のコールバック /////////////////////


    private ResultCallback<DriveContentsResult> openForWriteCallback = new ResultCallback<DriveContentsResult>() {
        // Gets the existing backup opened write-only by searchForSaveCallback; on success it
        // passes the contents to the copy task as kind 1, which leads to updateDriveBackupFile.
        @Override
        public void onResult(@NonNull DriveContentsResult result) {
            if (!result.getStatus().isSuccess()) {
                Log.e(LOGTAG, "新規作成失敗:" + result.getStatus().getStatusMessage());
                Toast.makeText(BackupPrefActivity.this, "接続に失敗しました。時間をおいて再度お試しください。", Toast.LENGTH_SHORT).show();
                hideProgress();
                connectionLock = false;
                return;
            }
            Log.d(LOGTAG, "OPEN - " + result.getDriveContents().getDriveId().encodeToString());
            runDriveTransfer(result.getDriveContents(), 1);
        }
    };

    private ResultCallback<DriveContentsResult> newContentsCallback = new ResultCallback<DriveContentsResult>() {
        // Gets empty contents when no backup exists yet; kind 2 makes the copy task end in
        // createDriveBackupFile.
        @Override
        public void onResult(@NonNull DriveContentsResult result) {
            if (!result.getStatus().isSuccess()) {
                Log.d(LOGTAG, "newDriveContents取得失敗");
                Toast.makeText(BackupPrefActivity.this, "接続に失敗しました。時間をおいて再度お試しください。", Toast.LENGTH_SHORT).show();
                hideProgress();
                connectionLock = false;
                return;
            }
            runDriveTransfer(result.getDriveContents(), 2);
        }
    };

    private ResultCallback<MetadataBufferResult> searchForSaveCallback = new ResultCallback<MetadataBufferResult>() {
        // Overwrites the first match, the newest by the query's sort order, or asks for new
        // contents when nothing matches. Both of those branches release the buffer and return with
        // the lock still held, while a failed search or a null client falls through and ends the
        // run.
        @Override
        public void onResult(@NonNull MetadataBufferResult result) {
            if (!result.getStatus().isSuccess()) {
                Log.d(LOGTAG, "検索失敗");
            } else {
                if (googleApiClient != null) {
                    Log.d(LOGTAG, "Appfolderのファイルを検索完了");
                    MetadataBuffer metadataBuffer = result.getMetadataBuffer();
                    if (metadataBuffer.getCount() > 0) {
                        // 、ファイルが存在する
                        // !!! 注意：この方法は１つのファイルだけが該当するという前提で実装されている。
                        // 実際には書き込みが重なることはないのだが、万が一、複数のファイルが見つかった場合は再帰的処理に戻す必要がありそう。
                        Metadata firstFile = metadataBuffer.get(0);
                        DriveId driveId = firstFile.getDriveId();
                        DriveFile file = Drive.DriveApi.getFile(googleApiClient, driveId);
                        file.open(googleApiClient, DriveFile.MODE_WRITE_ONLY, null).setResultCallback(openForWriteCallback, 5000, TimeUnit.MILLISECONDS);


                        Log.d(LOGTAG, firstFile.getTitle() + " - " + driveId.encodeToString());
                    } else {
                        // ファイルが見つからないので新規作成
                        Log.d(LOGTAG, "サーチは完了したが、特にファイルがみつからなかった...");
                        Drive.DriveApi.newDriveContents(googleApiClient).setResultCallback(newContentsCallback, 5000, TimeUnit.MILLISECONDS);
                    }
                    // Released only after the DriveId and title have been read from it; the next
                    // step continues in its own callback.
                    metadataBuffer.release();
                    return;
                } else {
                    Log.d(LOGTAG, "クライアントが null なのでエラー");
                }
            }
            hideProgress();
            connectionLock = false;
        }
    };

    private ResultCallback<DriveContentsResult> openForReadCallback = new ResultCallback<DriveContentsResult>() {
        // Keeps the opened contents in pendingDriveContents and asks for a final confirmation
        // showing the backup's modified time; the run stays locked until the tag 210 answer.
        @Override
        public void onResult(@NonNull DriveContentsResult result) {
            if (!result.getStatus().isSuccess() || modifiedDate == null) {
                Log.d(LOGTAG, "読み込み失敗");
                Toast.makeText(BackupPrefActivity.this, "接続に失敗しました。時間をおいて再度お試しください。", Toast.LENGTH_SHORT).show();
                hideProgress();
                connectionLock = false;
                return;
            }

            pendingDriveContents = result;
            final String message = DateFormats.minuteFormat.format(modifiedDate);
            ConfirmDialogFragment.newInstance(null,210 , getString(R.string.backup_dialog_title_final_load), getString(R.string.backup_dialog_message_final_loda,message),getString(R.string.backup_dialog_button_ok), getString(R.string.backup_dialog_button_cancel),null,true).show(getFragmentManager(), "fragment_dialog");
        }
    };


    private ResultCallback<MetadataBufferResult> searchForLoadCallback = new ResultCallback<MetadataBufferResult>() {
        // Takes the newest match, keeps its modified time for the final dialog and opens it
        // read-only; no match ends the run with a not-found message.
        @Override
        public void onResult(@NonNull MetadataBufferResult result) {
            if (!result.getStatus().isSuccess()) {
                Log.d(LOGTAG, "検索失敗");
                Toast.makeText(BackupPrefActivity.this, "接続に失敗しました。時間をおいて再度お試しください。", Toast.LENGTH_SHORT).show();
            } else {
                if (googleApiClient != null) {
                    Log.d(LOGTAG, "Appfolderのファイルを検索完了");
                    MetadataBuffer metadataBuffer = result.getMetadataBuffer();
                    if (metadataBuffer.getCount() > 0) {
                        // ファイルが存在する
                        // !!! 注意：この方法は１つのファイルだけが該当するという前提で実装されている。
                        // 実際には書き込みが重なることはないのだが、万が一、複数のファイルが見つかった場合は再帰的処理に戻す必要がありそう。
                        Metadata firstFile = metadataBuffer.get(0);
                        DriveId driveId = firstFile.getDriveId();
                        DriveFile file = Drive.DriveApi.getFile(googleApiClient, driveId);
                        //Metadataの更新日時を取得
                        modifiedDate = firstFile.getModifiedDate();
                        //Read-onlyモードでオープン
                        file.open(googleApiClient, DriveFile.MODE_READ_ONLY, null).setResultCallback(openForReadCallback, 5000, TimeUnit.MILLISECONDS);

                        Log.d(LOGTAG, firstFile.getTitle() + " - " + driveId.encodeToString());
                    } else {
                        // ファイルが見つからないのでエラー
                        Toast.makeText(BackupPrefActivity.this, getString(R.string.backup_error_load_file_not_found), Toast.LENGTH_SHORT).show();
                        hideProgress();
                        connectionLock = false;
                    }
                    metadataBuffer.release();
                    return;
                } else {
                    Log.d(LOGTAG, "クライアントが null なのでエラー");
                }
            }
            hideProgress();
            connectionLock = false;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.i(LOGTAG,"onActivityResult + REQ : "+Integer.toString(requestCode));
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {

            case 3:
                if (resultCode == RESULT_OK) {
                    if (googleApiClient != null) googleApiClient.connect();
                } else {
                    Log.d(LOGTAG, "onActivityResult：キャンセルされた");
                    connectionLock = false;
                }
                break;
            case 2000:
                if(resultCode != RESULT_OK) break;
                // Only a result carrying a data Uri is kept, because the tasks read the Uri from
                // intentData.
                if(intent.getData() != null) {
                    intentData = intent;
                    exportToFile();
                }
                break;
            case 2001:
                if(resultCode != RESULT_OK) break;
                if(intent.getData() != null) {
                    intentData = intent;
                    // An import overwrites the local database, so a confirm dialog (tag 220) comes
                    // first.
                    ConfirmDialogFragment.newInstance(null,220 , getString(R.string.backup_dialog_title_import), getString(R.string.backup_dialog_message_import),getString(R.string.backup_dialog_button_ok), getString(R.string.backup_dialog_button_cancel),null,true).show(getFragmentManager(), "fragment_dialog");
                }
                break;

        }


    }


    ///////////////////// ここからは GoogleApiClient のコールバック /////////////////////


    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(LOGTAG, "APIクライアント接続完了");

        // Resumes the run parked by onDialogResult; with no parked run, only the interrupted
        // message is shown.
        switch (connectionStage) {
            case 10:
                syncThenContinue(1);
                break;
            case 11:
                syncThenContinue(2);
                break;
            default:
                Toast.makeText(BackupPrefActivity.this, getString(R.string.backup_error_operation_interrupted), Toast.LENGTH_SHORT).show();
                return;
        }
        // Shown here because the not-connected branch of onDialogResult returned before showing
        // progress.
        showProgress(getString(R.string.backup_progress_message_connect));
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(LOGTAG, "GoogleApiClient connection suspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        Log.i(LOGTAG, "GoogleApiClient接続失敗: " + result.toString());
        // Without a resolution, the Play Services error dialog is shown and the lock released;
        // with one, the resolution screen starts and its result arrives in onActivityResult as
        // request code 3.
        if (!result.hasResolution()) {
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0).show();
            connectionLock = false;
            return;
        }
        try {
            result.startResolutionForResult(this, 3);
        } catch (IntentSender.SendIntentException e) {
            Log.e(LOGTAG, "解決用のActivity起動失敗：" + e.getMessage());
        }
    }


    ///////////////////// ご定型 /////////////////////

    @Override
    protected void onPause() {
        Log.i(LOGTAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.i(LOGTAG, "onResume");
        super.onResume();

        // The client is null on first start and after every onStop, so a new one is built here and
        // any progress dialog or lock left by a stopped run is reset.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this).
                    addApi(Drive.API).
                    addScope(Drive.SCOPE_APPFOLDER).
                    addConnectionCallbacks(this).
                    addOnConnectionFailedListener(this).
                    build();
            hideProgress();
            connectionLock = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d(LOGTAG, "----------onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // Stored so the lock survives recreation, though onResume then clears it when building the
        // new client.
        outState.putBoolean("connection_lock",connectionLock);

    }



    @Override
    protected void onStop() {
        Log.i(LOGTAG, "onStop");
        // Disconnecting here ties the connection to the started state; onResume builds a new
        // client.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
            googleApiClient = null;
        }

        super.onStop();
    }

}
