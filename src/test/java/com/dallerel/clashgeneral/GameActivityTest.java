/*
 * Launches the app once and checks what a started GameActivity holds: the engine's view as its
 * content, a fullscreen window, a reward ad in its ad object and one network callback. It then
 * runs pause, stop and destroy and checks that the ad object's lifecycle log lines come in that
 * order.
 */
package com.dallerel.clashgeneral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.WindowManager;

import com.dallerel.xqgelib.XQGESurfaceView;

import host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Test
    public void startShowsTheEngineViewAndStartsTheParts() throws Exception {
        ActivityController<?> controller = Start.launch();
        GameActivity activity = (GameActivity) controller.get();

        // Start.engineView takes the first child of the content view.
        assertTrue(Start.engineView(activity) instanceof XQGESurfaceView);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // m_rewardAd is private, so it is read through reflection.
        Field rewardAd = AdmobAndroid.class.getDeclaredField("m_rewardAd");
        rewardAd.setAccessible(true);
        assertNotNull(rewardAd.get(activity.m_admob));
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The count must be exactly one, so a second registration would fail this check.
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());

        controller.pause().stop().destroy();
        assertEquals(List.of("init", "SDK onResume", "SDK onPause", "SDK onDestroy"),
                ShadowLog.getLogsForTag("HW_AD").stream().map(l -> l.msg).collect(Collectors.toList()));
    }
}
