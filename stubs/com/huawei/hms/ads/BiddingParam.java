/* Stand-in for the Huawei ads SDK, which no registry here serves: the called members only. */
package com.huawei.hms.ads;

public class BiddingParam {
}
