/*
 * Stand-in for the splash-ad SDK's listener (the ad SDK is not available here):
 * the callbacks that WelcomeActivity implements.
 */
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    void onADDismissed();

    void onNoAD(AdError adError);

    void onADPresent();

    void onADClicked();

    void onADTick(long millisUntilFinished);

    void onADExposure();
}
