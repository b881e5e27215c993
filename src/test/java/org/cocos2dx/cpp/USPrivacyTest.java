/*
 * Tests USPrivacyPolicy.evaluate on hand-built GPP strings, and checks what USPrivacy.apply writes
 * to the AppLovin, Pangle and Facebook ad SDKs. Policy cases build strings with GppModel, alter
 * them, and compare the decision as "apply|skip restricted|open reason" text. SDK cases write the
 * GPP SID and string into the default shared preferences, run apply, then read each SDK's setting
 * back. resetSdks first stores values that apply never sets, so an SDK that apply left untouched
 * still shows them.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.facebook.ads.AdSettings;
import com.google.ads.mediation.pangle.PangleMediationAdapter;
import com.iab.gpp.encoder.GppModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The US privacy signal: USPrivacyPolicy's rules, and what USPrivacy.apply hands the SDKs. */
@RunWith(RobolectricTestRunner.class)
public class USPrivacyTest {
    /**
     * These are the section ids that eachOptOutChoice walks; 11 is not among them, and sidForms
     * expects it to be unsupported.
     */
    private static final int[] SECTIONS = {7, 8, 9, 10, 12, 13};
    private static final String[] CHOICES = {"SaleOptOut", "SharingOptOut", "TargetedAdvertisingOptOut"};
    private Context context;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        resetSdks();
    }

    private void resetSdks() {
        // Values no apply() ever sets, so an untouched SDK shows.
        AppLovinPrivacySettings.setDoNotSell(false, context);
        PangleMediationAdapter.setPAConsent(-1);
        AdSettings.setDataProcessingOptions(null, 0, 0);
    }

    /** A GPP model with the given sections, each choice explicitly "not opted out" (2). */
    private static GppModel model(int... ids) {
        GppModel model = new GppModel();
        for (int id : ids) {
            for (String choice : CHOICES) {
                // SaleOptOut is set for every section without a hasField check; the other two
                // choices are set only in sections that define them.
                if (choice.equals(CHOICES[0]) || model.hasField(id, choice)) model.setFieldValue(id, choice, 2);
            }
        }
        return model;
    }

    private static String gpp(int id, String field, Object value) {
        GppModel model = model(id);
        // The override is applied on top of the all-2 model, so only this one field differs from a
        // section with nothing opted out.
        model.setFieldValue(id, field, value);
        return model.encode();
    }

    private static String decide(Object sid, Object gpp) {
        USPrivacyPolicy.Decision decision = USPrivacyPolicy.evaluate(sid, gpp);
        // For example, a decision with apply true, restricted false and reason not_opted_out reads
        // "apply open not_opted_out".
        return (decision.apply ? "apply " : "skip ") + (decision.restricted ? "restricted " : "open ")
                + decision.reason;
    }

    private static void check(Object[][] cases) {
        // Each case is {sid, gpp, expected text}, and the failure message names the inputs so that
        // a failing row can be found.
        for (Object[] c : cases) assertEquals(c[0] + " / " + c[1], c[2], decide(c[0], c[1]));
    }

    private void signal(String sid, String gpp) {
        // Both keys are removed first, so signal(null, null) leaves no GPP signal at all; commit
        // writes synchronously, before apply reads the keys.
        SharedPreferences.Editor editor = preferences.edit().remove("IABGPP_GppSID").remove("IABGPP_HDR_GppString");
        if (sid != null) editor.putString("IABGPP_GppSID", sid).putString("IABGPP_HDR_GppString", gpp);
        editor.commit();
    }

    private void assertSdks(Boolean doNotSell, int paConsent, String... dataProcessing) {
        assertTrue(USPrivacy.apply(context));
        assertEquals(doNotSell, AppLovinPrivacySettings.isDoNotSell());
        assertEquals((Integer) paConsent, PangleMediationAdapter.getPAConsent());
        assertArrayEquals(dataProcessing, AdSettings.getDataProcessingOptions());
    }

    @Test
    public void applyHandsTheSignalToEachSdk() {
        // No signal leaves all three SDKs at their reset values. The not-applicable SID -1 opens
        // them (false, 1, no options). A sale opt-out in section 7 restricts them (true, 0, LDU).
        // Sections 7 and 8 with nothing opted out open them again.
        signal(null, null);
        assertSdks(false, -1, (String[]) null);
        signal("-1", "");
        assertSdks(false, 1);
        signal("7", gpp(7, "SaleOptOut", 1));
        assertSdks(true, 0, "LDU");
        signal("7_8", model(7, 8).encode());
        assertSdks(false, 1);
    }

    @Test
    public void aRestrictionIsRetainedUntilASignalClearsIt() {
        signal("8", gpp(8, "SharingOptOut", 1));
        assertSdks(true, 0, "LDU");
        // A later absent signal keeps the restriction, and is applied again.
        signal(null, null);
        resetSdks();
        assertSdks(true, 0, "LDU");
        // A section-13 signal with no opt-out clears the restriction and removes the stored
        // ExitsUSPrivacyRestrictionApplied key, so the next absent signal changes no SDK.
        signal("13", model(13).encode());
        assertSdks(false, 1);
        assertFalse(preferences.contains("ExitsUSPrivacyRestrictionApplied"));
        signal(null, null);
        resetSdks();
        assertSdks(false, -1, (String[]) null);
    }

    @Test
    public void sidForms() {
        String ok = model(7).encode();
        // Only a string SID counts: null or an Integer 7 alongside a GPP string gives missing_sid,
        // and null with null gives no_signal, which is skipped yet restricted. A leading zero,
        // three parts, a trailing underscore or a comma is invalid. A huge number, a repeated id
        // or the unlisted 11 is unsupported. "-1" is not_applicable even without a GPP string, and
        // "8_7" shows that the order of ids does not matter.
        check(new Object[][]{
                {null, null, "skip restricted no_signal"},
                {null, ok, "apply restricted missing_sid"},
                {"", ok, "apply restricted missing_sid"},
                {7, ok, "apply restricted missing_sid"},
                {"-1", null, "apply open not_applicable"},
                {"07", ok, "apply restricted invalid_sid"},
                {"7_8_9", ok, "apply restricted invalid_sid"},
                {"7_", ok, "apply restricted invalid_sid"},
                {"7,8", ok, "apply restricted invalid_sid"},
                {"99999999999", ok, "apply restricted unsupported_sid"},
                {"7_7", ok, "apply restricted unsupported_sid"},
                {"11", ok, "apply restricted unsupported_sid"},
                {"7", ok, "apply open not_opted_out"},
                {"8_7", model(7, 8).encode(), "apply open not_opted_out"},
        });
    }

    @Test
    public void gppFormatHeaderAndMissingSections() {
        String ok = model(7).encode();
        // section is the string from its first '~' on, and it is reused to build the altered
        // strings below.
        String section = ok.substring(ok.indexOf('~'));
        char[] tooLong = new char[16_385];
        Arrays.fill(tooLong, 'A');
        String both = model(7, 8).encode();
        // Non-string or empty values, 16,385 characters, an empty or trailing segment and spaces
        // are all invalid_gpp. The altered headers are unsupported_header, and a one-character
        // header is a decode_error. A SID whose section is absent, an extra segment, or a cut last
        // segment gives missing_section, while extra sections beyond those the SID names are
        // allowed.
        check(new Object[][]{
                {"7", null, "apply restricted invalid_gpp"},
                {"7", "", "apply restricted invalid_gpp"},
                {"7", 5, "apply restricted invalid_gpp"},
                {"7", new String(tooLong), "apply restricted invalid_gpp"},
                {"7", ok + "~", "apply restricted invalid_gpp"},
                {"7", ok.replace("~", "~~"), "apply restricted invalid_gpp"},
                {"7", ok.replace("~", " "), "apply restricted invalid_gpp"},
                // Header: type 3, version 1, decodable.
                {"7", "EBABLA" + section, "apply restricted unsupported_header"},
                {"7", "DCABLA" + section, "apply restricted unsupported_header"},
                {"7", "D" + section, "apply restricted decode_error"},
                // The header lists the sections, one segment each, the SID's among them.
                {"8", ok, "apply restricted missing_section"},
                {"7", ok + section, "apply restricted missing_section"},
                {"7_8", both.substring(0, both.lastIndexOf('~')), "apply restricted missing_section"},
                {"7", both, "apply open not_opted_out"},
                {"7", ok.substring(0, ok.indexOf('~') + 1) + "B", "apply restricted decode_error"},
        });
    }

    @Test
    public void versionsAndCanonicalForms() {
        String ok = model(7).encode();
        // Accepted versions differ by section: version 2 passes for section 7 but not for 8, and
        // version 3 fails for 7, as does version 0 for 13. Changing or doubling the header's final
        // A, or adding characters to the section, is reported as noncanonical.
        check(new Object[][]{
                {"7", gpp(7, "Version", 2), "apply open not_opted_out"},
                {"7", gpp(7, "Version", 3), "apply restricted unsupported_version"},
                {"8", gpp(8, "Version", 2), "apply restricted unsupported_version"},
                {"13", gpp(13, "Version", 0), "apply restricted unsupported_version"},
                {"7", ok.replaceFirst("A~", "B~"), "apply restricted noncanonical_header"},
                {"7", ok.replaceFirst("A~", "AA~"), "apply restricted noncanonical_header"},
                {"7", ok + "A", "apply restricted noncanonical_section"},
                {"7", ok.replace(".", "A."), "apply restricted noncanonical_section"},
        });
    }

    @Test
    public void gpc() {
        // For each of these sections, Gpc true opts out, an excluded GPC segment stays open, and
        // GpcSegmentType 2 is unsupported_segment.
        for (int id : new int[]{7, 8, 10, 12}) {
            String sid = String.valueOf(id);
            check(new Object[][]{
                    {sid, model(id).encode(), "apply open not_opted_out"},
                    {sid, gpp(id, "GpcSegmentIncluded", false), "apply open not_opted_out"},
                    {sid, gpp(id, "Gpc", true), "apply restricted opted_out"},
                    {sid, gpp(id, "GpcSegmentType", 2), "apply restricted unsupported_segment"},
            });
        }
    }

    @Test
    public void eachOptOutChoice() {
        for (int id : SECTIONS) {
            String sid = String.valueOf(id);
            for (String choice : CHOICES) {
                // Choices a section lacks are skipped. For the rest, 1 is an opt-out and 0 an
                // unclear choice, and both restrict.
                if (!model(id).hasField(id, choice)) continue;
                check(new Object[][]{
                        {sid, gpp(id, choice, 1), "apply restricted opted_out"},
                        {sid, gpp(id, choice, 0), "apply restricted unclear_choice"},
                });
            }
        }
    }
}
