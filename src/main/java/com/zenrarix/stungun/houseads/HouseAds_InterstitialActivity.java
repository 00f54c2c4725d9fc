/*
 * A full-screen self-made interstitial that shows one image ad from a rotation of other packages,
 * with a close button placed over the image. onCreate loads the package arrays and calls
 * showBackupAd, which picks the next uninstalled package, sets its drawable, positions the close
 * button and stores the next rotation index. Results go out as local broadcasts to
 * HouseAdsInterstitial: shown once the ad is set up, clicked on each tap on the ad, and dismissed
 * on close or back, after which the activity finishes.
 */
package com.zenrarix.stungun.houseads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenrarix.stungun.R;
import com.zenrarix.stungun.ads.AdManager;

/**
 * Implements our self-made interstitial, used in case mopub cant (or shouldn't) be used
 */
public class HouseAds_InterstitialActivity extends Activity {
    /**
     * The close button centre for each ad index, as fractions of the drawn image width and height.
     * backupAdIndex selects the row, so there must be a row for every package entry.
     */
    public final static float[][] closeButtonPositions = new float[][]{
            {0.93541664f, 0.044548653f},
            {0.93125f, 0.064478315f},
            {0.9166667f, 0.046893317f},
            {0.93541664f, 0.044548653f},
            {0.93541664f, 0.05978898f},
            {0.93541664f, 0.93541664f},
    };
    String[] backupAdPackages;
    String[] backupAdPackagesSamsung;
    private AdManager adManager;
    private int backupAdIndex;
    private Resources resources;
    // The bounds of background image in imageview
    private int[] adBounds = new int[]{Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};

    private void onBackupAdExit() {
        // Report the ad as dismissed and close it
        sendInterstitialResult(2);
        finish();
    }

    // 0 = shown, 1 = clicked, 2 = dismissed
    private void sendInterstitialResult(int message) {
        Intent intent = new Intent("Broadcast_interstitial_listener");
        intent.putExtra("msg", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Places the close button relative to the image as it is actually drawn inside the ImageView,
     * scaled from the original resource bounds.
     */
    private void positionCloseButton(ImageView iv, final ImageView closeButton, Rect bounds) {
        int left = iv.getLeft();
        int top = iv.getTop();
        // Starting from the stored size means that with no bitmap the size counts as unchanged and
        // placement is skipped.
        int targetWidth = adBounds[2];
        int targetHeight = adBounds[3];
        // The drawable is cast to BitmapDrawable, so the ad images must be bitmap drawables.
        if (iv.getDrawable() != null && ((BitmapDrawable) iv.getDrawable()).getBitmap() != null) {
            targetWidth = iv.getWidth();
            targetHeight = iv.getHeight();
        }

        // setLayoutParams below requests a new layout, which fires the global layout listener
        // again; this size check stops the loop once the size is stable.
        if (adBounds[2] != targetWidth || adBounds[3] != targetHeight) {
            adBounds[0] = left;
            adBounds[1] = top;
            adBounds[2] = targetWidth;
            adBounds[3] = targetHeight;
            // Now correct final position by size difference of original resolution
            float hScale = (float) adBounds[2] / bounds.width();
            float vScale = (float) adBounds[3] / bounds.height();
            float xTranslation = 0;
            float yTranslation = 0;
            float targetWidthPx = targetWidth;
            float targetHeightPx = targetHeight;
            // The smaller scale is the one the image is drawn at, leaving equal bars on the other
            // axis. Example: a 1080x1920 view and a 540x1080 image give hScale 2 and vScale about
            // 1.78, so the drawn width is about 960 and xTranslation is 60.
            if (hScale < vScale) {// vertical
                targetHeightPx = bounds.height() * hScale;
                yTranslation = (adBounds[3] - targetHeightPx) / 2f;
            } else if (hScale > vScale) {// horizontal
                targetWidthPx = bounds.width() * vScale;
                xTranslation = (adBounds[2] - targetWidthPx) / 2f;
            }
            RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
            // Centres the button on its fractional point: bar offset, plus view position, plus the
            // fraction of the drawn size, minus half the button size.
            parms.leftMargin = (int) xTranslation + adBounds[0] + (int) (closeButtonPositions[backupAdIndex][0] * targetWidthPx) - parms.width / 2;
            parms.topMargin = (int) yTranslation + adBounds[1] + (int) (closeButtonPositions[backupAdIndex][1] * targetHeightPx) - parms.height / 2;
            // check for margins exceeding boundaries
            if ((parms.leftMargin + parms.width) > ((View) closeButton.getParent()).getWidth())
                parms.leftMargin = ((View) closeButton.getParent()).getWidth() - parms.width;
            if (parms.leftMargin < 0)
                parms.leftMargin = 0;
            if ((parms.topMargin + parms.height) > ((View) closeButton.getParent()).getHeight())
                parms.topMargin = ((View) closeButton.getParent()).getHeight() - parms.height;
            if (parms.topMargin < 0)
                parms.topMargin = 0;
            closeButton.setLayoutParams(parms);
        }
    }

    private void showBackupAd() {
        // Show backup system's ads
        SharedPreferences sharedPrefs = getPreferences(Context.MODE_PRIVATE);
        // Uses a different key from the banner rotation and is kept in this activity's own
        // preferences.
        backupAdIndex = sharedPrefs.getInt("loading.backupadindex", 0);
        // Check if the selected package is installed first
        int tries = backupAdPackages.length - 1;
        while (AdManager.isPackageInstalled(backupAdPackages[backupAdIndex], this) && tries > 0) {
            backupAdIndex++;
            if (backupAdIndex > backupAdPackages.length - 1)
                backupAdIndex = 0;
            tries--;
        }
        final ImageView iv = findViewById(R.id.iv_backup_ad);
        int res = resources.getIdentifier(resources.getString(R.string.loadingScreen_backupad_res_prefix) + backupAdIndex, "drawable", getPackageName());
        iv.setImageResource(res);
        final ImageView closeButton = findViewById(R.id.image_closebutton);
        final Rect bounds = AdManager.getResourceBounds(this, res);
        positionCloseButton(iv, closeButton, bounds);
        // Placed again once the image is laid out, and whenever its size changes
        iv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                positionCloseButton(iv, closeButton, bounds);
            }
        });

        SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
        int nextAdIndex = backupAdIndex + 1;
        if (nextAdIndex > (backupAdPackages.length - 1))
            nextAdIndex = 0;
        sharedPrefsEditor.putInt("loading.backupadindex", nextAdIndex);
        sharedPrefsEditor.commit();
        // Shown is reported as soon as the ad is set up, before the user does anything.
        sendInterstitialResult(0);
    }

    @Override
    public void onBackPressed() {
        onBackupAdExit();
    }

    public void onClickBackUpAd(View view) {
        // The activity stays open after a click, so dismissed is sent only when the user closes
        // it.
        adManager.openPackage(this, backupAdPackages[backupAdIndex], backupAdPackagesSamsung[backupAdIndex]);
        sendInterstitialResult(1);
    }

    public void onClickExitBackUpAd(View view) {
        onBackupAdExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_houseads_interstitial);
        resources = getResources();
        adManager = AdManager.getInstance(this);
        backupAdPackages = resources.getStringArray(R.array.loading_backupad_packages);
        backupAdPackagesSamsung = resources.getStringArray(R.array.loading_backupad_packages_samsung);
        showBackupAd();
    }
}
