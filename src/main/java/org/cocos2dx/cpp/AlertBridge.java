/*
 * Shows an Android alert dialog on request from native code and reports the pressed button back
 * through alertClosedCPP on the GL thread. showAlert moves the work to the UI thread and alert
 * builds the dialog there. The constructor must run before either is used so that the activity is
 * set.
 */
package org.cocos2dx.cpp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AlertBridge {
    private static final String LOG_TAG = "Test_AlertBridge";
    /**
     * Button codes passed to alertClosedCPP together with the caller's alert ID.
     */
    static final int BTN_ALERT_POSITIVE = 0;
    static final int BTN_ALERT_NEUTRAL = 1;
    static final int BTN_ALERT_NEGATIVE = 2;
    static final int BTN_ALERT_NONE = -1;

    private static Cocos2dxActivity mActivity = null;

    public AlertBridge(final Cocos2dxActivity activity) {
        mActivity = activity;
    }

    public static native void alertClosedCPP(final int alertTag , final int button);

    private static void log(final String text)
    {
        Log.d(LOG_TAG, text);
    }

    /**
     * Must run on the UI thread; showAlert is the entry point that ensures this. Each button press
     * closes the dialog and posts one alertClosedCPP call carrying alertId.
     */
    public static void alert(final int alertId,
                             final String title,
                             final String message,
                             final String positiveBtn,
                             final String neutralBtn,
                             final String negativeBtn)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(title);
        builder.setMessage(message);
        // 外部のタッチを無視
        builder.setCancelable(false);

        // 正ボタン
        if(positiveBtn != null){
            // A null label leaves the positive button out, so that code is never reported.
            builder.setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    // The which check matches the button this listener was registered for.
                    if(which == AlertDialog.BUTTON_POSITIVE){
                        // Posting to the GL thread makes the native handler run on the engine
                        // thread rather than the UI thread.
                        mActivity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                alertClosedCPP(alertId, BTN_ALERT_POSITIVE);
                            }
                        });
                    }
                }
            });
        }

        // 中ボタン
        if(neutralBtn != null){
            builder.setNeutralButton(neutralBtn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    if(which == AlertDialog.BUTTON_NEUTRAL){
                        mActivity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                alertClosedCPP(alertId, BTN_ALERT_NEUTRAL);
                            }
                        });
                    }
                }
            });
        }

        // 負ボタン
        builder.setNegativeButton(negativeBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                if(which == AlertDialog.BUTTON_NEGATIVE){
                    mActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            alertClosedCPP(alertId, BTN_ALERT_NEGATIVE);
                        }
                    });
                }
            }
        });

        builder.create().show();
    }

    public static void showAlert(final int tag,
                                 final String title,
                                 final String msg,
                                 final String positiveBtn,
                                 final String neutralBtn,
                                 final String negativeBtn) {
        log("アラート表示するよー");
        // AlertDialog must be built and shown on the UI thread, while this method is called from
        // native code on another thread; the arguments are captured as finals for the runnable.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log("メインスレッド内");
                alert(tag, title, msg, positiveBtn, neutralBtn, negativeBtn);
            }
        });
    }
}
