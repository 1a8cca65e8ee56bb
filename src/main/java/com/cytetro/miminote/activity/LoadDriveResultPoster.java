package com.cytetro.miminote.activity;

/**
 * Run through LoadDbFromDriveTask's Handler, it passes that task's outcome to finishRestore.
 */
class LoadDriveResultPoster implements Runnable {

    final LoadDbFromDriveTask task;

    LoadDriveResultPoster(LoadDbFromDriveTask loadDriveTask) {
        task = loadDriveTask;
    }

    @Override
    public void run() {
        task.activity.finishRestore(task.succeeded, task.message);
    }
}
