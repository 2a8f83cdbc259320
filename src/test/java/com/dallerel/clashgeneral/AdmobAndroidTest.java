/*
 * Drives the app's AdmobAndroid, reached through the launched GameActivity's m_admob field,
 * against a RewardAd that fills on load and pays its reward on show. Results are read in two
 * places: Engine's record of native calls, where a payment is an APIPlayVideoOkJNI call, and the
 * per-tag log messages that ShadowLog captures. To test a failed load and a play without a reward,
 * the private reward ad is swapped out by reflection.
 */
package com.dallerel.clashgeneral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.reward.RewardAd;
import com.huawei.hms.ads.reward.RewardAdLoadListener;
import com.huawei.hms.ads.reward.RewardAdStatusListener;

import engine.Engine;
import host.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AdmobAndroidTest {
    private AdmobAndroid admob;

    @Before
    public void launch() {
        admob = ((GameActivity) Start.launch().get()).m_admob;
        // Calls made during launch are dropped, so each test counts only its own calls.
        Engine.reset();
    }

    private List<String> logged(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void rewardedVideoPaysOnceAfterTheRewardAndLogsItsEvents() {
        admob.loadADRewardVideo();
        assertTrue(admob.rewardVideoEnable());
        admob.showADRewardVideo();

        // One rewarded show gives one payment. Afterwards no video is ready until the next load.
        assertEquals(1, Engine.callsTo("APIPlayVideoOkJNI").size());
        assertFalse(admob.rewardVideoEnable());
        // The fill event comes from the load, show from opening the ad, and finish from the
        // reward.
        assertEquals(List.of("setGameLogEvent:ad_video_fill", "setGameLogEvent:ad_video_show",
                "setGameLogEvent:ad_video_finish"), logged("GameActivity"));
    }

    /** An ad whose load fails, or that closes without a reward. */
    private void useRewardAd(boolean fills) throws Exception {
        Field field = AdmobAndroid.class.getDeclaredField("m_rewardAd");
        field.setAccessible(true);
        // An anonymous subclass. Its context and unit id go to a constructor that ignores them.
        field.set(admob, new RewardAd(null, "") {
            @Override
            public void loadAd(AdParam adParam, RewardAdLoadListener listener) {
                if (fills) {
                    super.loadAd(adParam, listener);
                } else {
                    // Reports a failed load with an error code instead of filling.
                    listener.onRewardAdFailedToLoad(3);
                }
            }

            @Override
            public void show(Activity activity, RewardAdStatusListener listener) {
                // Opens and closes without calling onRewarded, so the ad plays through without a
                // reward.
                listener.onRewardAdOpened();
                listener.onRewardAdClosed();
            }
        });
    }

    @Test
    public void nothingIsPaidWithoutALoadedAdAndAReward() throws Exception {
        // With nothing loaded, a show logs no event.
        admob.showADRewardVideo();
        assertEquals(List.of(), logged("GameActivity"));

        useRewardAd(false);
        admob.loadADRewardVideo();
        assertFalse(admob.rewardVideoEnable());

        useRewardAd(true);
        admob.loadADRewardVideo();
        admob.showADRewardVideo();
        // Fill and show are logged, but without a reward there is neither a finish event nor a
        // payment.
        assertEquals(List.of(), Engine.callsTo("APIPlayVideoOkJNI"));
        assertEquals(List.of("setGameLogEvent:ad_video_fill", "setGameLogEvent:ad_video_show"), logged("GameActivity"));

        admob.loadADInterstitial();
        admob.showADInterstitial();
        assertFalse(admob.interstitialEnable());
    }

    @Test
    public void privacyCheckRunsOnceOnTheUiThread() {
        // Called twice, the privacy check logs ShowGDPR only once. The check at 227 finds no
        // thread of a class nested in AdmobAndroid, so the check does not start a thread of its
        // own.
        admob.SetCheckGDPR();
        admob.SetCheckGDPR();

        assertEquals(1, logged("HW_AD").stream().filter("ShowGDPR"::equals).count());
        assertTrue(Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getEnclosingClass() == AdmobAndroid.class));
    }
}
