/*
 * Helpers for the ad code. They read a resource flag that turns network ads on, check whether
 * another app is installed, open an app's store page and read an image's size without decoding it.
 * getInstance lazily builds one shared AdManager on its first call and ignores its context. Only
 * openPackage needs that instance; the other helpers are static.
 */
package com.zenrarix.stungun.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;

import com.zenrarix.stungun.Debug;
import com.zenrarix.stungun.R;

/**
 * Whether ad-network ads are used, and the helpers the house ads need to promote our other apps.
 */
public class AdManager {
    private static AdManager instance;

    public static AdManager getInstance(Context context) {
        if (instance == null)
            instance = new AdManager();
        return instance;
    }

    public static boolean isEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.ads_enabled);
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            // Flags 0 asks for no extra package data. A package that isn't installed makes this
            // throw NameNotFoundException, which becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the store page of the app, in the Galaxy Store when this app was installed from there.
     */
    public void openPackage(Activity activity, String packageName, String samsungPackageName) {
        String installer = activity.getPackageManager().getInstallerPackageName(activity.getPackageName());
        String uri = "com.sec.android.app.samsungapps".equals(installer) ? "samsungapps://ProductDetail/" + samsungPackageName : "market://details?id=" + packageName;
        Debug.log("Opening store page " + uri);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    /**
     * The drawable's size as decoded, without decoding its pixels.
     */
    public static Rect getResourceBounds(Context context, int res) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This call returns null and fills only outWidth and outHeight, scaled for the screen
        // density as decodeResource does. If decoding fails, both are -1, which gives a Rect of -1
        // by -1.
        BitmapFactory.decodeResource(context.getResources(), res, options);
        return new Rect(0, 0, options.outWidth, options.outHeight);
    }
}
