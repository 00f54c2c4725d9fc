/*
 * Shows either a MoPub banner or a rotating self-made image banner in the activity's banner area,
 * and passes events on to one optional listener. The choice is made once in the constructor, from
 * the stored consent and AdManager's enabled check, and every later call branches on it. House
 * banners promote other packages: each load picks the next one in a stored rotation, skipping
 * installed ones, and reports a load with a null view because no MoPubView is involved.
 */
package com.zenrarix.stungun.houseads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import com.zenrarix.stungun.R;
import com.zenrarix.stungun.ads.AdManager;
import com.zenrarix.stungun.gdpr.GDPRCheckActivity;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

/**
 * Banner that shows mopub ads, or our self-made banner in case mopub cant (or shouldn't) be used
 *
 * @see GDPRCheckActivity
 */
public class HouseAdsBanner implements MoPubView.BannerAdListener {
    /**
     * Filled only when MoPub is not used. The Samsung array is read with the same index, so it
     * needs at least as many entries.
     */
    String[] backupAdPackages;
    String[] backupAdPackagesSamsung;
    private MoPubView mopubView;
    private int backupAdIndex;
    private Resources resources;
    private ImageView bannerImage;
    private BannerEventListener listener;
    private AdManager adManager;
    private Activity activity;
    private View placement;
    // Mopub is used only with consent (or outside the GDPR) and when ads are enabled,
    // otherwise backup banners are shown
    boolean useMopub;

    public HouseAdsBanner(Activity activity) {
        this.activity = activity;
        this.resources = activity.getResources();
        this.adManager = AdManager.getInstance(activity);
        // The activity's layout must contain these three views, since the constructor uses them
        // without null checks.
        placement = activity.findViewById(R.id.houseads_placement);
        bannerImage = activity.findViewById(R.id.iv_houseads_banner);
        mopubView = activity.findViewById(R.id.adview);
        // Read once, so consent given later only takes effect in a new banner instance.
        useMopub = GDPRCheckActivity.hasConsentOrNoGdprRequirement(activity) && AdManager.isEnabled(activity);
        if (useMopub) {
            mopubView.setBannerAdListener(this);
            bannerImage.setVisibility(View.GONE);
            mopubView.setVisibility(View.VISIBLE);
        } else {// not using mopub
            backupAdPackages = resources.getStringArray(R.array.banner_houseads_packages);
            backupAdPackagesSamsung = resources.getStringArray(R.array.banner_houseads_packages_samsung);
            mopubView.setVisibility(View.GONE);
            bannerImage.setVisibility(View.VISIBLE);
        }
    }

    private void showBackupBanner() {
        // getPreferences is scoped to the hosting activity, so each activity keeps its own
        // rotation position.
        SharedPreferences sharedPrefs = activity.getPreferences(Context.MODE_PRIVATE);
        backupAdIndex = sharedPrefs.getInt("houseads_banners.backupadindex", 0);
        // Check if the selected package is installed first
        int tries = backupAdPackages.length - 1;
        while (AdManager.isPackageInstalled(backupAdPackages[backupAdIndex], activity) && tries > 0) {
            backupAdIndex++;
            if (backupAdIndex > backupAdPackages.length - 1)
                backupAdIndex = 0;
            tries--;
        }
        // The drawable name is the prefix followed by the index, so a drawable must exist for
        // every index of the package array.
        int res = resources.getIdentifier(resources.getString(R.string.hoseads_banner_res_prefix) + backupAdIndex, "drawable", activity.getPackageName());
        bannerImage.setImageResource(res);
        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads backupAdIndex at click time, so a later showBackupBanner call changes
                // which package a click opens.
                adManager.openPackage(activity, backupAdPackages[backupAdIndex], backupAdPackagesSamsung[backupAdIndex]);
                if (listener != null)
                    listener.onBannerClicked2(null);
            }
        });
        SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
        // The next load starts at the entry after the one shown, wrapping to 0, so the banners
        // rotate across loads and launches.
        int nextAdIndex = backupAdIndex + 1;
        if (nextAdIndex > (backupAdPackages.length - 1))
            nextAdIndex = 0;
        sharedPrefsEditor.putInt("houseads_banners.backupadindex", nextAdIndex);
        sharedPrefsEditor.commit();
        if (listener != null)
            listener.onBannerLoaded2(null);
    }

    public void loadAd() {
        if (useMopub)
            mopubView.loadAd();
        else// house ad banner
            showBackupBanner();
    }

    public void setAdUnitId(String adUnitId) {
        // Ignored on the house banner path, which has no ad unit.
        if (useMopub)
            mopubView.setAdUnitId(adUnitId);
    }

    public void setListener(BannerEventListener listener) {
        this.listener = listener;
    }

    public void setPlacementVisibility(int placementVisibility) {
        placement.setVisibility(placementVisibility);
    }

    public void destroy() {
        // The MoPub view is destroyed even when it was hidden and never loaded.
        if (mopubView != null)
            mopubView.destroy();
    }

    /**
     * The callbacks below come only on the MoPub path and are passed on with the real view.
     */
    @Override
    public void onBannerClicked(MoPubView view) {
        if (listener != null)
            listener.onBannerClicked2(view);
    }

    @Override
    public void onBannerCollapsed(MoPubView view) {
        if (listener != null)
            listener.onBannerCollapsed2(view);
    }

    @Override
    public void onBannerExpanded(MoPubView view) {
        if (listener != null)
            listener.onBannerExpanded2(view);
    }

    @Override
    public void onBannerFailed(MoPubView view, MoPubErrorCode errorCode) {
        if (listener != null)
            listener.onBannerFailed2(view, errorCode);
    }

    @Override
    public void onBannerLoaded(MoPubView view) {
        if (listener != null)
            listener.onBannerLoaded2(view);
    }

    public interface BannerEventListener {
        void onBannerLoaded2(MoPubView view);

        void onBannerFailed2(MoPubView view, MoPubErrorCode errorCode);

        void onBannerClicked2(MoPubView view);

        void onBannerExpanded2(MoPubView view);

        void onBannerCollapsed2(MoPubView view);
    }


}
