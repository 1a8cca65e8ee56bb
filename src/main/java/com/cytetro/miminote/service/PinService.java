/*
 * Keeps up to ten notes pinned as ongoing notifications and remembers which ones across restarts.
 * A client binds, and onBind builds all state: preferences, the notification manager, an empty id
 * set and the notification channel. It then loads the saved ids and posts a notification for each
 * note the provider still returns. pin, unpin, unpinAll and clearPins change the id set, post or
 * cancel the matching notification, and write the set back as a JSON array under "key_ids". Every
 * public method relies on fields set in onBind, so binding must come first.
 */
package com.cytetro.miminote.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import app.note.model.DateFormats;
import app.prefs.AppPreferences;

import com.cytetro.miminote.R;
import com.cytetro.miminote.activity.MainActivity;
import com.cytetro.miminote.provider.NoteContract;

import java.text.ParseException;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class PinService extends Service {

    /**
     * Set in onBind and used by savePinnedIds; being static, it is shared by every instance of the
     * service.
     */
    private static SharedPreferences preferences;
    private AppPreferences settings;
    private IBinder binder;
    private NotificationManager notificationManager;
    /**
     * Ids of the pinned notes; each has a notification tagged "pinnedNote" with the id as its
     * number.
     */
    private HashSet<Integer> pinnedIds;
    private Cursor cursor;

    public class PinBinder extends Binder {
        PinService getService() {
            return PinService.this;
        }
    }

    /**
     * Rebuilds pinnedIds from the "key_ids" string. String entries of the preference file are
     * copied into a Bundle first, so a key holding another type reads as absent. If the JSON does
     * not parse, the set stays empty because it was cleared; an array entry that is not a number
     * becomes 0 through optInt.
     */
    private void loadPinnedIds() {
        Bundle bundle = new Bundle();
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("pin_service", Context.MODE_PRIVATE);
        Map<String, ?> keys = preferences.getAll();
        Set<String> set = keys.keySet();
        pinnedIds.clear();
        for (String key : set) {
            Object obj = keys.get(key);
            if( obj instanceof String) {
                bundle.putString(key, (String) obj);
            }
        }
        String json = bundle.getString("key_ids", null);
        if (json != null) {
            Log.d("PIN_SERVICE", json);
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0, size = jsonArray.length(); i < size; i++) {
                    pinnedIds.add(jsonArray.optInt(i));
                }
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Posts a notification for each saved id whose note the provider still returns, and removes
     * any id with no row, so the saved list shrinks to notes that exist. Example: saved [3, 7]
     * with note 7 deleted shows note 3 only and stores [3].
     */
    private void restorePins() {
        String text, updateDate, creationDate, formattedDate;
        Uri uri;
        Calendar calendar;
        // One calendar serves the whole loop, so a date that fails to parse shows whatever time
        // the calendar last held (the current time for the first note).
        calendar = Calendar.getInstance();
        Iterator<Integer> iterator = pinnedIds.iterator();
        while (iterator.hasNext()) {
            int id = iterator.next();
            uri = Uri.withAppendedPath(NoteContract.CONTENT_URI, String.valueOf(id));
            Log.d("PIN_SERVICE", uri.toString());
            if (cursor != null) cursor.close();
            cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor.moveToFirst()) {
                text = cursor.getString(cursor.getColumnIndex("text"));
                updateDate = cursor.getString(cursor.getColumnIndex("update_date"));
                creationDate = cursor.getString(cursor.getColumnIndex("creation_date"));
                try {
                    // sort orders 0 and 1 show the update date, the others the creation date
                    if (settings.sortOrder == 0 || settings.sortOrder == 1) {
                        calendar.setTime(DateFormats.dateTimeFormat.parse(updateDate));
                    } else {
                        calendar.setTime(DateFormats.dateTimeFormat.parse(creationDate));
                    }
                } catch (ParseException e) {
                    Log.e("PIN_SERVICE", e.toString());
                }

                formattedDate = DateFormats.minuteFormat.format(calendar.getTime());
                showNotification(id, text, formattedDate);
            } else {
                iterator.remove();
            }
        }
        savePinnedIds();
    }

    /**
     * Replaces the stored array with the whole set; commit writes synchronously, so the ids are on
     * disk when this returns.
     */
    private void savePinnedIds() {
        JSONArray jsonArray = new JSONArray();
        Iterator<Integer> iterator = pinnedIds.iterator();
        while (iterator.hasNext()) {
            int id = iterator.next();
            jsonArray.put(id);
            Log.d("PIN_SERVICE", "SAVED : " + id);
        }
        preferences.edit().putString("key_ids", jsonArray.toString()).commit();
    }

    public void clearPins() {
        pinnedIds.clear();
        notificationManager.cancelAll();
        savePinnedIds();
    }

    public void showNotification(int id, String title, String date) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("note_id", id);
        intent.setAction("com.cytetro.miminote.OPEN_NOTE");
        // PendingIntents are matched on action and data but not extras, so putting the intent's
        // own URI, which includes the id, into its data gives each note its own PendingIntent.
        // With request code 0 and FLAG_UPDATE_CURRENT, every notification would otherwise open the
        // last note shown.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentTitle(title)
            .setContentText(date)
            .setContentIntent(pendingIntent)
            .setSmallIcon(R.drawable.ic_filter)
            .setPriority(Notification.PRIORITY_MAX)
            .setAutoCancel(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(getResources().getColor(R.color.notification_color));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Must match the channel id created in onBind for the notification to post on Android
            // O and later.
            builder.setChannelId("channnel_pin");
        }
        Notification notification = new Notification.BigTextStyle(builder)
            .bigText(title)
            .setBigContentTitle(title)
            .build();
        // The ongoing flag keeps the user from swiping it away, so it leaves only when the app
        // cancels it.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notificationManager.notify("pinnedNote", id, notification);
    }

    public void unpinAll(List<Integer> pins) {
        for (int id : pins) {
            unpin(id);
        }
        savePinnedIds();
    }

    public boolean isPinned(int id) {
        return pinnedIds.contains(id);
    }

    public int getPinnedCount() {
        return pinnedIds.size();
    }

    /**
     * Returns false when ten notes are pinned and id is new, or when the provider has no row for
     * id. An id already pinned passes the limit check and only gets its notification refreshed:
     * with ten pinned, pin(4) for a pinned 4 returns true, while pin(11) for a new note returns
     * false.
     */
    public boolean pin(int id) {
        if (!isPinned(id) && pinnedIds.size() >= 10) {
            return false;
        }
        Uri uri = Uri.withAppendedPath(NoteContract.CONTENT_URI, String.valueOf(id));
        Log.d("PIN_SERVICE", uri.toString());
        if (cursor != null) cursor.close();
        cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor.moveToFirst()) {
            String text = cursor.getString(cursor.getColumnIndex("text"));
            String updateDate = cursor.getString(cursor.getColumnIndex("update_date"));
            String creationDate = cursor.getString(cursor.getColumnIndex("creation_date"));
            Calendar calendar = Calendar.getInstance();
            try {
                // sort orders 0 and 1 show the update date, the others the creation date
                if (settings.sortOrder == 0 || settings.sortOrder == 1) {
                    calendar.setTime(DateFormats.dateTimeFormat.parse(updateDate));
                } else {
                    calendar.setTime(DateFormats.dateTimeFormat.parse(creationDate));
                }
            } catch (ParseException e) {
                Log.e("PIN_SERVICE", e.toString());
            }
            String formattedDate = DateFormats.minuteFormat.format(calendar.getTime());
            pinnedIds.add(id);
            showNotification(id, text, formattedDate);
            savePinnedIds();
            return true;
        }
        return false;
    }

    public void unpin(int id) {
        // HashSet has only remove(Object), so the int is boxed and the element itself is removed.
        pinnedIds.remove(id);
        notificationManager.cancel("pinnedNote", id);
        savePinnedIds();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("PIN_SERVICE", "onBind");
        settings = new AppPreferences(this);
        preferences = getSharedPreferences("pin_service", Context.MODE_PRIVATE);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        pinnedIds = new HashSet<>();
        // The channel has to exist before restorePins posts notifications; low importance keeps
        // them silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            NotificationChannel channel = new NotificationChannel("channnel_pin", name, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(description);
            notificationManager.createNotificationChannel(channel);
        }
        loadPinnedIds();
        restorePins();
        binder = new PinBinder();
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("PIN_SERVICE", "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("PIN_SERVICE", "onDestroy");
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.d("PIN_SERVICE", "onRebind");
        Log.d("PIN_SERVICE", pinnedIds.toString());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("PIN_SERVICE", "onStartCommand Received start id " + startId + " : " + intent);
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("PIN_SERVICE", "onUnbind");
        // Returning true makes later binds call onRebind instead of onBind, so the ids and
        // notifications from the first onBind stay as they are.
        return true;
    }
}
