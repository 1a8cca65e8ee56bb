/*
 * Receives the PinService binder when a client binds and exposes the service through getService,
 * which returns null before the connection is made and after it drops. The cast in
 * onServiceConnected works only for a binder from the same process.
 */
package com.cytetro.miminote.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public class PinServiceConnection implements ServiceConnection {

    private PinService service;

    public PinServiceConnection(Context context) {
    }

    public PinService getService() {
        return service;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        Log.d("PIN_SERVICE_CONNECTION", "onServiceConnected");
        PinService.PinBinder pinBinder = (PinService.PinBinder) binder;
        service = pinBinder.getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d("PIN_SERVICE_CONNECTION", "onServiceDisconnected");
        service = null;
    }
}
