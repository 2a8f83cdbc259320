/*
 * Extends the engine's activity, which loads the native library and shows its surface view, with
 * the services the native game uses. onCreate stores the activity in a static context, creates and
 * inits AdmobAndroid, and registers with NetWorkMonitorManager. Resume, pause and destroy are
 * passed on to the ad object, and destroy also unregisters the monitor. The native methods carry
 * network state, a paid reward video and recorded audio back to the game.
 */
package com.dallerel.clashgeneral;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.dallerel.xqgelib.XQGEActivity;

/**
 * The start of the app: the engine's activity, with the ads, network, voice and notification
 * parts that the native game calls.
 */
public class GameActivity extends XQGEActivity {
    private static final String TAG = "GameActivity";

    /**
     * Holds the last created GameActivity for static callers such as getContext. It is null until
     * the first onCreate and is not cleared on destroy.
     */
    private static Context m_context = null;

    AdmobAndroid m_admob = null;
    private AudioRecordThread m_audioRecordThread = null;

    public static Context getContext() {
        return m_context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_context = this;

        m_admob = new AdmobAndroid();
        m_admob.init(this, false);

        NetWorkMonitorManager.getInstance().init(getApplication());
        NetWorkMonitorManager.getInstance().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        m_admob.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        m_admob.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_admob.onDestroy();
        NetWorkMonitorManager.getInstance().unregister(this);
    }

    public void setGameLogEvent(String eventName) {
        Log.i(TAG, "setGameLogEvent:" + eventName);
    }

    public void startAudioRecord() {
        // Each call makes a new thread and overwrites the field, so stopAudioRecord reaches only
        // the latest one.
        m_audioRecordThread = new AudioRecordThread();
        m_audioRecordThread.init(this);
        m_audioRecordThread.start();
    }

    public void stopAudioRecord() {
        // Needs an earlier startAudioRecord, because until then this field is null.
        m_audioRecordThread.myStop();
    }

    public static native void NetworkState(int state);

    public native void APIPlayVideoOkJNI();

    public native void APIInputAudioJNI(byte[] data);
}
