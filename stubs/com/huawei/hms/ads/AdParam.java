/* Stand-in for the Huawei ads SDK, which no registry here serves: the called members only. */
package com.huawei.hms.ads;

public class AdParam {

    public static class Builder {
        public Builder addBiddingParamMap(String adUnitId, BiddingParam biddingParam) {
            return this;
        }

        public Builder setTMax(int tMax) {
            return this;
        }

        /**
         * Drops every builder setting. The SDK's AdParam carries those settings into the ad
         * request.
         */
        public AdParam build() {
            return new AdParam();
        }
    }
}
