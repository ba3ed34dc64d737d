// Stand-in for Xiaomi's MiMo ad SDK (an ad service, not rebuilt here): the ad kinds AdsManager asks for.
package com.xiaomi.ad.common.pojo;

public enum AdType {
    AD_BANNER,
    AD_INTERSTITIAL,
    AD_REWARDED_VIDEO
}
