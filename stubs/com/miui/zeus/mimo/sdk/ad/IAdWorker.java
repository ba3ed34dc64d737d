// Stand-in for Xiaomi's MiMo ad SDK (an ad service, not rebuilt here): a banner or interstitial worker.
package com.miui.zeus.mimo.sdk.ad;

public interface IAdWorker {
    void loadAndShow(String positionId);

    void load(String positionId);

    boolean isReady();

    void show();

    void recycle();
}
