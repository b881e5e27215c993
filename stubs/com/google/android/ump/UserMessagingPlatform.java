// Stand-in for Google's User Messaging Platform: the consent form is a plain AlertDialog whose
// buttons give or refuse consent; the listener is called once the dialog is dismissed.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context.getApplicationContext());
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
            OnConsentFormDismissedListener listener) {
        ConsentInformation information = getConsentInformation(activity);
        if (information.isConsentRequired() && !information.isConsentGiven()) {
            showPrivacyOptionsForm(activity, listener);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
        }
    }

    /**
     * This stub's form never fails, so the listener always gets null. The real SDK passes a
     * FormError when the form cannot load or show.
     */
    public static void showPrivacyOptionsForm(Activity activity,
            OnConsentFormDismissedListener listener) {
        ConsentInformation information = getConsentInformation(activity);
        new AlertDialog.Builder(activity)
                .setTitle("Your privacy")
                .setMessage("This app and its partners use your data to show personalised ads.")
                .setPositiveButton("Consent", (dialog, which) -> information.setConsentGiven(true))
                .setNegativeButton("Do not consent", (dialog, which) -> information.setConsentGiven(false))
                .setOnDismissListener(dialog -> listener.onConsentFormDismissed(null))
                .show();
    }
}
