package org.cocos2dx.cpp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FireBaseBridgeTest {
    /**
     * A new folder for each test, so no test sees another test's data.
     */
    @Rule
    public TemporaryFolder server = new TemporaryFolder();

    @Before
    public void clear() {
        NativeCalls.calls.clear();
        // Set before any test starts the app and cleared in forget, so the property does not leak
        // into other test classes in the same JVM.
        System.setProperty("firebase.dir", server.getRoot().getPath());
    }

    @After
    public void forget() {
        System.clearProperty("firebase.dir");
    }

    /** Writes the stand-in server's files (name, content; ' stands for "), then starts the app. */
    private void start(String... files) throws IOException {
        for (int i = 0; i < files.length; i += 2) {
            write(files[i], files[i + 1].replace('\'', '"'));
        }
        Robolectric.buildActivity(AppActivity.class).setup();
        // The bucket name b matches the storage/b/ folder that tests write files into.
        FireBaseBridge.setUpFirebase("gs://b");
    }

    private void write(String name, String text) throws IOException {
        File file = new File(server.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(UTF_8));
    }

    /**
     * Idles first so posted callbacks land, then returns and empties the record, so each assertion
     * sees only the calls made since the last drain.
     */
    private static List<String> calls() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> seen = new ArrayList<>(NativeCalls.calls);
        NativeCalls.calls.clear();
        return seen;
    }

    /**
     * True when any message under the tag contains the text anywhere, not only at the start.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void analyticsLogsEvents() throws IOException {
        start();
        FireBaseBridge.analyticsWithName("open");
        // Parameter names and values are paired by index and logged as {id=s1}.
        FireBaseBridge.analyticsWithParameters("stage", new String[] {"id"}, new String[] {"s1"});
        assertTrue(logged("FA", "Logging event: open {}"));
        assertTrue(logged("FA", "Logging event: stage {id=s1}"));
    }

    @Test
    public void databaseWritesAndReads() throws IOException {
        start("database.json", "{'scores': {'alice': 3}}");
        // A missing path still gets a callback, with null and false.
        FireBaseBridge.loadingValue("scores");
        FireBaseBridge.loadingValue("nothing");
        assertEquals(Arrays.asList("FireBaseBridge.gotValue({alice=3}, scores, true)",
                "FireBaseBridge.gotValue(null, nothing, false)"), calls());
        // setValue takes a single value, or key and value arrays paired by index; each write
        // reports its key through finishedTransaction before the reads that follow report.
        FireBaseBridge.setValue("scores/bob", 5, "k1");
        FireBaseBridge.setValue("players/p1", new String[] {"name", "lv"}, new String[] {"Ann", "2"}, "k2");
        FireBaseBridge.loadingValue("scores");
        FireBaseBridge.loadingValue("players/p1");
        assertEquals(Arrays.asList("FireBaseBridge.finishedTransaction(k1, true)",
                "FireBaseBridge.finishedTransaction(k2, true)",
                "FireBaseBridge.gotValue({bob=5, alice=3}, scores, true)",
                "FireBaseBridge.gotValue({name=Ann, lv=2}, players/p1, true)"), calls());
    }

    @Test
    public void transactionsAddToFields() throws IOException {
        start("database.json", "{'s': {'a': 3, 'b': '7'}, 'bad': {'a': 1.5}}");
        // transactionPost adds each value to its field: a becomes 3 + 2 = 5, and c, which is
        // missing, becomes 0 + 4 = 4.
        FireBaseBridge.transactionPost("s", new String[] {"a", "c"}, new String[] {"2", "4"}, "t1");
        FireBaseBridge.loadingValue("s");
        // Fields in the first array go up by 1 and those in the second go down by 1: a is in both
        // and stays 5, e starts at 1, and b, stored as the text '7', drops to 6.
        FireBaseBridge.transactionPostWithIncrement("s", new String[] {"a", "e"}, new String[] {"a", "b"}, "t2");
        FireBaseBridge.loadingValue("s");
        // A field holding 1.5 makes both kinds of transaction fail and leaves the value as it was.
        FireBaseBridge.transactionPost("bad", new String[] {"a"}, new String[] {"1"}, "t3");
        FireBaseBridge.transactionPostWithIncrement("bad", new String[] {"a"}, new String[0], "t4");
        FireBaseBridge.loadingValue("bad");
        assertEquals(Arrays.asList("FireBaseBridge.finishedTransaction(t1, true)",
                "FireBaseBridge.gotValue({a=5, b=7, c=4}, s, true)",
                "FireBaseBridge.finishedTransaction(t2, true)",
                "FireBaseBridge.gotValue({a=5, b=6, c=4, e=1}, s, true)",
                "FireBaseBridge.finishedTransaction(t3, false)",
                "FireBaseBridge.finishedTransaction(t4, false)",
                "FireBaseBridge.gotValue({a=1.5}, bad, true)"), calls());
    }

    @Test
    public void observerSeesEachChangeUntilRemoved() throws IOException {
        start();
        // Starting an observer on an empty path reports the current value, null, at once.
        FireBaseBridge.startObserver("room");
        FireBaseBridge.setValue("room/a", Collections.singletonMap("v", 1), "w1");
        FireBaseBridge.setValue("room/b", Collections.singletonMap("v", 2), "w2");
        // Setting a priority moves child a, so childMoved and childChanged come before the value
        // event.
        FireBaseBridge.setValue("room/a/.priority", 1, "w3");
        // Removing a child reports childRemoved and the new value before removedValue confirms the
        // write.
        FireBaseBridge.removeValue("room/b");
        assertEquals(Arrays.asList("FireBaseBridge.detectValueChanged(room, null)",
                "FireBaseBridge.detectChildAdded(room, {v=1})",
                "FireBaseBridge.detectValueChanged(room, {a={v=1}})",
                "FireBaseBridge.finishedTransaction(w1, true)",
                "FireBaseBridge.detectChildAdded(room, {v=2})",
                "FireBaseBridge.detectValueChanged(room, {a={v=1}, b={v=2}})",
                "FireBaseBridge.finishedTransaction(w2, true)",
                "FireBaseBridge.detectChildMoved(room, {v=1})",
                "FireBaseBridge.detectChildChanged(room, {v=1})",
                "FireBaseBridge.detectValueChanged(room, {a={v=1}, b={v=2}})",
                "FireBaseBridge.finishedTransaction(w3, true)",
                "FireBaseBridge.detectChildRemoved(room, {v=2})",
                "FireBaseBridge.detectValueChanged(room, {a={v=1}})",
                "FireBaseBridge.removedValue(room/b, true)"), calls());
        // After removeAllObserver, writes under room report only their own finishedTransaction.
        FireBaseBridge.removeAllObserver("room");
        FireBaseBridge.setValue("room/c", "z", "w4");
        assertEquals(Collections.singletonList("FireBaseBridge.finishedTransaction(w4, true)"), calls());
    }

    @Test
    @Config(instrumentedPackages = "org.cocos2dx.cpp") // the listener reads the clock idleFor moves
    public void onDisconnectTimestampAndConnection() throws IOException {
        start("database.json", "{'me': 'here'}");
        // Registering remove-on-disconnect leaves the value in place while connected, so the read
        // still gets here.
        FireBaseBridge.onDisconnectRemoveValue("me");
        FireBaseBridge.loadingValue("me");
        // Neither the timestamp listener nor checkConnected sends a native call; their results are
        // read through the getters.
        FireBaseBridge.loadingTimestamp(true);
        FireBaseBridge.checkConnected();
        assertEquals(Collections.singletonList("FireBaseBridge.gotValue(here, me, true)"), calls());
        // The server time follows the device uptime in seconds, within one second.
        double synced = FireBaseBridge.getServerTimestamp();
        assertEquals(SystemClock.uptimeMillis() / 1000.0, synced, 1.0);
        // Ten seconds of looper time move the timestamp forward by ten.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(synced + 10, FireBaseBridge.getServerTimestamp(), 0.01);
        // With false, and no time passing during the idle, the value stays where the previous ten
        // seconds left it.
        FireBaseBridge.loadingTimestamp(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(synced + 10, FireBaseBridge.getServerTimestamp(), 0.01);
        assertTrue(FireBaseBridge.getIsConnected());
    }

    @Test
    public void firestoreSetsGetsDeletesAndOrders() throws IOException {
        // r3 has no s field and never appears in ordered results, so ordering by a field skips
        // documents that lack it.
        start("firestore.json", "{'r': {'r1': {'s': 5}, 'r2': {'s': 9}, 'r3': {'n': 'no s'}, 'r4': {'s': 1}}}");
        Map<String, Object> doc = new HashMap<>();
        doc.put("s", 7);
        FireBaseBridge.setValueToFireStore("r", "r5", doc, "f1");
        FireBaseBridge.getDocumentWithPath("r", "r5", "f2");
        // Descending with a limit of 2 keeps the two largest of 5, 9, 1 and the new 7, which are 9
        // and 7.
        FireBaseBridge.getOrderedValueFromFireStore("r", "s", true, 2, "f3");
        // Ascending with a limit of 9, more than the four documents that have s, returns all four.
        FireBaseBridge.getOrderedValueFromFireStore("r", "s", false, 9, "f4");
        FireBaseBridge.deleteDocument("r", "r5", "f5");
        // After deleteDocument, reading the same document reports null and false.
        FireBaseBridge.getDocumentWithPath("r", "r5", "f6");
        // A limit of −1 is reported as a failure with null.
        FireBaseBridge.getOrderedValueFromFireStore("r", "s", true, -1, "f7");
        assertEquals(Arrays.asList("FireBaseBridge.finishedTransaction(f1, true)",
                "FireBaseBridge.gotValue({s=7}, f2, true)",
                "FireBaseBridge.gotValue([{s=9}, {s=7}], f3, true)",
                "FireBaseBridge.gotValue([{s=1}, {s=5}, {s=7}, {s=9}], f4, true)",
                "FireBaseBridge.finishedTransaction(f5, true)",
                "FireBaseBridge.gotValue(null, f6, false)",
                "FireBaseBridge.gotValue(null, f7, false)"), calls());
    }

    @Test
    public void storageDownloadsAndUrls() throws IOException {
        // 100000 bytes, so progress is reported as 65536 / 100000 = 0.65536 and then 1.0.
        byte[] big = new byte[100000];
        Arrays.fill(big, (byte) 7);
        start("storage/b/i.png", "PNG", "storage/b/empty.bin", "");
        Files.write(new File(server.getRoot(), "storage/b/big.bin").toPath(), big);
        File out = server.newFolder("out");
        FireBaseBridge.downloadFile("i.png");
        // An empty file fails with code 0 and the bridge's own message, and a missing file fails
        // with −13010 and the storage error text.
        FireBaseBridge.downloadFile("empty.bin");
        FireBaseBridge.downloadFile("gone");
        // With a target folder the file is saved there as out/big.bin, and gotFile succeeds but
        // carries no bytes.
        FireBaseBridge.downloadFile("big.bin", out.getPath() + "/");
        FireBaseBridge.getURL("i.png");
        FireBaseBridge.getURL("gone");
        // The _test variant sends no native call; it only logs success or failure under
        // Firebase_Test.
        FireBaseBridge.downloadFile_test("big.bin");
        FireBaseBridge.downloadFile_test("gone");
        // [80, 78, 71] are the bytes of the text PNG that start wrote to i.png.
        assertEquals(Arrays.asList("FireBaseBridge.gotProgress(big.bin, 0.65536)",
                "FireBaseBridge.gotProgress(big.bin, 1.0)",
                "FireBaseBridge.gotFile([80, 78, 71], i.png, true, 0, )",
                "FireBaseBridge.gotFile([], empty.bin, false, 0, 取得したデータが破損しています。)",
                "FireBaseBridge.gotFile([], gone, false, -13010, Object does not exist at location gs://b/gone)",
                "FireBaseBridge.gotFile([], big.bin, true, 0, )",
                "FireBaseBridge.gotURL(file://" + server.getRoot() + "/storage/b/i.png, i.png, true)",
                "FireBaseBridge.gotURL(, gone, false)"), calls());
        assertArrayEquals(big, Files.readAllBytes(new File(out, "big.bin").toPath()));
        assertTrue(logged("Firebase_Test", "onComplete: SUCC"));
        assertTrue(logged("Firebase_Test", "onComplete: FAIL Object does not exist"));
    }

    @Test
    public void remoteConfigActivatesPublishedValues() throws IOException {
        start("remoteconfig.json", "{'level': 12, 'title': 'Spring'}");
        // Before initRemoteConfig a string reads as empty, and after it but before
        // fetchAndActivate an int reads as 0; published values appear only after activation, and
        // an unknown key still reads as empty.
        assertEquals("", FireBaseBridge.fetchRemoteConfigString("title"));
        FireBaseBridge.initRemoteConfig(true);
        assertEquals(0, FireBaseBridge.fetchRemoteConfigInt("level"));
        FireBaseBridge.fetchAndActivate();
        assertEquals(Collections.singletonList("FireBaseBridge.completeFetchAndActivate(true)"), calls());
        assertEquals(12, FireBaseBridge.fetchRemoteConfigInt("level"));
        assertEquals("Spring", FireBaseBridge.fetchRemoteConfigString("title"));
        assertEquals("", FireBaseBridge.fetchRemoteConfigString("none"));
    }

    @Test
    public void houseAlertsAreFilteredAndShown() throws IOException {
        // a2 is dropped because it carries this app's own bundle id, and a3 because it lacks
        // androidUrl.
        start("database.json", "{'Alerts': {"
                + "'a1': {'androidUrl': 'u1', 'message': 'ja1', 'message_en': 'en1', 'bundleID': 'x', 'isNew': true},"
                + "'a2': {'androidUrl': 'u2', 'message_en': 'mine', 'bundleID': 'com.example.app', 'isNew': false},"
                + "'a3': {'message': 'ja3', 'message_en': 'no url', 'bundleID': 'x', 'isNew': true},"
                + "'a4': {'androidUrl': 'u4', 'message': 'ja4', 'bundleID': 'x', 'isNew': false}}}");
        Locale locale = Locale.getDefault();
        try {
            // With the bare Japanese language the English text is used, and a4, which has none,
            // drops out; with Locale.JAPAN the Japanese text is used and a4 comes back.
            Locale.setDefault(Locale.JAPANESE);
            FireBaseBridge.loadingAlertHouseAd();
            assertEquals(Collections.singletonList("FireBaseBridge.gotAlerts([u1], [en1], [true])"), calls());
            Locale.setDefault(Locale.JAPAN);
            FireBaseBridge.loadingAlertHouseAd();
            assertEquals(Collections.singletonList("FireBaseBridge.gotAlerts([u1, u4], [ja1, ja4], [true, false])"),
                    calls());
        } finally {
            // The default locale is shared by the whole JVM, so it is restored even when an
            // assertion fails.
            Locale.setDefault(locale);
        }
        // calls() idles so the dialog is showing; pressing its negative button reports
        // clickHouseAlertUrl(false).
        FireBaseBridge.showHouseAlert("Try it?");
        calls();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(Collections.singletonList("FireBaseBridge.clickHouseAlertUrl(false)"), calls());
    }

    @Test
    public void houseIconsReportAfterEveryDownload() throws IOException {
        // i4 is dropped for carrying this app's bundle id and i2 for its util type, leaving i1 and
        // i3; the icon bytes are the files' text, so 1 is [49] and 3 is [51].
        start("database.json", "{'Icons': {"
                + "'i1': {'androidUrl': 'u1', 'fileName': 'i1.png', 'bundleID': 'x', 'type': 'end', 'isNew': true},"
                + "'i2': {'androidUrl': 'u2', 'fileName': 'i2.png', 'bundleID': 'x', 'type': 'util', 'isNew': true},"
                + "'i3': {'androidUrl': 'u3', 'fileName': 'i3.png', 'bundleID': 'x', 'type': 'end', 'isNew': false},"
                + "'i4': {'androidUrl': 'u4', 'fileName': 'i4.png', 'bundleID': 'com.example.app', 'type': 'end'}}}",
                "storage/b/i1.png", "1", "storage/b/i2.png", "2", "storage/b/i3.png", "3");
        // Loading twice gives the same single report each time.
        for (int load = 0; load < 2; load++) {
            FireBaseBridge.loadingIconHouseAd();
            assertEquals(Collections.singletonList("FireBaseBridge.gotIcons([u1, u3], [[49], [51]], [true, false])"),
                    calls());
        }
        // With one icon file gone, no gotIcons is sent at all, not even for the icons that still
        // download.
        new File(server.getRoot(), "storage/b/i3.png").delete();
        FireBaseBridge.loadingIconHouseAd();
        assertEquals(Collections.emptyList(), calls());
    }
}
