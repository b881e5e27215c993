/*
 * Drives UMPBridge's consent and privacy-option flows on a Robolectric AppActivity. Tests answer
 * the consent dialog by tapping its buttons and read the outcome from NativeCalls and UMPBridge's
 * query methods. Tests with the de-rDE locale get a dialog to answer, and those with the default
 * locale get none. Each test resets the consent state and clears the recorded calls before it
 * starts.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UMPBridgeTest {
    private ActivityController<AppActivity> controller;

    @Before
    public void launch() throws Exception {
        // consentEverRequested is a private static flag. It is cleared by reflection so that each
        // test starts as if consent had never been asked, which
        // onActivityReadyAsksAgainOnlyAfterAFirstRequest depends on.
        java.lang.reflect.Field asked = UMPBridge.class.getDeclaredField("consentEverRequested");
        asked.setAccessible(true);
        asked.setBoolean(null, false);
        AdsStartupState.SHARED.completeConsent(false);
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        // Cleared after setup, so only the calls the test itself causes are compared.
        NativeCalls.calls.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapOnForm(int button) {
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        // The click is followed by an idle so that its callback is recorded before the caller
        // asserts.
        form.getButton(button).performClick();
        idle();
    }

    @Test
    public void outsideTheRegionConsentIsNotAsked() {
        UMPBridge.requestConsentForm();
        idle();
        // Outside the region the request succeeds without any dialog, and showing privacy options
        // afterwards reports failure.
        assertEquals(List.of("UMPBridge.formCallback(false)"), NativeCalls.calls);
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertTrue(UMPBridge.canRequestAds());
        assertFalse(UMPBridge.isPrivacyOptionsRequired());
        UMPBridge.showPrivacyOptions();
        idle();
        assertEquals("UMPBridge.privacyOptionsCallback(true)", NativeCalls.calls.get(1));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void insideTheRegionTheFormDecides() {
        UMPBridge.requestConsentForm();
        idle();
        // Until the form is answered, ads may not be requested. Accepting allows them, and
        // declining the privacy options later withdraws that.
        assertFalse(UMPBridge.canRequestAds());
        tapOnForm(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("UMPBridge.formCallback(false)"), NativeCalls.calls);
        assertTrue(UMPBridge.canRequestAds());
        assertTrue(UMPBridge.isAvailableForm());
        assertTrue(UMPBridge.isPrivacyOptionsRequired());

        UMPBridge.showPrivacyOptions();
        idle();
        tapOnForm(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("UMPBridge.privacyOptionsCallback(false)", NativeCalls.calls.get(1));
        assertFalse(UMPBridge.canRequestAds());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void noPrivacyFormWhileAFullScreenAdShows() {
        UMPBridge.requestConsentForm();
        idle();
        tapOnForm(AlertDialog.BUTTON_POSITIVE);
        InterstitialBridge.loadingInterstitial("ca-app-pub-1/2");
        idle();
        InterstitialBridge.showIS("ca-app-pub-1/2");
        idle();
        UMPBridge.showPrivacyOptions();
        idle();
        // Index 1 is used because the consent answer was recorded at index 0; the privacy request
        // fails while the interstitial is on screen.
        assertEquals("UMPBridge.privacyOptionsCallback(true)", NativeCalls.calls.get(1));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void aNewActivityDropsTheOldOnesCallbacks() {
        UMPBridge.requestConsentForm();
        idle();
        AlertDialog oldForm = (AlertDialog) ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(AppActivity.class).setup();
        idle();
        // The first activity's form is answered after a second activity has started, and nothing
        // is recorded. Only the newer activity's form reports, and it does so as an activity
        // consent callback.
        oldForm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of(), NativeCalls.calls);
        tapOnForm(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("UMPBridge.activityConsentCallback(false)"), NativeCalls.calls);
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void destroyAnswersAPendingPrivacyRequestWithFailure() {
        UMPBridge.requestConsentForm();
        idle();
        tapOnForm(AlertDialog.BUTTON_POSITIVE);
        UMPBridge.showPrivacyOptions();
        idle();
        // Destroying the activity while the privacy form is open answers the pending request with
        // failure.
        controller.pause().stop().destroy();
        idle();
        assertEquals(List.of("UMPBridge.formCallback(false)", "UMPBridge.privacyOptionsCallback(true)"),
                NativeCalls.calls);
    }

    @Test
    public void onActivityReadyAsksAgainOnlyAfterAFirstRequest() {
        Robolectric.buildActivity(AppActivity.class).setup();
        idle();
        // A new activity asks nothing before any request has been made. After one request, each
        // new activity asks again and reports through activityConsentCallback.
        assertEquals(List.of(), NativeCalls.calls);
        UMPBridge.requestConsentForm();
        idle();
        Robolectric.buildActivity(AppActivity.class).setup();
        idle();
        assertEquals(List.of("UMPBridge.formCallback(false)", "UMPBridge.activityConsentCallback(false)"),
                NativeCalls.calls);
    }
}
