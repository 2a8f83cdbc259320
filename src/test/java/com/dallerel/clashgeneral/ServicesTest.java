/*
 * Each test launches the app through Start, takes its GameActivity and clears the engine's record,
 * then drives one service from outside. A fake microphone feeds AudioRecordThread until the game
 * stops it. The ConnectivityManager callback registered at launch is called by hand while the
 * active network changes. PushService schedules an alarm, and firing the alarm's PendingIntent
 * shows a notification. What the game receives is read back from Engine.callsTo, and Android state
 * from Robolectric shadows.
 */
package com.dallerel.clashgeneral;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.evtato.legion.huawei.R;

import engine.Engine;
import host.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** Voice input, network state and local notifications, from a started app. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private ActivityController<?> controller;
    private GameActivity activity;

    @Before
    public void launch() {
        controller = Start.launch();
        activity = (GameActivity) controller.get();
        // Calls made while starting up are dropped, so the assertions see only this test's calls.
        Engine.reset();
    }

    @After
    public void clearMicrophone() {
        // ShadowAudioRecord holds the microphone source statically, so it is cleared to keep it
        // from reaching another test's recorder.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordedBlocksReachTheGameUntilStopped() throws Exception {
        byte[] spoken = new byte[4800];
        // A byte pattern (i*7, wrapping past 127), so a shifted or partial copy would not match
        // the check at 365.
        for (int i = 0; i < spoken.length; i++) {
            spoken[i] = (byte) (i * 7);
        }
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // Each read takes 20 ms, so the recording thread loops at a pace that the polling
                // below can catch and stop.
                SystemClock.sleep(20);
                // Every read copies spoken from its start. The first block equals spoken at 365
                // only when the thread asks for exactly 4800 bytes, and a larger request would
                // make this copy throw.
                System.arraycopy(spoken, 0, audioData, offsetInBytes, sizeInBytes);
                return sizeInBytes;
            }
        });

        activity.startAudioRecord();
        // Polls every 20 ms, at most 250 times (about 5 s), until the first audio block reaches
        // the game.
        for (int i = 0; i < 250 && Engine.callsTo("APIInputAudioJNI").isEmpty(); i++) {
            Thread.sleep(20);
        }
        activity.stopAudioRecord();
        // The thread is not exposed, so it is found among the live threads by its type and given 5
        // s to end after myStop.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof AudioRecordThread) {
                thread.join(5000);
                assertFalse(thread.isAlive());
            }
        }

        assertArrayEquals(spoken, (byte[]) Engine.callsTo("APIInputAudioJNI").get(0)[0]);
        // Once the thread has ended, its static recorder field is back to null.
        assertNull(AudioRecordThread.m_audioRecord);
    }

    private List<Integer> netStates() {
        List<Integer> states = new ArrayList<>();
        for (Object[] args : Engine.callsTo("NetworkState")) {
            states.add((Integer) args[0]);
        }
        return states;
    }

    @Test
    public void networkChangesReachTheGameWhileRegistered() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The one callback registered at launch.
        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();

        // Trace: with mobile active, onAvailable gives 2. With Wi-Fi active, onAvailable gives 1.
        // Losing the mobile network while Wi-Fi stays active still gives 1. With no active
        // network, onLost gives 0. The reported value follows the active network, not the Network
        // passed in.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        callback.onAvailable(ShadowNetwork.newInstance(2));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        callback.onAvailable(ShadowNetwork.newInstance(1));
        // the mobile network goes after Wi-Fi is up, then Wi-Fi goes too
        callback.onLost(ShadowNetwork.newInstance(2));
        shadowOf(cm).setActiveNetworkInfo(null);
        callback.onLost(ShadowNetwork.newInstance(1));
        assertEquals(List.of(2, 1, 1, 0), netStates());

        // After destroy unregisters the activity, calls to the old callback add nothing to the
        // game's record.
        controller.pause().stop().destroy();
        callback.onAvailable(ShadowNetwork.newInstance(2));
        callback.onLost(ShadowNetwork.newInstance(2));
        assertEquals(List.of(2, 1, 1, 0), netStates());
    }

    @Test
    public void alarmShowsTheNotificationThatOpensTheGame() throws Exception {
        // PushService reads this static context, so it must be set before the service is used.
        PushService.context = GameActivity.getContext();
        PushService service = Robolectric.buildService(PushService.class).create().get();
        // The first argument is a delay in ms: the alarm checked at 411 fires 60000 ms after now
        // on the elapsed-realtime clock.
        PushService.addNotification(60000, "ticker", "title", "earlier text", 1);
        // Robolectric records started services without running them. So the intent that
        // addNotification started is taken here and passed to onStartCommand by hand.
        service.onStartCommand(shadowOf(activity.getApplication()).getNextStartedService(), 0, 1);
        // A second request with the same id 1. The notification that is shown carries this
        // request's text, not the earlier one's.
        PushService.addNotification(60000, "ticker", "title", "text", 1);
        service.onStartCommand(shadowOf(activity.getApplication()).getNextStartedService(), 0, 2);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) service.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type);
        assertEquals(SystemClock.elapsedRealtime() + 60000, alarm.triggerAtTime);

        // Fires the alarm's PendingIntent. idle() then runs what that posted to the main thread
        // before the notification is read.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("title", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("text", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("ticker", shown.tickerText);
        assertEquals(R.drawable.ic_launcher, shown.getSmallIcon().getResId());
        // The notification's channel must exist on the NotificationManager.
        assertNotNull(nm.getNotificationChannel(shown.getChannelId()));
        assertTrue((shadowOf(shown.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(GameActivity.class.getName(), tap.getComponent().getClassName());
        // A tap opens GameActivity with the ClickNotification extra set to entry.
        assertEquals("entry", tap.getStringExtra("ClickNotification"));

        PushService.cleanAllNotification();
        assertEquals(List.of(), shadowOf(nm).getAllNotifications());

        // With a delay of -1, and after cleanAllNotification, no alarm is left scheduled.
        PushService.addNotification(-1, "ticker", "title", "text", 1);
        service.onStartCommand(shadowOf(activity.getApplication()).getNextStartedService(), 0, 3);
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
