/*
 * Follows the app's launch chain one activity at a time. It builds the launcher activity, lets it
 * run, records what it shows, may tap the consent dialog, then builds whichever activity that one
 * started. It stops when nothing is started or an intent names no component. Two counters are
 * shared across calls: screens numbers the PNG files, and logLines marks how much of the Debug log
 * has been printed. That way each log line is printed once, just before the screen it led to.
 */
package com.zenrarix.stungun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;

/**
 * Starts the app as a device would, with Robolectric as its host: mvn -q test -Dtest=StartApp
 * -Dcountry=de -Danswer=agree. Prints each screen's visible texts and the app's log lines, and
 * writes each screen to target/screen-N-Name.png. Not run by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private int screens;
    private int logLines;

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The network country decides whether the consent dialog appears and defaults to "us"; it
        // is set before the first activity is built, because the check reads it on launch.
        shadowOf(context.getSystemService(TelephonyManager.class)).setNetworkCountryIso(System.getProperty("country", "us"));
        String answer = System.getProperty("answer");
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        while (intent != null) {
            // An intent with no component, such as a store page opened by a house ad, can't be
            // built as an activity, so the walk ends by printing its data.
            if (intent.getComponent() == null) {
                System.out.println("The app opens " + intent.getData());
                break;
            }
            // Robolectric only records started intents, so each screen is built here from the
            // intent it was started with.
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            Thread.sleep(600); // lets timers tick once
            shadowOf(Looper.getMainLooper()).idle();
            show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
            // The latest dialog may belong to an earlier screen, so isShowing skips one that has
            // already been dismissed.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                show(dialog.getClass().getSimpleName(), dialog.getWindow().getDecorView());
                if (answer != null) {
                    System.out.println("Tapping " + answer);
                    // Any answer other than "agree" taps cancel.
                    dialog.findViewById("agree".equals(answer) ? R.id.dialog_btn_ok : R.id.dialog_btn_cancel).performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
            // Null when the activity started nothing, which ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        printLog();
    }

    private void show(String name, View root) throws Exception {
        printLog();
        System.out.println("== Screen " + ++screens + ": " + name);
        printTexts(root);
        // The bitmap takes the decor view's laid-out size; a width or height of 0 makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Written relative to the working directory, where mvn has already created target.
        String file = "target/screen-" + screens + "-" + name + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   written to " + file);
    }

    private void printTexts(View view) {
        // isShown skips views hidden themselves or through an ancestor, and empty texts are
        // skipped too.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            System.out.println("   text: " + ((TextView) view).getText());
        if (view instanceof ImageView && view.isShown())
            System.out.println("   image " + view.getResources().getResourceEntryName(view.getId()) + " at [" + view.getLeft() + "," + view.getTop() + "][" + view.getRight() + "," + view.getBottom() + "]");
        // Recurses depth-first in child order, so the output follows the layout order.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }

    private void printLog() {
        java.util.List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(Debug.TAG);
        // logLines persists across calls, so each call prints only the lines logged since the
        // previous call.
        for (; logLines < items.size(); logLines++)
            System.out.println("log: " + items.get(logLines).msg);
    }
}
