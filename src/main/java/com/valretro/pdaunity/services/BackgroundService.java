/*
 * Runs as a started, unbound foreground service. onCreate posts a low-importance ongoing
 * notification. onStartCommand logs the server time and asks to be restarted if killed. onDestroy
 * takes the notification down again.
 */
package com.valretro.pdaunity.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.valretro.pdaunity.R;
import com.valretro.pdaunity.utils.common.SystemClockUtils;
import com.valretro.pdaunity.utils.tools.Log;

/**
 * Started by MenuFragmentActivity for as long as the menu lives. It keeps the app's process in
 * the foreground while the PDA sits idle, so the process, the date-change receiver and the
 * server clock held by SystemClockUtils are not dropped. On API 26+ it is started with
 * startForegroundService and must post its notification at once.
 */
public class BackgroundService extends Service {
    private static final String CHANNEL_ID = "background_service";
    /**
     * startForeground rejects an id of 0, so this id must stay non-zero.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs once per instance, before the first onStartCommand, so the notification is
        // posted as early as startForegroundService requires.
        startForeground(NOTIFICATION_ID, buildNotification());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After the system restarts the service, the process is new: this loads the server time
        // cached at the last sync back into SystemClockUtils.
        Log.i("BackgroundService 启动，服务器时间：" + SystemClockUtils.getInstance().getServerTime());
        // START_STICKY makes the system recreate the service after it is killed and call
        // onStartCommand again with a null intent. The intent is not read here, so a null intent
        // is fine.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the notification.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind, so the service only runs when it is started.
        return null;
    }

    private Notification buildNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            // Creating a channel whose id already exists does not add a second one, so repeating
            // this in each onCreate does not multiply channels.
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // setOngoing keeps the user from swiping the notification away while the service runs.
        return builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("正在运行")
                .setOngoing(true)
                .build();
    }
}
