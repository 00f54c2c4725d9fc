/*
 * Runs LoadingActivity under Robolectric with a stored consent answer. It checks which ads appear
 * and what they do through the Debug log, the drawable resources shown and the intents started.
 * Without consent the house ads take over: the banner rotates and skips installed apps, and the
 * interstitial is a separate activity whose events reach LoadingActivity's listener only while
 * that activity is alive. With consent the MoPub views report loaded and shown through the main
 * looper. Every launched controller is kept so the @After step can destroy what a test left open.
 */
package com.zenrarix.stungun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.zenrarix.stungun.gdpr.ConsentAnswer;
import com.zenrarix.stungun.gdpr.GDPRCheckActivityTest;
import com.zenrarix.stungun.houseads.HouseAds_InterstitialActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The house ads as LoadingActivity hosts them; its listener writes each event to the log.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
    private final List<ActivityController<LoadingActivity>> launched = new ArrayList<>();

    private ActivityController<LoadingActivity> launch(int answer) {
        // The answer is stored before setup, because the ad choice has already been made once
        // setup returns.
        GDPRCheckActivityTest.storeAnswer(RuntimeEnvironment.getApplication(), answer);
        launched.add(Robolectric.buildActivity(LoadingActivity.class).setup());
        // Returns the controller just added, so a test can destroy it itself, as the interstitial
        // test does.
        return launched.get(launched.size() - 1);
    }

    /**
     * LocalBroadcastManager outlives a test, so the receivers of this test's activities go with them.
     */
    @After
    public void destroyLaunched() {
        // Skips controllers a test has already destroyed itself.
        for (ActivityController<LoadingActivity> controller : launched)
            if (!controller.get().isDestroyed())
                controller.destroy();
    }

    private static boolean logged(String message) {
        // Requires an exact match: "Banner failed: X" would not count as "Banner failed".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Debug.TAG))
            if (item.msg.equals(message))
                return true;
        return false;
    }

    private static HouseAds_InterstitialActivity openInterstitial(Activity host) {
        // Robolectric records started activities but does not launch them, so the interstitial is
        // built here from the intent LoadingActivity started.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(HouseAds_InterstitialActivity.class.getName(), intent.getComponent().getClassName());
        HouseAds_InterstitialActivity interstitial = Robolectric.buildActivity(HouseAds_InterstitialActivity.class, intent).setup().get();
        // Runs whatever the activities posted, so their log lines exist before the caller checks
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        return interstitial;
    }

    private static String openedUri(Activity activity) {
        // Consumes the next started intent, so successive calls see successive store pages.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void withoutConsentTheHouseBannerRotatesSkipsInstalledAppsAndOpensTheStore() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.zenrarix.houseads.banner1";
        // Marking banner1 installed lets the rotation check show that installed apps are skipped.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);

        LoadingActivity first = launch(ConsentAnswer.EXPLICITY_NO).get();
        // Without consent the MoPub adview is hidden and the house banner image is used instead.
        assertEquals(View.GONE, first.findViewById(R.id.adview).getVisibility());
        ImageView banner = first.findViewById(R.id.iv_houseads_banner);
        assertEquals(R.drawable.houseads_banner_0, shadowOf(banner.getDrawable()).getCreatedFromResId());
        // the next launch skips the installed app 1 and wraps around after app 2
        LoadingActivity second = launch(ConsentAnswer.EXPLICITY_NO).get();
        banner = second.findViewById(R.id.iv_houseads_banner);
        assertEquals(R.drawable.houseads_banner_2, shadowOf(banner.getDrawable()).getCreatedFromResId());
        // The activity's own preferences hold the index the next launch starts from; after app 2
        // it has wrapped to 0.
        assertEquals(0, second.getPreferences(0).getInt("houseads_banners.backupadindex", -1));

        // Drops intents already started, such as the house interstitial's, so openedUri sees the
        // click's store intent.
        shadowOf(second).clearNextStartedActivities();
        banner.performClick();
        assertEquals("market://details?id=com.zenrarix.houseads.banner2", openedUri(second));
        assertTrue(logged("Banner clicked"));
        // Making the Galaxy Store the installer switches the next click to the samsungapps URI
        // built from the Galaxy package name.
        second.getPackageManager().setInstallerPackageName(second.getPackageName(), "com.sec.android.app.samsungapps");
        banner.performClick();
        assertEquals("samsungapps://ProductDetail/com.zenrarix.houseads.banner2.galaxy", openedUri(second));
    }

    @Test
    public void withConsentMoPubShowsTheBannerAndTheInterstitial() {
        LoadingActivity activity = launch(ConsentAnswer.EXPLICITY_YES).get();
        assertEquals(View.GONE, activity.findViewById(R.id.iv_houseads_banner).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adview).getVisibility());
        // The MoPub loads report through posts to the main looper, so nothing is logged until the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("Banner loaded"));
        assertTrue(logged("Interstitial shown"));
        // "Interstitial shown" comes from onInterstitialLoaded calling show, and no activity was
        // started, so no house interstitial opened.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutConsentTheHouseInterstitialReportsToTheListenerUntilReleased() {
        ActivityController<LoadingActivity> loading = launch(ConsentAnswer.EXPLICITY_NO);
        HouseAds_InterstitialActivity interstitial = openInterstitial(loading.get());
        assertTrue(logged("Interstitial shown"));
        interstitial.findViewById(R.id.iv_backup_ad).performClick();
        assertEquals("market://details?id=com.zenrarix.houseads.interstitial0", openedUri(interstitial));
        // Back finishes the interstitial. The clicked and dismissed lines are checked after
        // idling, so anything posted by the finish has run.
        interstitial.onBackPressed();
        assertTrue(interstitial.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("Interstitial clicked"));
        assertTrue(logged("Interstitial dismissed"));

        // Destroying LoadingActivity releases its interstitial. After the log is cleared, a new
        // interstitial activity must report nothing to the released listener.
        loading.destroy();
        ShadowLog.clear();
        Robolectric.buildActivity(HouseAds_InterstitialActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(logged("Interstitial shown"));
    }

    @Test
    public void theCloseButtonSitsOnTheAdsCloseMarkAndCloses() {
        HouseAds_InterstitialActivity interstitial = openInterstitial(launch(ConsentAnswer.EXPLICITY_NO).get());
        ImageView ad = interstitial.findViewById(R.id.iv_backup_ad);
        View close = interstitial.findViewById(R.id.image_closebutton);
        // closeButtonPositions[0] gives the close mark as fractions of the drawn image, so the
        // drawable's bounds are mapped through the image matrix into view coordinates. Example:
        // drawn.left 100 and width 400 with mark x 0.9 give 100 + 0.9 × 400 = 460, plus
        // ad.getLeft(). The button's centre must land there within 1.5 px, which absorbs integer
        // layout rounding.
        RectF drawn = new RectF(ad.getDrawable().getBounds());
        ad.getImageMatrix().mapRect(drawn);
        float[] mark = HouseAds_InterstitialActivity.closeButtonPositions[0];
        assertEquals(ad.getLeft() + drawn.left + mark[0] * drawn.width(), (close.getLeft() + close.getRight()) / 2f, 1.5f);
        assertEquals(ad.getTop() + drawn.top + mark[1] * drawn.height(), (close.getTop() + close.getBottom()) / 2f, 1.5f);

        close.performClick();
        assertTrue(interstitial.isFinishing());
    }
}
