/*
 * Makes the game's calls in order: banner, interstitial and rewarded-video setup, one idle so the
 * queued loads answer, then an interstitial and a rewarded video, then another idle. It asserts
 * nothing: it prints every log entry, including the messages sent to Unity, and walks the decor
 * view to print the path and size of each visible Ad placeholder.
 */
package com.calnolio.digitalcoloring.mi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the game's part: launches the activity and calls AdsManager as the game's scripts would,
 * then prints what Unity received and which ad placeholders are on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {
    @Test
    public void run() {
        Robolectric.setupActivity(UnityPlayerActivity.class);
        AdsManager.AddBannerAds();
        AdsManager.InitIntAds();
        AdsManager.InitRewardVideo();
        // Without this idle the video would not be loaded yet, and the line below would print
        // false.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("IsRewardVideoLoaded: " + AdsManager.IsRewardVideoLoaded());
        AdsManager.ShowInt();
        AdsManager.ShowRewardVideo("AddDiamonds");
        shadowOf(Looper.getMainLooper()).idle();

        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
        System.out.println("Ad placeholders on screen:");
        print(UnityPlayerActivity.CurrentActivity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String path) {
        // A match is printed and not walked further; any other ViewGroup is walked, with each
        // child's simple class name appended to the path, as in /FrameLayout/TextView.
        if (view instanceof TextView && "Ad".contentEquals(((TextView) view).getText()) && view.isShown()) {
            System.out.println("  " + path + " " + view.getWidth() + "x" + view.getHeight());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), path + "/" + group.getChildAt(i).getClass().getSimpleName());
            }
        }
    }
}
