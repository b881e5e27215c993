/*
 * Tests NativeBridge's static helpers on Robolectric's device: locale-dependent text, device
 * facts, clipboard, network, vibration, and the intents started for links, shares and tweets. Each
 * test launches AppActivity with checkActivities on, so an intent counts as started only if an app
 * put on the device through GameSide.install handles it. started() idles the main looper and takes
 * the next started intent, or null if there is none. The default locale is saved when the test
 * object is built and restored after each test, because tests change it for the whole JVM.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NativeBridgeTest {
    private Activity activity;
    private final Locale locale = Locale.getDefault();

    @Before
    public void launch() throws Exception {
        // FileProvider keeps each authority's roots for the process; every test has new folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Starting an intent that no installed app handles throws instead of being recorded, so
        // each test installs the apps it needs.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Puts Pictures inside external storage, which the tweet test's external content URI
        // relies on.
        GameSide.putPublicFoldersInExternalStorage();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private void install(String pkg, String action, String typeOrScheme) throws Exception {
        GameSide.install(activity, pkg, action, typeOrScheme);
    }

    private Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void languageNamesChineseScripts() {
        // The expected codes name the script for Chinese: zh-Hans for SIMPLIFIED_CHINESE and
        // zh-Hant for TRADITIONAL_CHINESE, while Japanese gives just ja.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        assertEquals("zh-Hans", NativeBridge.getCurrentLanguage());
        Locale.setDefault(Locale.TRADITIONAL_CHINESE);
        assertEquals("zh-Hant", NativeBridge.getCurrentLanguage());
        Locale.setDefault(Locale.JAPAN);
        assertEquals("ja", NativeBridge.getCurrentLanguage());
    }

    @Test
    public void numbersFollowTheLocale() {
        Locale.setDefault(Locale.US);
        // 1234567.5 is exact in a float, so the text depends only on the locale's grouping and
        // decimal marks.
        assertEquals("1,234,567.5", NativeBridge.transformThreeComma(1234567.5f));
        Locale.setDefault(Locale.GERMANY);
        assertEquals("1.234.567,5", NativeBridge.transformThreeComma(1234567.5f));
    }

    @Test
    public void describesTheDevice() {
        assertEquals("robolectric_robolectric", NativeBridge.getDeviceName());
        // The model must equal the name; the UUID must be lowercase hex in 8-4-4-4-12 groups and
        // differ between two calls.
        assertEquals(NativeBridge.getDeviceName(), NativeBridge.getDeviceModel());
        assertEquals("35", NativeBridge.getOSVersion());
        assertEquals("15", NativeBridge.getDeviceOSVersion());
        String uuid = NativeBridge.createUUID();
        assertTrue(uuid.matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
        assertFalse(uuid.equals(NativeBridge.createUUID()));
        assertEquals(60, NativeBridge.availableStorageMB());
    }

    /**
     * sw600dp gives a smallest width of 600dp, which must count as a tablet; the device starts
     * online, and clearing the active network info must then read as offline.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "sw600dp")
    public void tabletAndOnlineFollowTheDevice() {
        assertTrue(NativeBridge.isTablet());
        assertTrue(NativeBridge.isOnline());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NativeBridge.isOnline());
    }

    @Test
    public void phoneIsNoTablet() {
        // Without the sw600dp qualifier the default screen must not count as a tablet.
        assertFalse(NativeBridge.isTablet());
    }

    @Test
    public void copiesTextToTheClipboard() {
        NativeBridge.copyToClip("score 42");
        // The clipboard is read after idling so a copy posted to the main thread has run.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("score 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void openUrlAddsTheSchemeWhenMissing() throws Exception {
        install("com.browser", Intent.ACTION_VIEW, "http");
        install("com.browser", Intent.ACTION_VIEW, "https");
        NativeBridge.openUrl("example.com/a");
        assertEquals(Uri.parse("http://example.com/a"), started().getData());
        NativeBridge.openUrl("https://example.com/b");
        assertEquals(Uri.parse("https://example.com/b"), started().getData());
    }

    @Test
    public void sharesAFileThroughTheFileProvider() throws Exception {
        install("com.share", Intent.ACTION_SEND, "image/*");
        File picture = new File(activity.getFilesDir(), "shot.png");
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        NativeBridge.share("com.share", "look", picture.getPath());
        Intent intent = started();
        assertEquals("com.share", intent.getPackage());
        assertEquals("look", intent.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.parse("content://com.example.app.fileprovider/files/shot.png"), stream);
        assertEquals("image/*", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void shareToAMissingAppShowsAToast() {
        // With com.missing not installed nothing starts, and a toast says so.
        NativeBridge.share("com.missing", "look", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(started());
        assertEquals("The app is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tweetWithAnImageCopiesAndAttachesIt() throws Exception {
        // The picture starts in the cache directory; the test expects the same bytes copied into
        // the public Pictures folder and shared through the external root.
        install("com.tweets", Intent.ACTION_SEND, "image/png");
        File picture = new File(activity.getCacheDir(), "shot.png");
        Files.write(picture.toPath(), new byte[] {7, 8});
        NativeBridge.postTweet("hello", picture.getPath());
        Intent intent = started();
        assertEquals("image/png", intent.getType());
        Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "shot.png");
        assertEquals(Uri.parse("content://com.example.app.fileprovider/external/Pictures/shot.png"), stream);
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(java.util.Arrays.equals(new byte[] {7, 8}, Files.readAllBytes(copy.toPath())));
    }

    @Test
    public void tweetWithNoAppOpensTheWebSharePage() throws Exception {
        // With only a browser, the tweet opens the web share page with the text percent-encoded:
        // the blank becomes %20 and # becomes %23.
        install("com.browser", Intent.ACTION_VIEW, "http");
        NativeBridge.postTweet("win #game", "");
        assertEquals(Uri.parse("http://twitter.com/share?text=win%20%23game"), started().getData());
        // Once a text/plain sender is installed, a single-argument tweet is sent to it as plain
        // text.
        install("com.tweets", Intent.ACTION_SEND, "text/plain");
        NativeBridge.postTweet("https://example.com");
        Intent intent = started();
        assertEquals("text/plain", intent.getType());
        assertEquals("https://example.com", intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void vibratesForTheAskedTime() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // No argument must vibrate for 1000 ms, true for 60 ms and false for 30 ms.
        NativeBridge.vibration();
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());
        NativeBridge.vibration(true);
        assertEquals(60, shadowOf(vibrator).getMilliseconds());
        NativeBridge.vibration(false);
        assertEquals(30, shadowOf(vibrator).getMilliseconds());
    }
}
