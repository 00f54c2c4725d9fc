/*
 * Drives GDPRCheckActivity under Robolectric by setting the network country and the stored consent
 * answer. It then checks what the activity saves, whether it shows the consent dialog, and that it
 * hands over to LoadingActivity in a fresh task. storeAnswer writes the preference the activity
 * reads, and LoadingActivityTest uses it to launch with a chosen answer. Each test starts with no
 * saved answer and no dialog, which the reset test relies on.
 */
package com.zenrarix.stungun.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.zenrarix.stungun.LoadingActivity;
import com.zenrarix.stungun.R;
import com.mopub.common.MoPub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GDPRCheckActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Stores an answer as the launch check does.
     */
    public static void storeAnswer(Context context, int answer) {
        // commit writes synchronously, so the answer is in place before the next activity is
        // built.
        context.getSharedPreferences("shared_gdpr_info_electricstungun", Context.MODE_PRIVATE).edit().putInt("shared_gdpr_info.consentAnswer", answer).commit();
    }

    private GDPRCheckActivity launch(String country) {
        // Set before setup because the check runs during creation; "us" lies outside the GDPR and
        // "de" inside, as the tests assert.
        shadowOf(context.getSystemService(TelephonyManager.class)).setNetworkCountryIso(country);
        return Robolectric.buildActivity(GDPRCheckActivity.class).setup().get();
    }

    private static void assertOpensLoadingActivity(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());
        int taskCleared = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking keeps only these two flags, so both must be set while other flags may be present
        // as well.
        assertEquals(taskCleared, next.getFlags() & taskCleared);
    }

    @Test
    public void outsideTheGdprStoresNoneEuUserAndGoesOn() {
        GDPRCheckActivity activity = launch("us");
        assertFalse(GDPRCheckActivity.readIsGdprCountry(context));
        assertEquals(ConsentAnswer.NONE_EU_USER, GDPRCheckActivity.getSavedConsentAnswer(context));
        assertOpensLoadingActivity(activity);
    }

    @Test
    public void insideTheGdprTheDialogAsksAndAgreeGoesOn() {
        GDPRCheckActivity activity = launch("de");
        assertTrue(GDPRCheckActivity.readIsGdprCountry(context));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(R.id.dialog_msg);
        // The message must carry exactly one link span.
        assertEquals(1, ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class).length);
        // Back must not dismiss the dialog, so the user has to pick an answer.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.dialog_btn_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(ConsentAnswer.EXPLICITY_YES, GDPRCheckActivity.getSavedConsentAnswer(context));
        // Agreeing must also grant consent in MoPub, not only store the answer.
        assertTrue(MoPub.getPersonalInformationManager().canCollectPersonalInformation());
        assertOpensLoadingActivity(activity);
    }

    @Test
    public void anAnswerGivenBeforeGoesOnUntilReset() {
        storeAnswer(context, ConsentAnswer.EXPLICITY_NO);
        // A stored EXPLICITY_NO skips the dialog even inside the GDPR.
        assertOpensLoadingActivity(launch("de"));
        assertNull(ShadowDialog.getLatestDialog());

        // Clears the stored answer, so the next launch asks again.
        GDPRCheckActivity.resetConsent(context);
        launch("de");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void onlyYesOrOutsideTheGdprAllowsMoPub() {
        int[] answers = {ConsentAnswer.UNKNOWN, ConsentAnswer.EXPLICITY_YES, ConsentAnswer.EXPLICITY_NO, ConsentAnswer.NONE_EU_USER};
        boolean[] allowed = {false, true, false, true};
        for (int i = 0; i < answers.length; i++) {
            // Each pass overwrites the answer, so the order doesn't matter. UNKNOWN and
            // EXPLICITY_NO refuse, EXPLICITY_YES and NONE_EU_USER allow, and describeConsent names
            // the failing answer.
            storeAnswer(context, answers[i]);
            assertEquals(ConsentAnswer.describeConsent(answers[i]), allowed[i], GDPRCheckActivity.hasConsentOrNoGdprRequirement(context));
        }
    }
}
