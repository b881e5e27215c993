/*
 * Tests ItemStoreBridge's store queries and purchase flow against ShadowBillingClient, whose
 * static state each test sets before buying. launch opens AppActivity with a test catalog, loads
 * four items and clears NativeCalls.calls, so assertCalls compares only the callbacks a test's own
 * steps produced, in order. Bridge calls are followed by idling the main looper so that callbacks
 * posted there are recorded before the check.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBillingClient.class)
public class ItemStoreBridgeTest {
    /**
     * Item ids shared by the tests; WELCOME and SMALL are the two items the welcome reservation
     * tests use.
     */
    private static final String COINS = "com.example.coins";
    private static final String NOADS = "com.example.noads";
    private static final String WELCOME = "com.example.dev.exits.timerpack";
    private static final String SMALL = "com.example.dev.exits.timerpack.p5f5";

    @Before
    public void launch() {
        // Each test starts with the test catalog file and billing state -1, whatever an earlier
        // test left.
        System.setProperty("billing.catalog", "src/test/resources/billing-catalog.json");
        ShadowBillingClient.state = -1;
        // The bridge's state is static: a preparation left by an earlier test would outlive it.
        ReflectionHelpers.setStaticField(ItemStoreBridge.class, "mWelcomePreparationItemID", null);
        Robolectric.buildActivity(AppActivity.class).setup();
        ItemStoreBridge.loadingStoreInformation(new String[] {COINS, NOADS, WELCOME, SMALL});
        idle();
        // Clears the callbacks from loading so assertions see only the test's own.
        NativeCalls.calls.clear();
    }

    @Test
    public void storeInformation() {
        assertEquals("1.5", ItemStoreBridge.getPrice(COINS));
        assertEquals("$1.50", ItemStoreBridge.getLocalPrice(COINS));
        assertEquals("A pile of coins", ItemStoreBridge.getDescription(COINS));
        // The small welcome pack is sold only through its plain "buy" option, not the discount.
        assertEquals("4.99", ItemStoreBridge.getPrice(SMALL));
        // Unknown items give empty strings rather than null.
        assertEquals("", ItemStoreBridge.getPrice("com.example.nothing"));
        assertEquals("", ItemStoreBridge.getLocalPrice("com.example.nothing"));
        assertEquals("", ItemStoreBridge.getDescription("com.example.nothing"));
    }

    @Test
    public void unpaidStoreCancelsAndReleasesTheWelcomeAttempt() {
        buy(COINS, false, true);
        assertTrue(ItemStoreBridge.reserveWelcomePurchase(WELCOME));
        buy(WELCOME, false, true);
        // The reservation succeeding again after the failed welcome buy shows the attempt was
        // released; both buys end in error code 6.
        assertTrue(ItemStoreBridge.reserveWelcomePurchase(WELCOME));
        assertCalls(error(COINS, false, 6), error(WELCOME, false, 6));
    }

    @Test
    public void paidPurchasesAndRestores() {
        // Expected outcomes in order: buying COINS, buying NOADS and restoring NOADS pay;
        // restoring COINS gives code 3, buying NOADS as consumable gives code 7, and with state 2
        // buying COINS gives code 9.
        ShadowBillingClient.state = 1;
        buy(COINS, false, true);
        buy(NOADS, false, false);
        buy(NOADS, true, false);
        buy(COINS, true, false);
        buy(NOADS, false, true);
        ShadowBillingClient.state = 2;
        buy(COINS, false, true);
        assertCalls(paid(COINS, false, false), paid(NOADS, false, false), paid(NOADS, true, false),
                error(COINS, true, 3), error(NOADS, false, 7), error(COINS, false, 9));
    }

    @Test
    public void untreatedItemsAndTreatTransaction() {
        ShadowBillingClient.state = 1;
        // NOADS bought as non-consumable is listed by the first load; treating it reports a
        // payment with treat true, while COINS at state 2 and an unknown id report errors, and the
        // final load lists nothing.
        buy(NOADS, false, false);
        ShadowBillingClient.state = 2;
        buy(COINS, false, true);
        NativeCalls.calls.clear();
        ItemStoreBridge.loadUntreatedItemIds();
        idle();
        for (String item : new String[] {NOADS, COINS, "com.example.nothing"}) {
            ItemStoreBridge.treatTransaction(item);
            idle();
        }
        ItemStoreBridge.loadUntreatedItemIds();
        idle();
        assertCalls(untreated(NOADS), paid(NOADS, false, true), error(COINS, false, 9),
                error("com.example.nothing", false, 6), untreated());
    }

    @Test
    public void welcomeReservation() {
        ItemStoreBridge.setUpItemStore();
        // Right after setUpItemStore, before the looper runs, reservation fails; once idled only
        // WELCOME can be reserved, and while it is held neither reserving nor cancelling SMALL
        // succeeds.
        assertFalse(ItemStoreBridge.reserveWelcomePurchase(WELCOME));
        idle();
        assertFalse(ItemStoreBridge.reserveWelcomePurchase(COINS));
        assertTrue(ItemStoreBridge.reserveWelcomePurchase(WELCOME));
        assertFalse(ItemStoreBridge.reserveWelcomePurchase(SMALL));
        assertFalse(ItemStoreBridge.cancelWelcomePurchasePreparation(SMALL));
        assertTrue(ItemStoreBridge.cancelWelcomePurchasePreparation(WELCOME));
        // An attempt key that nothing uses any more is cleared by the next owned pass.
        RuntimeEnvironment.getApplication().getSharedPreferences("welcome_pack_deliveries_v1",
                Context.MODE_PRIVATE).edit().putString("attempt_item_id", WELCOME).commit();
        assertFalse(ItemStoreBridge.reserveWelcomePurchase(WELCOME));
        ItemStoreBridge.loadUntreatedItemIds();
        idle();
        assertTrue(ItemStoreBridge.reserveWelcomePurchase(WELCOME));
    }

    @Test
    public void welcomePurchaseIsJournaledUntilGranted() {
        ShadowBillingClient.state = 1;
        // Buying WELCOME without a reservation fails with code 7; after reserving, the purchase
        // pays without treat and its token WELCOME#1 stays recorded until acknowledgeWelcomeGrant
        // clears it to an empty string.
        buy(WELCOME, false, true);
        assertTrue(ItemStoreBridge.reserveWelcomePurchase(WELCOME));
        buy(WELCOME, false, true);
        assertEquals(WELCOME + "#1", ItemStoreBridge.getWelcomePurchaseToken(WELCOME));
        assertFalse(ItemStoreBridge.reserveWelcomePurchase(SMALL));
        ItemStoreBridge.loadUntreatedItemIds();
        idle();
        // This owned pass runs after the grant, while its consume is still under way.
        ItemStoreBridge.loadUntreatedItemIds();
        assertTrue(ItemStoreBridge.acknowledgeWelcomeGrant(WELCOME));
        idle();
        assertEquals("", ItemStoreBridge.getWelcomePurchaseToken(WELCOME));
        assertCalls(error(WELCOME, false, 7), paid(WELCOME, false, false), untreated(WELCOME), untreated());
    }

    /**
     * Starts a purchase and runs the main looper so its callback is recorded.
     */
    private static void buy(String item, boolean restore, boolean consumable) {
        ItemStoreBridge.startPurchase(item, restore, consumable);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Compares the whole list in order, so extra or missing callbacks fail too.
     */
    private static void assertCalls(String... calls) {
        assertEquals(Arrays.asList(calls), NativeCalls.calls);
    }

    private static String paid(String item, boolean restore, boolean treat) {
        return "ItemStoreBridge.didFinishPayment(" + item + ", " + restore + ", " + treat + ")";
    }

    private static String error(String item, boolean restore, int code) {
        return "ItemStoreBridge.didHappenedError(" + item + ", " + restore + ", " + code + ")";
    }

    /**
     * With no items this gives gotUntreatedItemIds([]), the report of an empty list.
     */
    private static String untreated(String... items) {
        return "ItemStoreBridge.gotUntreatedItemIds(" + Arrays.toString(items) + ")";
    }
}
