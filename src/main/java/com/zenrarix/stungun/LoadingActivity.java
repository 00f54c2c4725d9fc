/*
 * Hosts a house banner and a house interstitial, loads both as soon as the screen is created, and
 * frees both when it is destroyed. Every callback from either ad only writes a line to the Debug
 * log. The one exception is the interstitial's loaded callback, which shows the interstitial at
 * once if it reports ready. LoadingActivityTest checks these exact log lines, so changing a
 * message breaks those tests.
 */
package com.zenrarix.stungun;

import android.app.Activity;
import android.os.Bundle;

import com.zenrarix.stungun.houseads.HouseAdsBanner;
import com.zenrarix.stungun.houseads.HouseAdsInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

/**
 * The screen the GDPR check opens. It hosts the banner and shows the interstitial once loaded.
 */
public class LoadingActivity extends Activity implements HouseAdsBanner.BannerEventListener, HouseAdsInterstitial.InterstitialEventListener {
    private HouseAdsBanner banner;
    private HouseAdsInterstitial interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        banner = new HouseAdsBanner(this);
        banner.setAdUnitId(getString(R.string.mopub_banner_phone_id));
        // The listener is set before loading, so a load that finishes early still reaches this
        // activity.
        banner.setListener(this);
        banner.loadAd();

        interstitial = new HouseAdsInterstitial(this, getString(R.string.mopub_interstitial_phone_id));
        interstitial.setListener(this);
        interstitial.load();
    }

    @Override
    protected void onDestroy() {
        banner.destroy();
        // Releasing detaches this activity as listener: once it is destroyed, a house interstitial
        // opened later writes no "Interstitial shown" line, which LoadingActivityTest checks.
        interstitial.release();
        super.onDestroy();
    }

    @Override
    public void onBannerLoaded2(MoPubView view) {
        Debug.log("Banner loaded");
    }

    @Override
    public void onBannerFailed2(MoPubView view, MoPubErrorCode errorCode) {
        Debug.log("Banner failed: " + errorCode);
    }

    @Override
    public void onBannerClicked2(MoPubView view) {
        Debug.log("Banner clicked");
    }

    @Override
    public void onBannerExpanded2(MoPubView view) {
        Debug.log("Banner expanded");
    }

    @Override
    public void onBannerCollapsed2(MoPubView view) {
        Debug.log("Banner collapsed");
    }

    @Override
    public void onInterstitialLoaded2(MoPubInterstitial interstitial) {
        Debug.log("Interstitial loaded");
        // The callback's argument is a MoPubInterstitial, so the field is asked instead. The ad is
        // shown only when it reports ready, so a loaded event for an ad that can't be shown does
        // nothing.
        if (this.interstitial.isReady())
            this.interstitial.show();
    }

    @Override
    public void onInterstitialFailed2(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        Debug.log("Interstitial failed: " + errorCode);
    }

    @Override
    public void onInterstitialShown2(MoPubInterstitial interstitial) {
        Debug.log("Interstitial shown");
    }

    @Override
    public void onInterstitialClicked2(MoPubInterstitial interstitial) {
        Debug.log("Interstitial clicked");
    }

    @Override
    public void onInterstitialDismissed2(MoPubInterstitial interstitial) {
        Debug.log("Interstitial dismissed");
    }
}
