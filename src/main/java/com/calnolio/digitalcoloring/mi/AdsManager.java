/*
 * Runs banner, interstitial and rewarded video ads for UnityPlayerActivity.CurrentActivity through
 * public static entry points, keeping all state in static fields shared by every call. Each entry
 * point posts its work to the activity's UI thread, creates or recycles a worker from
 * AdWorkerFactory, and depends on listener callbacks to set the flags that later calls check.
 * Banners and interstitials each get a one-minute cooldown that a delayed Handler task clears.
 * Rewarded video loops through load, show, report and reload, and its completion callback tells
 * the Unity object GlobalControl which reward to grant. ShowInt expects InitIntAds to have created
 * the interstitial worker already.
 */
package com.calnolio.digitalcoloring.mi;

import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.ad.IRewardVideoAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.ad.common.pojo.AdType;

public class AdsManager {
    /**
     * Log tag used only by the rewarded video callbacks.
     */
    static String TAG="InitRewardVideo";
    /**
     * True from the rewarded worker's onAdLoaded until completion, failure, or a dismissal with
     * nothing ready; InitRewardVideo does nothing while it is set.
     */
    static boolean loadVideo =false;
    /**
     * Given to the rewarded worker when it is created. The interstitial and banner ids are given
     * later, at load time.
     */
    private static final String PORTRAIT_POS_ID = "YOUR_REWARD_VIDEO_POS_ID";
    static IRewardVideoAdWorker mPortraitVideoAdWorker;
    private static final String POSITION_ID = "YOUR_INTERSTITIAL_POS_ID";
    static IAdWorker mAdWorker;
    /**
     * Set when an interstitial loads or is presented and cleared on dismissal or failure. While it
     * is set, InitIntAds does nothing, and it combines with isIntTimeLimit to block ShowInt.
     */
    static boolean showFlag =false;
    /**
     * Set for 60,000 ms after an interstitial is presented.
     */
    static boolean isIntTimeLimit = false;
    private static final String BANNER_POS_ID = "YOUR_BANNER_POS_ID";
    static IAdWorker mBannerAd;
    /**
     * Holder view for the banner. It is created and added to the window once, then hidden or shown
     * on later calls.
     */
    static FrameLayout mbannerlayout;
    static FrameLayout layout;
    /**
     * Set for 60,000 ms when a visible banner is removed. AddBannerAds refuses to run during that
     * window.
     */
    static boolean isBannerTimeLimit = false;
    static boolean isBannerShow =false;
    /**
     * Reward key saved by ShowRewardVideo and read in onVideoComplete. An empty or unknown key
     * matches no case, so no reward message is sent.
     */
    static String rewardVideoEvents = "";

