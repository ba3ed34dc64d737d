// Stand-in for Xiaomi's MiMo ad SDK (an ad service, not rebuilt here): what a worker tells of its ad.
package com.miui.zeus.mimo.sdk.listener;

public interface MimoAdListener {
    void onAdPresent();

    void onAdClick();

    void onAdDismissed();

    void onAdFailed(String message);

    void onAdLoaded(int count);

    void onStimulateSuccess();
}
