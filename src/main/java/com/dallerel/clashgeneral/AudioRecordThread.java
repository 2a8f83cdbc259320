/*
 * Captures mono 16-bit PCM at 8000 Hz from the microphone on its own thread and passes each
 * 4800-byte buffer to the game through APIInputAudioJNI. It keeps going until myStop clears the
 * run flag and releases the recorder. The flag and the recorder are static, so every instance
 * shares them. init must set the activity before start.
 */
package com.dallerel.clashgeneral;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public class AudioRecordThread extends Thread {

    static final int frequency = 8000;
    static final int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
    static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

    private GameActivity m_myGameActivity = null;
    static volatile boolean m_bRun = true;
    static AudioRecord m_audioRecord = null;

    public void init(GameActivity a) {
        m_myGameActivity = a;
    }

    @Override
    public void run() {
        try {
            Log.i("myaudio", "start");
            if(m_audioRecord == null)
                m_audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,
                        channelConfiguration,
                        audioEncoding,
                        4800);
            if(m_audioRecord == null)
                return;
            // 4800 bytes are 2400 16-bit samples, which is 0.3 seconds of audio at 8000 Hz.
            byte[] buffer = new byte[4800];
            m_audioRecord.startRecording();// 开始录制
            m_bRun = true;
            while (m_bRun) {

                    int read = m_audioRecord.read(buffer, 0, 4800);
                    m_myGameActivity.APIInputAudioJNI(buffer);
                    Log.i("myaudio", "data:"+read);
            }
            Log.i("myaudio", "thread stop");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the flag ends the loop after its current read. stop() is called only on an
     * initialized recorder, because AudioRecord.stop throws IllegalStateException otherwise.
     */
    public void myStop() {
        m_bRun = false;
        if(m_audioRecord != null){
            try {
                Log.i("myaudio", "stage is stop");
                if(m_audioRecord.getState()==AudioRecord.STATE_INITIALIZED) {
                    m_audioRecord.stop();
                }
                m_audioRecord.release();//释放资源
                // Nulled so that the next run builds a fresh recorder.
                m_audioRecord = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
