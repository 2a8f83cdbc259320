/*
 * Wraps one rewarded-video ad object from the ads SDK for GameActivity. init turns on SDK logging
 * and user info and creates the RewardAd. loadADRewardVideo requests an ad, and its listener
 * records the result in State_LoadRewardVideo, which rewardVideoEnable reports. showADRewardVideo
 * shows a loaded ad, and its listener calls back into the activity on close only if the SDK
 * granted a reward during that showing. The interstitial methods do nothing and always report
 * false. The consent flag set by SetCheckGDPR is latched only after initialization has finished.
 */
package com.dallerel.clashgeneral;

import android.os.Handler;
import android.util.Log;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BiddingParam;
import com.huawei.hms.ads.reward.Reward;
import com.huawei.hms.ads.reward.RewardAd;
import com.huawei.hms.ads.reward.RewardAdLoadListener;
import com.huawei.hms.ads.reward.RewardAdStatusListener;
import com.huawei.openalliance.ad.inter.HiAd;

public class AdmobAndroid{
    private static final String TAG = "HW_AD";

    /**
     * Load states kept in State_LoadRewardVideo: the load listener sets Success or Failed, a
     * failed show sets Failed, and closing the ad resets it to None.
     */
    private static final int State_Load_None = 0;
    private static final int State_Load_Ing = 1;
    private static final int State_Load_Success = 2;
    private static final int State_Load_Failed = 3;
    private static final long m_LoadWaitTime = 30 * 1000;

    private static final String Interstitial_Ad_Unit_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private static final String RewardVideo_Ad_Unit_ID = "YOUR_REWARD_VIDEO_AD_UNIT_ID";

    private int State_LoadInterstitial_Static = State_Load_None;
    private int State_LoadRewardVideo = State_Load_None;


    private AdmobAndroid m_admobSDK = null;
    private GameActivity m_activity = null;

    private int m_retryAttemptInterstitial = 0;
    private int m_retryAttemptRewardedAd = 0;

    private RewardAd m_rewardAd = null;
    private long m_LoadInterstitialTime = 0;
    private long m_LoadRewardVideoTime = 0;
    /**
     * Set by onRewarded and read then cleared in onRewardAdClosed, so a reward is paid only when
     * onRewarded arrives before the close.
     */
    boolean m_bComplete = false;
    private boolean m_bIsInitAdSdk = false;
    /**
     * Latches true the first time ShowGDPR runs; after that SetCheckGDPR returns at once.
     */
    private boolean m_bCheckGDPR = false;

    private Handler m_handler = null;
    private Runnable m_task = null;

    /**
     * Must run before any load or show, because the RewardAd constructor and every listener use
     * m_activity.
     */
    public void init(GameActivity a,boolean kidsAppRequest) {
        m_admobSDK = this;
        m_activity = a;
        m_bIsInitAdSdk = false;
        Log.d(TAG, "init");
        initAdSdk();
    }

    private void initAdSdk(){
        HiAd.getInstance(m_activity).initLog(false, 4);
        HiAd.getInstance(m_activity).enableUserInfo(true);

        createRewardAd();
        // Set only after the reward ad object exists, so SetCheckGDPR's retry loop waits for the
        // whole setup.
        m_bIsInitAdSdk = true;
    }

    /**
     * Builds the object only when none exists, so calling init again keeps the same RewardAd.
     */
    private void createRewardAd(){
        // create reward ad object
        if(null == m_rewardAd){
            m_rewardAd = new RewardAd(m_activity, RewardVideo_Ad_Unit_ID);
        }
    }

