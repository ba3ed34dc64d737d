// Stand-in for Xiaomi's MiMo ad SDK (an ad service, not rebuilt here): hands out workers whose loads
// answer later on the main Looper, as a network answer would, and whose ads are plain placeholders.
package com.miui.zeus.mimo.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;

public class AdWorkerFactory {
    public static IAdWorker getAdWorker(Context context, ViewGroup container, MimoAdListener listener, AdType adType) {
        return new Worker(context, container, listener, adType);
    }

    /**
     * This stub ignores positionId and casts context to an Activity so that it can cover the
     * activity's whole window, whereas the real SDK uses the position id to choose which ad slot
     * to fill.
     */
    public static IRewardVideoAdWorker getRewardVideoAdWorker(Context context, String positionId, AdType adType) {
        return new Worker(context, (ViewGroup) ((Activity) context).getWindow().getDecorView(), null, adType);
    }

    static class Worker implements IAdWorker, IRewardVideoAdWorker {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Context context;
        private final ViewGroup container;
        private final AdType adType;
        private MimoAdListener listener;
        private View adView;
        private boolean ready;
        private boolean recycled;

        Worker(Context context, ViewGroup container, MimoAdListener listener, AdType adType) {
            this.context = context;
            this.container = container;
            this.listener = listener;
            this.adType = adType;
        }

        @Override
        public void setListener(MimoRewardVideoListener listener) {
            this.listener = listener;
        }

        @Override
        public void loadAndShow(String positionId) {
            load(true);
        }

        @Override
        public void load(String positionId) {
            load(false);
        }

        @Override
        public void load() {
            load(false);
        }

        /**
         * In this stub, every load succeeds on a later turn of the main loop with a count of one,
         * and onAdFailed is never called, whereas the real SDK fetches the ad over the network and
         * can report a failure.
         */
        private void load(final boolean thenShow) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (recycled) {
                        return;
                    }
                    ready = true;
                    listener.onAdLoaded(1);
                    if (thenShow && !recycled) {
                        show();
                    }
                }
            });
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public void show() {
            ready = false;
            final TextView placeholder = new TextView(context);
            placeholder.setText("Ad");
            placeholder.setTextColor(Color.WHITE);
            placeholder.setGravity(Gravity.CENTER);
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            if (adType == AdType.AD_BANNER) {
                placeholder.setBackgroundColor(Color.rgb(21, 101, 192));
                height = (int) (50 * context.getResources().getDisplayMetrics().density);
            } else {
                // An interstitial or a video covers the window until it is tapped away.
                placeholder.setBackgroundColor(adType == AdType.AD_REWARDED_VIDEO ? Color.rgb(46, 125, 50) : Color.rgb(106, 27, 154));
                placeholder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        container.removeView(view);
                        listener.onAdDismissed();
                    }
                });
            }
            adView = placeholder;
            container.addView(placeholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            listener.onAdPresent();
            if (adType == AdType.AD_REWARDED_VIDEO) {
                // The video plays at once and to its end, unless it was tapped away first.
                final MimoRewardVideoListener video = (MimoRewardVideoListener) listener;
                video.onVideoStart();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (placeholder.getParent() == null) {
                            return;
                        }
                        video.onVideoComplete();
                        container.removeView(placeholder);
                        video.onAdDismissed();
                    }
                });
            }
        }

        @Override
        public void recycle() {
            recycled = true;
            ready = false;
            if (adView != null) {
                container.removeView(adView);
            }
        }
    }
}