    /**
     * Quits while in cooldown or while a banner is showing. Then it clears any old worker and
     * builds a new one that loads and shows into the bottom holder.
     */
    public static void AddBannerAds(){
        if (isBannerTimeLimit) {
            return;
        }
        if (isBannerShow){
            return;
        }

        // isBannerShow is false by this point, so the removal only recycles and hides and does not
        // start a cooldown. Its UI runnable is posted first, so it runs before the new worker is
        // created and the holder is made visible again.
        RemoveBannerAds();

        UnityPlayerActivity.CurrentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mbannerlayout==null){
                        mbannerlayout = new FrameLayout(UnityPlayerActivity.CurrentActivity);
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
                        );
                        // MATCH_PARENT width with bottom gravity pins the holder along the bottom
                        // edge of the content window.
                        lp.gravity= Gravity.BOTTOM|Gravity.CENTER;
                        UnityPlayerActivity.CurrentActivity.getWindow().addContentView(mbannerlayout, lp);
                    }

                    mbannerlayout.setVisibility(View.VISIBLE);
                    mBannerAd = AdWorkerFactory.getAdWorker(UnityPlayerActivity.CurrentActivity, mbannerlayout, new MimoAdListener() {
                        @Override
                        public void onAdPresent() {
                            Log.e("BannerAd","onAdPresent");
                        }

                        @Override
                        public void onAdClick() {
                            Log.e("BannerAd","onAdClick");
                        }

                        @Override
                        public void onAdDismissed() {
                        }

                        @Override
                        public void onAdFailed(String s) {
                            Log.e("BannerAd","onAdFailed"+s);
                            // Clearing the flag lets the next AddBannerAds call try again right
                            // away.
                            isBannerShow = false;
                        }

                        @Override
                        public void onAdLoaded(int i) {
                            Log.i("BannerAd", "onAdLoaded: ----");
                            isBannerShow = true;
                            // On the first run the banner is recycled once and loaded again
                            if (mBannerAd != null && UnityPlayerActivity.isFirstRun) {
                                try {
                                    mBannerAd.recycle();
                                    mBannerAd = null;
                                    UnityPlayerActivity.isFirstRun = false;
                                    isBannerShow =false;
                                    AddBannerAds();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onStimulateSuccess() {
                        }
                    }, AdType.AD_BANNER);

                    mBannerAd.loadAndShow(BANNER_POS_ID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Recycles the banner worker and hides its holder. If a banner was showing and no cooldown was
     * running, it also starts a one-minute cooldown.
     */
    public static void RemoveBannerAds(){
        if (!isBannerTimeLimit){
            if (isBannerShow){
                isBannerTimeLimit = true;
                // Handler() with no argument binds to the calling thread's Looper, so this branch
                // must be reached from a thread that has one.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        isBannerTimeLimit = false;
                    }
                }, 1000* 60);
            }
        }
        UnityPlayerActivity.CurrentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reset on the UI thread, after the flags above were read on the calling thread,
                // so the cooldown decision sees the state from before removal.
                isBannerShow = false;
                if (mBannerAd != null) {
                    try {
                        mBannerAd.recycle();
                        mBannerAd = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (mbannerlayout != null){
                    mbannerlayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Replaces any interstitial worker with a new one attached to the window's decor view, then
     * starts a load unless the worker is already ready. Skipped while showFlag says an ad is
     * loaded or showing.
     */
    public static void InitIntAds(){
        if (showFlag){
            return;
        }

        UnityPlayerActivity.CurrentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i("InitintersAd'", "run: ");
                    if (mAdWorker != null) {
                        mAdWorker.recycle();
                    }
                    mAdWorker = AdWorkerFactory.getAdWorker(UnityPlayerActivity.CurrentActivity, (ViewGroup) UnityPlayerActivity.CurrentActivity.getWindow().getDecorView(), new MimoAdListener() {

                        @Override
                        public void onAdPresent() {
                            Log.e("InitintersAd","onAdPresent");
                            showFlag =true;
                            // The cooldown starts only if none is running, so a second
                            // presentation inside the minute does not extend it.
                            if (!isIntTimeLimit){
                                isIntTimeLimit = true;
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        isIntTimeLimit = false;
                                    }
                                }, 1000 * 60);
                            }
                        }

                        @Override
                        public void onAdClick() {
                            Log.e("InitintersAd","onAdClick");
                        }

                        @Override
                        public void onAdDismissed() {
                            Log.e("InitintersAd","onAdDismissed");
                            showFlag=false;
                        }

                        @Override
                        public void onAdFailed(String s) {
                            Log.e("InitintersAd","onAdFailed"+s);
                            showFlag=false;
                        }

                        @Override
                        public void onAdLoaded(int i) {
                            Log.e("InitintersAd","ad loaded"+i);
                            // With showFlag set after this load, ShowInt is blocked if the last
                            // presentation was under a minute ago. It stays blocked until the
                            // Handler clears isIntTimeLimit.
                            showFlag=true;
                        }

                        @Override
                        public void onStimulateSuccess() {
                        }
                    }, AdType.AD_INTERSTITIAL);

                    if(!mAdWorker.isReady()){
                        mAdWorker.load(POSITION_ID);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void ShowInt(){
        // It returns only when both flags are set. For example, if an ad was presented 30 s ago
        // and a new one has since loaded, the call is ignored. After dismissal, showFlag is false
        // and the call goes ahead.
        if (isIntTimeLimit&&showFlag)
        {
            return;
        }

        UnityPlayerActivity.CurrentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the worker is not ready, this call starts a load instead of showing. The
                    // ad appears only on a later ShowInt.
                    if(!mAdWorker.isReady())
                    {
                        InitIntAds();
                    }
                    else
                    {
                        mAdWorker.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void InitRewardVideo() {
        // loadVideo is true from onAdLoaded until completion, closing or failure, so repeated calls
        // do not replace a loaded worker.
        if (loadVideo){
            return;
        }

        UnityPlayerActivity.CurrentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i("InitRewardVideo'", "run: ");
                    // Recycling before replacing means only one rewarded worker exists at a time.
                    // This also runs when it is reached from the old worker's own completion
                    // callback.
                    if (mPortraitVideoAdWorker != null) {
                        mPortraitVideoAdWorker.recycle();
                    }
                    mPortraitVideoAdWorker = AdWorkerFactory.getRewardVideoAdWorker(UnityPlayerActivity.CurrentActivity, PORTRAIT_POS_ID, AdType.AD_REWARDED_VIDEO);
                    mPortraitVideoAdWorker.setListener(new MimoRewardVideoListener() {
                        @Override
                        public void onVideoStart() {
                            Log.i(TAG, "onVideoStart");
                        }

                        @Override
                        public void onVideoPause() {
                            Log.i(TAG, "onVideoPause");
                        }

                        @Override
                        public void onVideoComplete() {
                            Log.i(TAG, "onVideoComplete");
                            // Turns the saved key into a GlobalControl method name. Most keys pass
                            // through unchanged, but "UnLockTextureItem" is sent as "UnlockItem".
                            switch (rewardVideoEvents){
                                case "AddDiamonds":
                                    UnityPlayer.UnitySendMessage("GlobalControl","AddDiamonds","");
                                    break;

                                case "AddPromptProps":
                                    UnityPlayer.UnitySendMessage("GlobalControl","AddPromptProps","");
                                    break;

                                case "AddDiamondsWithGameCompleted":
                                    UnityPlayer.UnitySendMessage("GlobalControl","AddDiamondsWithGameCompleted","");
                                    break;

                                case "AddDiamondsWithActivityPuzzleCompleted":
                                    UnityPlayer.UnitySendMessage("GlobalControl","AddDiamondsWithActivityPuzzleCompleted","");
                                    break;

                                case "UnLockTextureItem":
                                    UnityPlayer.UnitySendMessage("GlobalControl","UnlockItem","");
                                    break;

                                case "DoubleSignIn":
                                    UnityPlayer.UnitySendMessage("GlobalControl","DoubleSignIn","");
                                    break;

                                case "CompletedPanelNextPuzzle":
                                    UnityPlayer.UnitySendMessage("GlobalControl","CompletedPanelNextPuzzle","");
                                    break;
                            }

                            // The flag must be cleared first, or the reload below would hit the
                            // guard at the top of InitRewardVideo and return. The reload runs
                            // whether or not a reward was sent.
                            loadVideo = false;

                            InitRewardVideo();
                        }

                        @Override
                        public void onAdPresent() {
                            Log.i(TAG, "onAdPresent");
                        }

                        @Override
                        public void onAdClick() {
                            Log.i(TAG, "onAdClick");
                        }

                        @Override
                        public void onAdDismissed() {
                            Log.i(TAG, "onAdDismissed");
                            // A video closed before its end is spent. Unless the next one has
                            // already loaded, clearing the flag lets the next call load again.
                            loadVideo = mPortraitVideoAdWorker.isReady();
                        }

                        @Override
                        public void onAdFailed(String s) {
                            Log.e(TAG, "onAdFailed : " + s);
                            // Clearing the flag lets the next InitRewardVideo or ShowRewardVideo
                            // call start a new load.
                            loadVideo = false;
                        }

                        @Override
                        public void onAdLoaded(int i) {
                            Log.i(TAG, "onAdLoaded : " + i);
                            // From now on, InitRewardVideo will not replace this worker until the
                            // video completes, fails or is dismissed.
                            loadVideo = true;
                        }

                        @Override
                        public void onStimulateSuccess() {
                            Log.i(TAG, "onStimulateSuccess");
                        }
                    });

                    if(!mPortraitVideoAdWorker.isReady()){
                        mPortraitVideoAdWorker.load();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The key is stored before the UI task is posted. If two calls come before a video completes,
     * the later key decides the reward.
     */
    public static void ShowRewardVideo(String rewardVideoEvents){
        AdsManager.rewardVideoEvents = rewardVideoEvents;
        UnityPlayerActivity.CurrentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the worker exists but is not ready, Unity is told the show failed, with
                    // the key passed back, and a reload starts. Any other case tries to show.
                    if(mPortraitVideoAdWorker != null&&!mPortraitVideoAdWorker.isReady()) {
                        UnityPlayer.UnitySendMessage("GlobalControl","RewardVideoFailsToLoad",AdsManager.rewardVideoEvents);
                        InitRewardVideo();
                    }
                    else
                        mPortraitVideoAdWorker.show();
                } catch (Exception e) {
                    // Any exception during the show attempt is reported to Unity as the same load
                    // failure, so the game always gets some reply.
                    UnityPlayer.UnitySendMessage("GlobalControl","RewardVideoFailsToLoad",AdsManager.rewardVideoEvents);
                }
            }
        });
    }

    public static boolean IsRewardVideoLoaded(){
        // False when no worker has been created yet.
        return mPortraitVideoAdWorker != null && mPortraitVideoAdWorker.isReady();
    }
}
