/*
 * Puts either a MoPub interstitial or the self-made HouseAds_InterstitialActivity behind one
 * load/show API and one listener. The MoPub interstitial is created only when there is consent or
 * no GDPR requirement, and ads are enabled; otherwise the field stays null and every method takes
 * the house path. The house activity reports back through a local broadcast, which the receiver
 * registered in the constructor turns into listener calls with a null interstitial. release must
 * be called to unregister that receiver.
 */
package com.zenrarix.stungun.houseads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.zenrarix.stungun.ads.AdManager;
import com.zenrarix.stungun.gdpr.GDPRCheckActivity;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

/**
 * Interstitial that shows mopub ads, or our self-made interstitial in case mopub cant (or shouldn't) be used
 *
 * @see GDPRCheckActivity
 */
public class HouseAdsInterstitial implements MoPubInterstitial.InterstitialAdListener {
    private Activity activity;
    private String adUnitId;
    private InterstitialEventListener listener;
    private MoPubInterstitial mopubInterstitial;
    // Receives the results sent by HouseAds_InterstitialActivity: 0 = shown, 1 = clicked, 2 = dismissed
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A message without the extra arrives as -1 and, like any code other than 0, 1 or 2,
            // is ignored; nothing is reported while no listener is set.
            int message = intent.getIntExtra("msg", -1);
            if (listener != null)
                switch (message) {
                    case 0:
                        listener.onInterstitialShown2(null);
                        break;
                    case 1:
                        listener.onInterstitialClicked2(null);
                        break;
                    case 2:
                        listener.onInterstitialDismissed2(null);
                        break;
                }
        }
    };

    public HouseAdsInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
        this.activity = activity;
        // Every live instance registered here receives each broadcast, so two instances would both
        // report one house ad's events.
        LocalBroadcastManager.getInstance(this.activity).registerReceiver(messageReceiver, new IntentFilter("Broadcast_interstitial_listener"));
        // If not applying the gdpr law, or the consent has been granted, we can create the mopub interstitial ad:
        if (GDPRCheckActivity.hasConsentOrNoGdprRequirement(this.activity)) {
            if (AdManager.isEnabled(activity)) {
                mopubInterstitial = new MoPubInterstitial(this.activity, this.adUnitId);
                mopubInterstitial.setInterstitialAdListener(this);
            }
        }
    }

    public void release() {
        if (mopubInterstitial != null)
            mopubInterstitial.destroy();
        // Nulling the field sends later calls down the house path instead of to a destroyed ad.
        mopubInterstitial = null;
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(messageReceiver);
    }

    public void setListener(InterstitialEventListener listener) {
        this.listener = listener;
    }

    /**
     * The house ad has nothing to load, so it always counts as ready.
     */
    public boolean isReady() {
        if (mopubInterstitial != null)
            return mopubInterstitial.isReady();
        else
            return true;
    }

    /**
     * Without MoPub, the listener hears loaded at once, synchronously inside this call.
     */
    public void load() {
        if (mopubInterstitial != null)
            mopubInterstitial.load();
        else if (listener != null)
            listener.onInterstitialLoaded2(null);
    }

    public void show() {
        if (mopubInterstitial != null)
            mopubInterstitial.show();
        else// our self-made interstitial
        {
            // Shown, clicked and dismissed come back later through the broadcast, not from this
            // call.
            Intent interstitialIntent = new Intent(activity, HouseAds_InterstitialActivity.class);
            activity.startActivity(interstitialIntent);
        }
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        if (listener != null)
            listener.onInterstitialClicked2(interstitial);
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        if (listener != null)
            listener.onInterstitialDismissed2(interstitial);
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        if (listener != null)
            listener.onInterstitialFailed2(interstitial, errorCode);
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        if (listener != null)
            listener.onInterstitialLoaded2(interstitial);
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        if (listener != null)
            listener.onInterstitialShown2(interstitial);
    }

    public interface InterstitialEventListener {
        void onInterstitialLoaded2(MoPubInterstitial interstitial);

        void onInterstitialFailed2(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown2(MoPubInterstitial interstitial);

        void onInterstitialClicked2(MoPubInterstitial interstitial);

        void onInterstitialDismissed2(MoPubInterstitial interstitial);
    }

}
