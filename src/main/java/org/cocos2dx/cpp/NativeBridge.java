/*
 * Gives the native game code static helpers for device facts, storage, clipboard, network state,
 * locale-aware formatting, vibration, opening links and sharing through Android intents. Every
 * method that needs a Context reads the single static mActivity, so an instance must be
 * constructed before any of those calls. Sharing builds an ACTION_SEND intent. When an image is
 * given, the intent gets a content URI from FileProvider and a read grant. If no app can take the
 * text-and-image intent, postTweet falls back to a browser share page.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.UUID;

public class NativeBridge{

    /**
     * Written only by the constructor and shared by every static method, so constructing another
     * instance replaces the activity for all callers.
     */
    private static Activity mActivity;
    private static final String LOG_TAG = "Test_NativeBridge";

    // コンストラクタ
    public NativeBridge(Activity activity) {
        mActivity = activity;
    }


    public static int availableStorageMB() {

        int availSize = 0;
        //SDカードの状態を調べる
        String strExternalDeviceInfo = Environment.getExternalStorageState();

        //マウントされているかチェック StorageStateがMOUNTEDならマウントされている
        //getExternalStorage...()で、マウントされている場合の容量を取得する
        if(Environment.MEDIA_MOUNTED.equals(strExternalDeviceInfo) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(strExternalDeviceInfo)) {
            // getFreeSpace returns bytes, so this truncates to whole mebibytes; for example
            // 3,670,016,000 bytes becomes 3500.
            availSize = (int) (Environment.getExternalStorageDirectory().getFreeSpace() / (1024 * 1024));
        } else {
            // Any state other than mounted or mounted read-only yields this fixed 60 instead of a
            // measured value.
            availSize = 60;
        }
        Log.d(LOG_TAG,"ストレージの状態は" + Environment.getExternalStorageDirectory() + "ステート" + Environment.getExternalStorageState());
        Log.d(LOG_TAG,"マウント" + Environment.MEDIA_MOUNTED.equals(strExternalDeviceInfo) + "リード" + Environment.MEDIA_MOUNTED_READ_ONLY.equals(strExternalDeviceInfo));
        Log.d(LOG_TAG,"空き容量は" + availSize);
        return availSize;
    }

    // ファイルをコピーします
    private static void copyFile(File initialFile, File copiedFile) throws Exception {
        try (InputStream input = new FileInputStream(initialFile);
             OutputStream output = new FileOutputStream(copiedFile)) {

            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, and only the bytes actually read are written, so
            // the last partial chunk is not padded. Both streams are closed by the
            // try-with-resources block, and any exception goes to the caller.
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
        }
    }

    public static void copyToClip(final String text)
    {
        Log.d(LOG_TAG,"コピー");
        // The copy is posted to the UI thread, so this method returns before the clipboard
        // changes.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager)mActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
                if(clipboard != null)
                {
                    Log.d(LOG_TAG,"コピー開始直前");
                    ClipData clip = ClipData.newPlainText("", text);
                    clipboard.setPrimaryClip(clip);
                }
            }
        });
    }

    // UUIDを返す。
    public static String createUUID() {
        return UUID.randomUUID().toString();
    }

    // 現在使っている言語設定を取得します
    public static String getCurrentLanguage() {
        Locale locale = Locale.getDefault();
        String currentLanguage = locale.getLanguage();
        // Only Chinese gets a script suffix: zh with country CN gives "zh-Hans", and zh with TW or
        // any other country gives "zh-Hant". Other languages return the bare code, such as "ja".
        if (currentLanguage.equals("zh")) {
            if (locale.getCountry().equals("CN")) {
                currentLanguage += "-Hans";
            } else {
                currentLanguage += "-Hant";
            }
        }

        return currentLanguage;
    }

    //端末名を返す。
    public static String getDeviceModel() {
        return getDeviceName();
    }

    //端末名を返す。
    public static String getDeviceName() {

        StringBuilder deviceName = new StringBuilder();
        String manufacturer = Build.BRAND;
        // Brand and model are joined by an underscore; for example brand "acme" and model "X1"
        // give "acme_X1".
        deviceName.append(manufacturer)
                .append("_")
                .append(Build.MODEL);
        return deviceName.toString();
    }

    // OSバージョンを返す。
    public static String getDeviceOSVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    // Uriから、拡張子を返す
    private static String getExtension(Uri uri) {
        String path = uri.getPath();
        // Returns the text after the last dot, so "/data/shot.png" gives "png". With no dot,
        // lastIndexOf is -1 and the whole path comes back.
        return path.substring(path.lastIndexOf(".") + 1);
    }

    // Uriから、ファイル名を返す。
    private static String getFilename(Uri sourceUri) {
        return sourceUri.getLastPathSegment();
    }

    //OSバージョンを返す。
    public static String getOSVersion() {
        // Returns the API level as digits, unlike getDeviceOSVersion, which returns the release
        // name.
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    //ネットワーク状態を返す。
    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) NativeBridge.mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // A null result means there is no active network and counts as offline.
        return null != net && net.isConnected();
    }

    // タブレットかどうかを取得する。
    public static boolean isTablet() {
        // smallestScreenWidthDp does not change with rotation, so a device reports the same answer
        // in portrait and landscape.
        return NativeBridge.mActivity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    // Webページを開く。
    public static void openUrl(String url)
    {
        Log.d(LOG_TAG,"リンクを開きます");
        Uri uri = Uri.parse(url);
        if(!url.startsWith("http://") && !url.startsWith("https://")) {
            uri = Uri.parse("http://" + url);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW , uri);

        // Nothing catches ActivityNotFoundException here, so it reaches the caller.
        mActivity.startActivity(intent);
    }


    /**
     * Sends plain text with no target package, so any app that handles ACTION_SEND may receive it.
     */
    public static void postTweet(String url)
    {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, url);
        mActivity.startActivity(i);
    }

    // Twitterに投稿する。
    public static void postTweet(final String tweetText, String path) {

        Intent tweetIntent = new Intent(Intent.ACTION_SEND);
        tweetIntent.putExtra(Intent.EXTRA_TEXT, tweetText);

        // パスが空文字列の場合は何もしない。
        if (!path.equals("")) {
            // Any failure while parsing or copying the image is swallowed, and the intent is still
            // sent with its text only.
            try {
                Uri sourceUri = Uri.parse(path);
                String extension = getExtension(sourceUri);
                Uri contentUri = saveImageToExternalDirectory(sourceUri);
                // When the copy failed, no MIME type or stream is set and only the text travels.
                if (contentUri != null) {
                    // The type comes from the path's extension, so "png" gives "image/png".
                    tweetIntent.setType("image/" + extension);
                    tweetIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    // Lets the receiving app read the content URI without holding storage
                    // permission.
                    tweetIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            } catch (Exception ignored) {
            }
        }

        try {
            mActivity.startActivity(tweetIntent);
        } catch (ActivityNotFoundException tex) {
            // パッケージがない場合、ブラウザで Tweet 画面を起動
            String tweetURL = String.format("http://twitter.com/share?text=%s", Uri.encode(tweetText));

            // ハッシュタグへの対応
            tweetURL = tweetURL.replaceAll("#", "%23");

            Intent tweetWebIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetURL));
            mActivity.startActivity(tweetWebIntent);
        }
    }

    // Uriを指定して、画像を外部ディレクトリに保存する。
    private static Uri saveImageToExternalDirectory(Uri sourceUri) {
        // The copy keeps the source's last path segment as its name in the public Pictures folder.
        // FileOutputStream truncates, so an existing file with that name is overwritten.
        File destinationFile = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES),
                getFilename(sourceUri));
        File initialFile = new File(sourceUri.getPath());
        try {
            copyFile(initialFile, destinationFile);
        } catch (Exception e) {
            // A null return tells postTweet to send text without an image.
            return null;
        }
        return FileProvider.getUriForFile(mActivity, "com.example.app.fileprovider", destinationFile);
    }

    public static void share(String packageName, final String text, final String filePath) {
        Log.d(LOG_TAG,"パッケージは" + packageName);
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, text);
        // setPackage limits delivery to that one app. If it is not installed, startActivity throws
        // and the catch below shows a toast.
        share.setPackage(packageName);

        // 画像パスが空文字列でない場合
        if (!filePath.equals("")) {
            // 画像ファイルを指定
            Log.d(LOG_TAG,"Build version=" + Build.VERSION.SDK_INT);
            File imageFile = new File(filePath);
            // Unlike postTweet, the file at filePath is shared in place with no copy.
            Uri imageUri = FileProvider.getUriForFile(mActivity, "com.example.app.fileprovider", imageFile);
            // The image type replaces text/plain, but EXTRA_TEXT stays attached.
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, imageUri);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        try {
            mActivity.startActivity(share);
        } catch (ActivityNotFoundException e) {

            Log.d(LOG_TAG,"指定パッケージが応答しません");
            // The toast is posted to the UI thread because share may be called from another
            // thread.
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(mActivity, "The app is not installed", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    // IN-APP REVIEWは、このプラグインでは処理してません
    public static void showInAppReview() {

    }

    public static String transformThreeComma(float f)
    {

        // Grouping and decimal marks follow the default locale; for example 1234567.5 gives
        // "1,234,567.5" in a US locale and "1.234.567,5" in a German one.
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());

        String output = nf.format(f);
        Log.d(LOG_TAG,"3点カンマ後" + output);

        return output;
    }

    //バイブレーションさせる
    public static void vibration()
    {

        Vibrator v = (Vibrator)mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for a fixed 1000 milliseconds.
        v.vibrate(1000);
    }

    public static void vibration(boolean isLong)
    {
        long milliseconds = 30;
        // A short tap lasts 30 milliseconds and a long one 60.
        if(isLong) milliseconds = 60;

        Vibrator v = (Vibrator)mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(milliseconds);
    }
}
