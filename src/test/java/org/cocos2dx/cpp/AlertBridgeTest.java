/*
 * Checks that AlertBridge.showAlert puts up a dialog with the given title, message and up to three
 * buttons. A button press closes the dialog and reports the tag and the button's code to the C++
 * side only after the main looper runs. Positive maps to code 0, neutral to 1 and negative to 2.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AlertBridgeTest {
    @Before
    public void launch() {
        NativeCalls.calls.clear();
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    /**
     * Idles the main looper so the dialog posted by showAlert is showing before it is read; the
     * fourth, fifth and sixth arguments label the positive, neutral and negative buttons.
     */
    private AlertDialog show(int tag, String fourth, String fifth, String sixth) {
        AlertBridge.showAlert(tag, "Title", "Message", fourth, fifth, sixth);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Title", shadowOf(dialog).getTitle());
        assertEquals("Message", shadowOf(dialog).getMessage());
        return dialog;
    }

    @Test
    public void eachButtonReportsItsCodeWithTheTag() {
        int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE};
        String[] labels = {"Yes", "Later", "No"};
        for (int code = 0; code < buttons.length; code++) {
            // Tags 10, 11 and 12 keep each round's report distinct: pressing neutral on tag 11
            // must report alertClosedCPP(11, 1).
            AlertDialog dialog = show(10 + code, "Yes", "Later", "No");
            assertEquals(labels[code], dialog.getButton(buttons[code]).getText().toString());
            dialog.getButton(buttons[code]).performClick();
            assertEquals("native call waits for the GL thread", Collections.emptyList(), NativeCalls.calls);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList("AlertBridge.alertClosedCPP(" + (10 + code) + ", " + code + ")"),
                    NativeCalls.calls);
            assertFalse(dialog.isShowing());
            // Cleared so the next round's single report is checked on its own.
            NativeCalls.calls.clear();
        }
    }

    @Test
    public void nullLabelsLeaveOutPositiveAndNeutral() {
        // A null label hides that button, and the dialog is not cancelable, so a back press or an
        // outside touch does not close it.
        AlertDialog dialog = show(3, null, null, "Close");
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
    }
}
