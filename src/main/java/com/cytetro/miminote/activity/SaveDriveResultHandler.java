package com.cytetro.miminote.activity;

/**
 * Run through SaveDbToDriveTask's Handler, it calls updateDriveBackupFile for mode 1 and
 * createDriveBackupFile for mode 2, passing the task's result and contents.
 */
class SaveDriveResultHandler implements Runnable {

    final SaveDbToDriveTask task;

    SaveDriveResultHandler(SaveDbToDriveTask saveDbToDriveTask) {
        task = saveDbToDriveTask;
    }

    @Override
    public void run() {

        switch (task.mode) {
            case 1:
                task.activity.updateDriveBackupFile(task.succeeded, task.message, task.contents);
                break;
            case 2:
                task.activity.createDriveBackupFile(task.succeeded, task.message, task.contents);
                break;

        }


    }
}
