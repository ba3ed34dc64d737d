package com.calnolio.digitalcoloring.mi;

import android.app.Activity;
import android.os.Bundle;

/**
 * The game's activity. AdsManager runs its ad work on CurrentActivity; the Unity view itself is
 * not part of this project.
 */
public class UnityPlayerActivity extends Activity {
    static Activity CurrentActivity;
    // True on each launch of the app, until the banner code clears it.
    static boolean isFirstRun = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CurrentActivity = this;
    }
}
