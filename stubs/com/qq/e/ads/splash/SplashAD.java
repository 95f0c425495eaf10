/*
 * Stand-in for the splash-ad SDK (an ad service is not rebuilt here). It has no ad network:
 * fetchAndShowIn always answers onNoAD, on the main thread, so the app goes on as with no ad.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    /** The error code this stand-in reports: no ad to show. */
    public static final int NO_AD = 5004;

    private final SplashADListener listener;

    public SplashAD(Activity activity, String appId, String posId, SplashADListener listener, int fetchDelay) {
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError(NO_AD, "no ad: this build has no ad network"));
            }
        });
    }
}
