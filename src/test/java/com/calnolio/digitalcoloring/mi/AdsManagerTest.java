/*
 * Checks AdsManager's banner, interstitial and rewarded-video flows under Robolectric, with the
 * main Looper driven by hand so queued ad answers and the one-minute holds only move when a test
 * calls idle or waitSeconds. Every test starts from the static fields reset in launch and from a
 * fresh activity, because AdsManager and UnityPlayerActivity keep their state in statics that
 * would otherwise carry from one test to the next. Ads are counted as visible TextView children of
 * the banner layout or of the window's decor view, and what reaches Unity is read back from log
 * entries tagged UnityPlayer.
 */
package com.calnolio.digitalcoloring.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.ad.IRewardVideoAdWorker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
    private UnityPlayerActivity activity;

    @Before
    public void launch() {
        // Cleared so that only a test which sets it again, as the first banner test does, takes
        // the first-run path.
        UnityPlayerActivity.isFirstRun = false;
        AdsManager.mbannerlayout = null;
        AdsManager.mBannerAd = null;
        AdsManager.isBannerShow = false;
        AdsManager.isBannerTimeLimit = false;
        AdsManager.mAdWorker = null;
        AdsManager.showFlag = false;
        AdsManager.isIntTimeLimit = false;
        AdsManager.mPortraitVideoAdWorker = null;
        AdsManager.loadVideo = false;
        // Runs onCreate, which sets CurrentActivity, and only after the statics above are reset.
        activity = Robolectric.setupActivity(UnityPlayerActivity.class);
    }

    private static void idle() {
        // Runs only the tasks already due, without moving the clock, so load answers posted to the
        // main Looper arrive here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitSeconds(int seconds) {
        // Moves Robolectric's main-Looper clock forward and runs whatever falls due, so the tests
        // can cross a one-minute hold without waiting for real.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The ad placeholders shown directly in the group. */
    private static List<View> ads(ViewGroup group) {
        List<View> ads = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // isShown also needs every ancestor to be visible, so a banner layout set to GONE
            // counts as zero ads even while its placeholder is still attached.
            if (child instanceof TextView && child.isShown()) {
                ads.add(child);
            }
        }
        return ads;
    }

    private int banners() {
        // A null layout means no banner was ever added, which counts as zero.
        return AdsManager.mbannerlayout == null ? 0 : ads(AdsManager.mbannerlayout).size();
    }

    private List<View> fullWindowAds() {
        // Full-window ads are looked for only as direct children of the decor view.
        return ads((ViewGroup) activity.getWindow().getDecorView());
    }

    private static List<String> unity() {
        List<String> messages = new ArrayList<>();
        // Entries come back in the order they were logged, which is why the reward test reads the
        // last one.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void launchMakesTheActivityCurrent() {
        assertSame(activity, UnityPlayerActivity.CurrentActivity);
    }

    @Test
    public void bannerShowsOnceAtTheBottomAfterTheFirstRunReload() {
        UnityPlayerActivity.isFirstRun = true;
        // With isFirstRun set, one AddBannerAds plus an idle must leave a single banner and clear
        // the flag.
        AdsManager.AddBannerAds();
        idle();
        assertEquals(1, banners());
        assertFalse(UnityPlayerActivity.isFirstRun);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) AdsManager.mbannerlayout.getLayoutParams();
        // The mask keeps only the vertical part of the gravity, so a horizontal setting such as
        // CENTER_HORIZONTAL does not affect the check.
        assertEquals(Gravity.BOTTOM, lp.gravity & Gravity.VERTICAL_GRAVITY_MASK);
        assertEquals(activity.getWindow().getDecorView().getWidth(), AdsManager.mbannerlayout.getWidth());

        IAdWorker banner = AdsManager.mBannerAd;
        // A second add while the banner shows must reuse the same worker and must not stack a
        // second placeholder.
        AdsManager.AddBannerAds();
        idle();
        assertSame(banner, AdsManager.mBannerAd);
        assertEquals(1, banners());
    }

    @Test
    public void removeBannerHidesItAndHoldsTheNextForAMinute() {
        // Removing when nothing is showing must not start the hold, so the add right after it
        // still shows a banner.
        AdsManager.RemoveBannerAds();
        AdsManager.AddBannerAds();
        idle();
        assertEquals("no banner was showing, so no cooldown", 1, banners());

        AdsManager.RemoveBannerAds();
        idle();
        assertEquals(View.GONE, AdsManager.mbannerlayout.getVisibility());
        // 59 s after the removal the hold is still on; one more second makes 60 s, and the next
        // add shows again.
        waitSeconds(59);
        AdsManager.AddBannerAds();
        idle();
        assertEquals(0, banners());

        waitSeconds(1);
        AdsManager.AddBannerAds();
        idle();
        assertEquals(1, banners());
    }

    @Test
    public void initIntAdsKeepsTheLoadedOrShownWorker() {
        AdsManager.InitIntAds();
        idle();
        IAdWorker worker = AdsManager.mAdWorker;
        // Ready only after idle, once the posted load answer has arrived.
        assertTrue(worker.isReady());
        AdsManager.InitIntAds();
        assertSame(worker, AdsManager.mAdWorker);

        AdsManager.ShowInt();
        // Even after ShowInt has used the worker, a new InitIntAds keeps it instead of making
        // another.
        AdsManager.InitIntAds();
        assertSame(worker, AdsManager.mAdWorker);
    }

    @Test
    public void showIntShowsOneAndHoldsTheNextForAMinute() {
        AdsManager.InitIntAds();
        idle();
        AdsManager.ShowInt();
        assertEquals(1, fullWindowAds().size());
        // Tapping the placeholder dismisses it.
        fullWindowAds().get(0).performClick();
        assertEquals(0, fullWindowAds().size());

        // Right after a show the worker is not ready, so this call only starts a load; after idle
        // the worker is ready but nothing is on screen.
        AdsManager.ShowInt();
        idle();
        assertEquals("not ready: it only loads", 0, fullWindowAds().size());
        assertTrue(AdsManager.mAdWorker.isReady());
        // The hold counts from the show above, because idle does not move the clock: 59 s is still
        // inside it, and 60 s is not.
        waitSeconds(59);
        AdsManager.ShowInt();
        assertEquals("held back within the minute", 0, fullWindowAds().size());

        waitSeconds(1);
        AdsManager.ShowInt();
        assertEquals(1, fullWindowAds().size());
    }

    @Test
    public void showIntBeforeInitShowsNothing() {
        // Without InitIntAds there is no worker; the call must simply show nothing.
        AdsManager.ShowInt();
        idle();
        assertEquals(0, fullWindowAds().size());
    }

    @Test
    public void isRewardVideoLoadedOnlyOnceTheLoadAnswers() {
        assertFalse(AdsManager.IsRewardVideoLoaded());
        AdsManager.InitRewardVideo();
        assertFalse(AdsManager.IsRewardVideoLoaded());
        idle();
        assertTrue(AdsManager.IsRewardVideoLoaded());
    }

    @Test
    public void initRewardVideoKeepsALoadedVideo() {
        AdsManager.InitRewardVideo();
        idle();
        IRewardVideoAdWorker worker = AdsManager.mPortraitVideoAdWorker;
        AdsManager.InitRewardVideo();
        assertSame(worker, AdsManager.mPortraitVideoAdWorker);
    }

    @Test
    public void eachRewardGoesToGlobalControlAndTheNextVideoLoads() {
        // Each row pairs the event passed to ShowRewardVideo with the GlobalControl method Unity
        // must receive; only UnLockTextureItem maps to a different name, UnlockItem.
        String[][] rewards = {
                {"AddDiamonds", "AddDiamonds"},
                {"AddPromptProps", "AddPromptProps"},
                {"AddDiamondsWithGameCompleted", "AddDiamondsWithGameCompleted"},
                {"AddDiamondsWithActivityPuzzleCompleted", "AddDiamondsWithActivityPuzzleCompleted"},
                {"UnLockTextureItem", "UnlockItem"},
                {"DoubleSignIn", "DoubleSignIn"},
                {"CompletedPanelNextPuzzle", "CompletedPanelNextPuzzle"},
        };
        AdsManager.InitRewardVideo();
        idle();
        for (String[] reward : rewards) {
            // Kept so the test can check that the finished video's worker was replaced by a new
            // one that is loaded again.
            IRewardVideoAdWorker played = AdsManager.mPortraitVideoAdWorker;
            AdsManager.ShowRewardVideo(reward[0]);
            idle();
            List<String> messages = unity();
            assertEquals("GlobalControl." + reward[1] + "()", messages.get(messages.size() - 1));
            assertNotSame(played, AdsManager.mPortraitVideoAdWorker);
            assertTrue(AdsManager.IsRewardVideoLoaded());
        }
        // Exactly one message per reward, so no event sends anything extra.
        assertEquals(rewards.length, unity().size());
    }

    @Test
    public void emptyOrUnknownEventGrantsNothingButReloads() {
        AdsManager.InitRewardVideo();
        idle();
        // An empty or unknown event must send nothing to Unity, yet still replace and reload the
        // worker.
        for (String event : new String[] {"", "Unknown"}) {
            IRewardVideoAdWorker played = AdsManager.mPortraitVideoAdWorker;
            AdsManager.ShowRewardVideo(event);
            idle();
            assertNotSame(played, AdsManager.mPortraitVideoAdWorker);
            assertTrue(AdsManager.IsRewardVideoLoaded());
        }
        assertTrue(unity().isEmpty());
    }

    @Test
    public void aVideoClosedBeforeItsEndGrantsNothingAndTheNextLoads() {
        AdsManager.InitRewardVideo();
        idle();
        AdsManager.ShowRewardVideo("AddDiamonds");
        // The tap comes before idle, so the video is closed before it can complete and no reward
        // is sent.
        fullWindowAds().get(0).performClick();
        idle();
        assertTrue(unity().isEmpty());
        // A fresh InitRewardVideo is what loads the next video here.
        AdsManager.InitRewardVideo();
        idle();
        assertTrue(AdsManager.IsRewardVideoLoaded());
    }

    @Test
    public void showRewardVideoWithoutAReadyVideoReportsTheFailure() {
        // With no worker at all, the failure is reported at once with the event name as the
        // message.
        AdsManager.ShowRewardVideo("AddDiamonds");
        assertEquals("GlobalControl.RewardVideoFailsToLoad(AddDiamonds)", unity().get(0));

        AdsManager.InitRewardVideo();
        // InitRewardVideo has only queued its load, so this show still fails and logs the second
        // message.
        AdsManager.ShowRewardVideo("DoubleSignIn");
        assertEquals("GlobalControl.RewardVideoFailsToLoad(DoubleSignIn)", unity().get(1));
        idle();
        assertTrue("a load was started", AdsManager.IsRewardVideoLoaded());
        // The load answer that idle delivers must not grant the earlier reward, so the count stays
        // at two.
        assertEquals(2, unity().size());
    }
}
