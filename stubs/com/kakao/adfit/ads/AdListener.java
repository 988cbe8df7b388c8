/*
 * Stand-in for the AdListener of Kakao's AdFit ad SDK, which no registry here serves: only the callbacks
 * MainActivity implements.
 */
package com.kakao.adfit.ads;

public interface AdListener {
    void onAdLoaded();

    void onAdFailed(int errorCode);

    void onAdClicked();
}
