/*
 * Schedules local notifications. The static addNotification puts the delay, texts and flag into an
 * intent and starts this service. onStartCommand turns that intent into an elapsed-realtime alarm
 * that sends a broadcast limited to this package. The receiver registered in onCreate clears
 * earlier notifications and posts one that opens GameActivity. The flag is the alarm's request
 * code, so a later request with the same flag replaces the earlier alarm, and a delay of -1
 * cancels it.
 */
package com.dallerel.clashgeneral;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.evtato.legion.huawei.R;

import java.util.Timer;

public class PushService extends Service {

    /**
     * 通知栏id
     */
    private static final int GRAY_SERVICE_ID = 1001;


    private AlarmManager manager;
    private int flag;
    static Timer timer = null;

    /**
     * Used both as the notification channel ID and as the broadcast action that links the alarm to
     * the receiver.
     */
    private static final String action = "com.top.legion.war.clash.battle.td.push";
    /**
     * Taken once, when the class is first loaded, from GameActivity.getContext().
     * cleanAllNotification depends on it.
     */
    public static Context context = GameActivity.getContext();

    /**
     * Cancels every notification posted by this app and stops the static timer if there is one.
     */
    public static void cleanAllNotification() {
        System.out.println("context"+context);
        System.out.println("清除通知");

        NotificationManager mn = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        if (mn != null) {
            mn.cancelAll();
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } else System.out.println("目前还没有发送过通知！");
    }

    /**
     * delayTime is in milliseconds and is added to elapsedRealtime; for example 60000 fires after
     * one minute.
     */
    public static void addNotification(int delayTime,
                                       String tickerText,
                                       String contentTitle,
                                       String contentText, int flag) {

        System.out.println("通知的时 间是：" + delayTime);
        System.out.println("在service中添加通知");


        Intent intent = new Intent(GameActivity.getContext(), PushService.class);
        intent.putExtra("delayTime", delayTime);
        intent.putExtra("tickerText", tickerText);
        intent.putExtra("contentTitle", contentTitle);
        intent.putExtra("contentText", contentText);
        intent.putExtra("flag", flag);
        GameActivity.getContext().startService(intent);
    }

    public BroadcastReceiver receiver;

    @Override
    public void onCreate() {
        Log.e("addNotification", "===========create=========");
        // Runs on each alarm broadcast. cancelAll runs first, so each new notification replaces
        // the app's earlier ones.
        receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {

                NotificationManager mn = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                System.out.println("mn:" + mn);

                if (mn != null) {
                    mn.cancelAll();

                } else System.out.println("目前还没有发送过通知！");

                // From Android 8 a notification shows only in a channel; creating it again changes nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mn.createNotificationChannel(new NotificationChannel(action, getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
                }
                NotificationCompat.Builder notification = new NotificationCompat.Builder(PushService.this, action);
                Intent notificationIntent = new Intent(PushService.this, GameActivity.class);
                notificationIntent.putExtra("ClickNotification", "entry");
                // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
                // PendingIntent with its extras refreshed. An explicit mutability flag is required
                // when targeting API 31 and later.
                PendingIntent pendingIntent = PendingIntent.getActivity(PushService.this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                notification.setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                        .setContentTitle(intent.getStringExtra("contentTitle"));
                notification.setContentText(intent.getStringExtra("contentText"))
                        .setTicker(intent.getStringExtra("tickerText"));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    notification
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setColor(0xff000000);
                } else {
                    notification
                            .setSmallIcon(R.drawable.ic_launcher);
                }


                // The ID is the current time in milliseconds cut down to int, so posts made in
                // different milliseconds get different IDs.
                mn.notify((int) System.currentTimeMillis(), notification.build());


            }

        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        // Not exported, so only broadcasts from inside this app reach the receiver; this matches
        // setPackage below.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The first read of an extra throws when the intent is null, and that case returns early.
        try {
            // bails out when the service is restarted with a null intent
            intent.getIntExtra("delayTime", 0);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        System.out.println("进入onStartcommand");
        flag = intent.getIntExtra("flag", 0);


        manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        long triggerAtTime;

        triggerAtTime = SystemClock.elapsedRealtime() + intent.getIntExtra("delayTime", 0);
        Intent i = new Intent();

        i.putExtra("flag", flag);
        i.putExtra("contentText", intent.getStringExtra("contentText"));
        i.putExtra("contentTitle", intent.getStringExtra("contentTitle"));
        i.putExtra("tickerText", intent.getStringExtra("tickerText"));
        i.setAction(action);
        i.setPackage(getPackageName());
        // Using flag as the request code with FLAG_UPDATE_CURRENT means two calls with flag 3
        // yield one PendingIntent. AlarmManager.set then replaces the first alarm, so only the
        // second one fires.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, flag, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // ELAPSED_REALTIME does not wake the device; an alarm that falls due during sleep is
        // delivered on the next wake.
        manager.set(AlarmManager.ELAPSED_REALTIME, triggerAtTime, pendingIntent);

        // With -1 the alarm was just set and is cancelled at once, which removes any pending alarm
        // for that flag.
        if (intent.getIntExtra("delayTime", 0) == -1)
            manager.cancel(pendingIntent);

        // The default return lets the system restart the service with a null intent, which the
        // check at the top handles.
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }
}