    public void SetCheckGDPR(){
        if(m_bCheckGDPR)
            return;
        if (!m_bIsInitAdSdk) {
            // retry once a second until the SDK is marked as initialized
            try{
                new Thread(){
                    public void run(){
                        try {
                            Log.i(TAG, "SetCheckGDPR Thread sleep");
                            sleep(1000);
                            SetCheckGDPR();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
            catch (Exception e){
                e.printStackTrace();
                Log.i(TAG, "SetCheckGDPR err:"+e);
            }
            return;
        }
        // Runs ShowGDPR on the UI thread. ShowGDPR checks the flag again because several retries
        // can post runnables before the first one sets it.
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShowGDPR();
            }
        });
    }

    private void ShowGDPR(){
        Log.d(TAG, "ShowGDPR");
        if(m_bCheckGDPR)
            return;
        m_bCheckGDPR = true;
    }
    public void onResume(){
        Log.d(TAG, "SDK onResume");
    }

    public void onPause()
    {
        Log.d(TAG, "SDK onPause");

    }

    public void onDestroy() {
        Log.d(TAG, "SDK onDestroy");
    }


    public void loadADInterstitial(){
    }

    public void showADInterstitial(){
    }

    /**
     * Rebuilds the ad object if it is missing, then starts an asynchronous load. The result comes
     * only through the listener below, so rewardVideoEnable stays unchanged until a callback
     * fires.
     */
    public void loadADRewardVideo(){
        if (m_rewardAd == null) {
            m_rewardAd = new RewardAd(m_activity, RewardVideo_Ad_Unit_ID);
        }

        final RewardAdLoadListener rewardAdLoadListener = new RewardAdLoadListener() {
            @Override
            public void onRewardAdFailedToLoad(int errorCode) {
                Log.d(TAG, "HuaweiADS onRewardAdFailedToLoad  errorCode" + errorCode);
                State_LoadRewardVideo = State_Load_Failed;
            }

            @Override
            public void onRewardedLoaded() {
                State_LoadRewardVideo = State_Load_Success;

                // The fill event is logged only on a successful load.
                m_activity.setGameLogEvent("ad_video_fill");
            }
        };

        AdParam.Builder adParamBuilder = new AdParam.Builder();
        BiddingParam biddingParam = new BiddingParam();
        // Adds an empty bidding parameter keyed by the reward unit ID before the request
        // parameters are built.
        adParamBuilder.addBiddingParamMap(RewardVideo_Ad_Unit_ID,biddingParam);

        adParamBuilder.setTMax(500);
        AdParam adParameter = adParamBuilder.build();

        m_rewardAd.loadAd(adParameter, rewardAdLoadListener);
    }

    public void showADRewardVideo(){
        // Cleared before showing so a reward from an earlier showing cannot carry over. If no ad
        // is loaded, nothing is shown and no callback fires.
        m_bComplete = false;
        if (m_rewardAd.isLoaded()) {

            final RewardAdStatusListener rewardListener = new RewardAdStatusListener() {
                //当广告打开，即将显示时回调
                @Override
                public void onRewardAdOpened() {
                    //广告打开，可在此暂停视频等处理
                    Log.d(TAG,"HuaweiADS onRewardAdOpened: ");
                    m_activity.setGameLogEvent("ad_video_show");
                }
                //广告显示失败时回调
                @Override
                public void onRewardAdFailedToShow(int errorCode) {
                    Log.d(TAG,"HuaweiADS onRewardAdFailedToShow: errorCode = " + errorCode);
                    State_LoadRewardVideo = State_Load_Failed;
                }
                //广告关闭时回调
                @Override
                public void onRewardAdClosed() {
                    Log.d(TAG,"HuaweiADS onRewardAdClosed: ");
                    // Back to None, so rewardVideoEnable returns false until loadADRewardVideo
                    // succeeds again.
                    State_LoadRewardVideo = State_Load_None;

                    // Example: onRewarded then onRewardAdClosed calls APIPlayVideoOkJNI and logs
                    // finish. A close with no onRewarded before it grants nothing.
                    if(m_bComplete) {
                        m_activity.APIPlayVideoOkJNI();
                        m_activity.setGameLogEvent("ad_video_finish");
                    }
                    m_bComplete = false;
                }
                //开发者需要给予用户奖励时回调
                @Override
                public void onRewarded(Reward reward) {
                    m_bComplete = true;
                    Log.d(TAG,"HuaweiADS onRewarded: ");
                }
            };


            m_rewardAd.show(m_activity, rewardListener);
        }
    }

    /**
     * True only from a successful load until the ad is closed or fails to show.
     */
    public boolean rewardVideoEnable(){

        if(State_LoadRewardVideo == State_Load_Success) {
            Log.d(TAG , "video: rewardVideoEnable true");
            return true;
        }
        Log.d(TAG , "video: rewardVideoEnable false");

        return false;
    }

    public boolean interstitialEnable(){
        Log.d(TAG , "interstitialEnable false");
        return false;
    }
}
