/* Stand-in for the Huawei ads SDK, which no registry here serves: the called members only. */
package com.huawei.hms.ads.reward;

import android.app.Activity;
import android.content.Context;

import com.huawei.hms.ads.AdParam;

/** Every load fills at once; a shown ad plays through to its reward and closes. */
public class RewardAd {
    private boolean loaded = false;

    /**
     * The context and ad unit are ignored here. The SDK requests its ads for that unit.
     */
    public RewardAd(Context context, String adUnitId) {
    }

    public void loadAd(AdParam adParam, RewardAdLoadListener listener) {
        loaded = true;
        listener.onRewardedLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, RewardAdStatusListener listener) {
        loaded = false;
        listener.onRewardAdOpened();
        listener.onRewarded(new Reward());
        listener.onRewardAdClosed();
    }
}
