/*
 * Decides at startup whether GDPR consent is needed, asks for it if so, and then hands off to
 * LoadingActivity. onCreate first guesses the country from telephony data against a fixed list and
 * stores that guess, then initialises MoPub. Whichever comes first, the MoPub ready callback or a
 * 5000 ms timeout, takes over, and the mopubCheckDone flag held under the activity lock lets only
 * one of them proceed. A non-null MoPub GDPR verdict replaces the telephony guess. The answers and
 * the country flag live in one private SharedPreferences file, which the static helpers read from
 * other screens.
 */
package com.zenrarix.stungun.gdpr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.zenrarix.stungun.Debug;
import com.zenrarix.stungun.LoadingActivity;
import com.zenrarix.stungun.R;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.PersonalInfoManager;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class GDPRCheckActivity extends Activity implements ConsentListener {
    /**
     * Lower-case two-letter ISO codes, matched exactly against the lower-cased result of
     * getUserCountry.
     */
    private static final String[] gdprCountries = {"at", "be", "bg", "hr", "cy", "cz", "dk", "ee", "fi", "fr", "de",
            "gr", "hu", "ie", "it", "lv", "lt", "lu", "mt", "nl", "pl", "pt", "ro", "sk", "si", "es", "se", "gb"};
    TextView loadingText;
    String[] loadingTexts;
    Timer loadingTimer;
    Timer mopubTimeoutTimer;
    /**
     * Starts as the telephony guess from onCreate and may be overwritten in onMopubReady; both
     * continuation paths read it to choose between asking for consent and skipping.
     */
    boolean isGdprCountry = false;
    boolean mopubCheckDone = false;
    /**
     * Static so the static builder can assign it; each build replaces the reference, and onDestroy
     * dismisses and clears whatever is held.
     */
    private static GDPRDialog consentDialog;

    //Gets the country code where the user is connecting from.
    public static String getUserCountry(Context context) {
        try {
            // Any exception here, a null manager included, is swallowed and the method returns
            // null.
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            // Non-CDMA phones use only the network country, so a missing value or one that is not
            // two characters long returns null without trying the SIM. CDMA phones use only the
            // SIM country. Example: a GSM phone reporting "FR" returns "fr".
            if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    Debug.log("User country by networkCountry=" + networkCountry.toLowerCase(Locale.US));
                    return networkCountry.toLowerCase(Locale.US);
                }
            } else if (simCountry != null && simCountry.length() == 2) { // CDMA phones: use the SIM country code
                Debug.log("User country by simCountry=" + simCountry.toLowerCase(Locale.US));
                return simCountry.toLowerCase(Locale.US);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Can be called from any thread. On the main thread the dialog is built at once; otherwise the
     * build is posted to the UI thread. This matters because the timeout path reaches here from
     * the timer thread.
     */
    public static void showConsentDialog(final Activity context, final ConsentListener listener) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            buildConsentDialog(context, listener);
        } else {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    buildConsentDialog(context, listener);
                }
            });
        }
        Debug.log("Building GDPR dialog...");
    }

    /**
     * Stores the code together with the current time in milliseconds. commit writes synchronously,
     * so the value is stored before continueToApp starts the next screen.
     */
    private void saveConsentAnswer(Context context, int answer) {
        SharedPreferences.Editor sharedPrefsEditor = context.getSharedPreferences("shared_gdpr_info_electricstungun", Context.MODE_PRIVATE).edit();
        sharedPrefsEditor.putInt("shared_gdpr_info.consentAnswer", answer);
        sharedPrefsEditor.putLong("shared_gdpr_info.consentAnswer_time", System.currentTimeMillis());
        Debug.log("Saving in memory consent answer=" + ConsentAnswer.describeConsent(answer));
        sharedPrefsEditor.commit();
    }

    private void saveIsGdprCountry(Context context, boolean isGdpr) {
        SharedPreferences.Editor sharedPrefsEditor = context.getSharedPreferences("shared_gdpr_info_electricstungun", Context.MODE_PRIVATE).edit();
        sharedPrefsEditor.putBoolean("shared_gdpr_info.isgdprcountry", isGdpr);
        sharedPrefsEditor.commit();
    }

    /**
     * Returns false when the country is unknown, so a device without telephony data counts as
     * outside the GDPR unless MoPub says otherwise.
     */
    private boolean isInGdprCountryList() {
        String userCountryISO = getUserCountry(this);
        if (userCountryISO != null)
            for (int i = 0; i < gdprCountries.length; i++)
                if (userCountryISO.compareTo(gdprCountries[i]) == 0)
                    return true;
        return false;
    }

    private void initMopub() {
        if (!MoPub.isSdkInitialized()) {
            Debug.log("Initializing mopub...");
            SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(getString(R.string.mopub_banner_phone_id)).build();
            MoPub.initializeSdk(this, sdkConfiguration, new SdkInitializationListener() {
                @Override
                public void onInitializationFinished() {
                    onMopubReady();
                }
            });
            // Armed only after initializeSdk. If the callback has already run, onMopubReady found
            // no timer to cancel, and this timeout will return at the mopubCheckDone check.
            mopubTimeoutTimer = new Timer();
            mopubTimeoutTimer.schedule(new MopubTimeoutTask(), 5000);
        } else {
            Debug.log("Mopub already initialized.");
            // MoPub is already set up, so its verdict is read at once on this thread and no
            // timeout is armed.
            onMopubReady();
        }
    }

    /**
     * Returns false when nothing has been stored yet.
     */
    public static boolean readIsGdprCountry(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("shared_gdpr_info_electricstungun", Context.MODE_PRIVATE);
        return prefs.getBoolean("shared_gdpr_info.isgdprcountry", false);
    }

    /**
     * The default is ConsentAnswer.UNKNOWN, so a never-answered install reads as UNKNOWN.
     */
    public static int getSavedConsentAnswer(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("shared_gdpr_info_electricstungun", Context.MODE_PRIVATE);
        Debug.log("Getting from memory consent answer=" + ConsentAnswer.describeConsent(sharedPrefs.getInt("shared_gdpr_info.consentAnswer", ConsentAnswer.UNKNOWN)));
        return sharedPrefs.getInt("shared_gdpr_info.consentAnswer", ConsentAnswer.UNKNOWN);
    }

    /**
     * The callback and the timeout run on different threads, and cancel cannot stop a timeout that
     * already runs, so whichever sets the flag first under the lock continues and the other returns.
     */
    private void onMopubReady() {
        synchronized (this) {
            if (mopubCheckDone) return;
            mopubCheckDone = true;
        }
        if (mopubTimeoutTimer != null) mopubTimeoutTimer.cancel();
        PersonalInfoManager mgr = MoPub.getPersonalInformationManager();
        // A null verdict means MoPub has not decided, so the telephony guess from onCreate stays,
        // both in the field and in storage.
        if (mgr.gdprApplies() != null) {
            boolean isGDPR = mgr.gdprApplies();
            Debug.log("Are we are in GDPR country by Mopub? " + isGDPR);
            isGdprCountry = isGDPR;
            saveIsGdprCountry(this, isGdprCountry);
        }
        // In a GDPR country the consent has to be checked first:
        if (isGdprCountry) {
            checkConsentThenContinue();
        } else {
            skipConsentAndContinue();
        }
    }

    private static void buildConsentDialog(final Activity context, final ConsentListener listener) {
        consentDialog = new GDPRDialog(context);
        consentDialog.setPositiveButton(context.getString(R.string.gdpr_dialog_button_agree), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConsentAnswer(ConsentAnswer.EXPLICITY_YES);
            }
        });
        consentDialog.setNegativeButton(context.getString(R.string.gdpr_dialog_button_disagree), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConsentAnswer(ConsentAnswer.EXPLICITY_NO);
            }
        });
        consentDialog.setMessage(context.getString(R.string.gdpr_consent_msg), context.getString(R.string.gdpr_consent_decline_msg));
        Debug.log("GDPR dialog show...");
        // When the activity is finishing the dialog is not shown, so the listener is never called.
        if (!context.isFinishing())
            consentDialog.show();
    }

    private void skipConsentAndContinue() {
        saveConsentAnswer(GDPRCheckActivity.this, ConsentAnswer.NONE_EU_USER);
        continueToApp();
    }

    /**
     * Only YES and NONE_EU_USER pass; UNKNOWN and NO both return false, which makes the house ad
     * classes skip MoPub.
     */
    public static boolean hasConsentOrNoGdprRequirement(Context context) {
        int savedConsentAnswer = getSavedConsentAnswer(context);
        return savedConsentAnswer == ConsentAnswer.EXPLICITY_YES || savedConsentAnswer == ConsentAnswer.NONE_EU_USER;
    }

    private void checkConsentThenContinue() {
        Debug.log("We are in GDPR country for sure! Cheecking consent=" + GDPRCheckActivity.getSavedConsentAnswer(this));
        int savedConsentAnswer = GDPRCheckActivity.getSavedConsentAnswer(this);
        // NONE_EU_USER is stored only by skipConsentAndContinue, when the device counted as
        // outside the GDPR, so here it counts as no answer. Only an explicit YES or NO skips the
        // dialog.
        if (savedConsentAnswer == ConsentAnswer.UNKNOWN || savedConsentAnswer == ConsentAnswer.NONE_EU_USER)
            GDPRCheckActivity.showConsentDialog(this, this);// waits for consent
        else// User has already answered the dialog. We can go to main menu
        {
            continueToApp();
        }
    }

    /**
     * Only the answer goes back to UNKNOWN; the stored time and the country flag are kept, so the
     * next check in a GDPR country asks again.
     */
    public static void resetConsent(Context context) {
        SharedPreferences.Editor sharedPrefsEditor = context.getSharedPreferences("shared_gdpr_info_electricstungun", Context.MODE_PRIVATE).edit();
        sharedPrefsEditor.putInt("shared_gdpr_info.consentAnswer", ConsentAnswer.UNKNOWN);
        sharedPrefsEditor.commit();
    }

    private void continueToApp() {
        Debug.log("continuing to app...");
        Intent i = new Intent(GDPRCheckActivity.this, LoadingActivity.class);
        // NEW_TASK with CLEAR_TASK removes this activity from the task, so back from the app
        // cannot return here and no finish call is needed.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
    }

    @Override
    public void onConsentAnswer(int answer) {
        // Saved before MoPub is told, so the answer is stored even when the MoPub manager is null.
        // Any answer other than YES revokes consent.
        saveConsentAnswer(this, answer);
        PersonalInfoManager mgr = MoPub.getPersonalInformationManager();
        if (mgr != null) {
            if (answer == ConsentAnswer.EXPLICITY_YES)
                mgr.grantConsent();
            else
                mgr.revokeConsent();
        }
        continueToApp();
    }

    /**
     * Ignoring back keeps the user on this screen until one of the paths reaches continueToApp.
     */
    @Override
    public void onBackPressed() {
        // do nothing here
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdprcheck);

        loadingTexts = getResources().getStringArray(R.array.loading_txt);
        loadingText = findViewById(R.id.txt_loading_gdpr);

        // Stored now so that readIsGdprCountry has a value even if MoPub never gives a verdict.
        isGdprCountry = isInGdprCountryList();
        saveIsGdprCountry(this, isGdprCountry);
        Debug.log("Are we are in GDPR country?=" + isGdprCountry);

        // Must come after the guess above, because an already initialised MoPub continues
        // synchronously and reads isGdprCountry.
        initMopub();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancel a still pending mopub timeout
        if (mopubTimeoutTimer != null)
            mopubTimeoutTimer.cancel();
        mopubTimeoutTimer = null;
        // The static dialog would otherwise keep this finished activity alive
        if (consentDialog != null)
            consentDialog.dismiss();
        consentDialog = null;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A cancelled Timer cannot be scheduled again, so each onStart creates a new one, which
        // onStop cancels.
        loadingTimer = new Timer();
        loadingTimer.schedule(new LoadingTextTask(), 500, 500);
    }

    @Override
    protected void onStop() {
        if (loadingTimer != null)
            loadingTimer.cancel();
        super.onStop();
    }

    class LoadingTextTask extends TimerTask {
        /**
         * Starts at -1 so the first tick, 500 ms after onStart, shows entry 0. With three texts
         * the sequence is 0, 1, 2, 0, and so on; a new task from each onStart restarts at entry 0.
         */
        private int currentIndex = -1;

        @Override
        public void run() {
            // Timer ticks run on the timer thread, so the text change is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentIndex++;
                    if (currentIndex > loadingTexts.length - 1)
                        currentIndex = 0;
                    loadingText.setText(loadingTexts[currentIndex]);
                }
            });
        }
    }

    /**
     * Runs on the timer thread after 5000 ms. The flag is set before continuing so a later
     * onMopubReady returns at once, and it returns at once if onMopubReady came first.
     */
    class MopubTimeoutTask extends TimerTask {
        @Override
        public void run() {
            synchronized (GDPRCheckActivity.this) {
                if (mopubCheckDone) return;
                mopubCheckDone = true;// we do this so if mopub callback happens later on, it is ignored
            }
            Debug.log("Initializing mopub timeout... We are not checking gdpr country from mopub.");
            // timed out, fall back to the country found by the telephony check:
            if (isGdprCountry)
                checkConsentThenContinue();
            else
                skipConsentAndContinue();
        }
    }
}
