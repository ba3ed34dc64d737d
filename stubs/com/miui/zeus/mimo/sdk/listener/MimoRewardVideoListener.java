// Stand-in for Xiaomi's MiMo ad SDK (an ad service, not rebuilt here): what a rewarded video tells of its playing.
package com.miui.zeus.mimo.sdk.listener;

public interface MimoRewardVideoListener extends MimoAdListener {
    void onVideoStart();

    void onVideoPause();

    void onVideoComplete();
}
