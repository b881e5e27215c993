/*
 * Connects a cocos2d-x native layer to Firebase Analytics, Realtime Database, Firestore, Storage
 * and Remote Config through static methods, and reports every result back through the native
 * methods declared below. The constructor must run first to store the activity, then setUpFirebase
 * and initRemoteConfig must run to fill the static client fields; until then those fields are null
 * and the calls that use them throw. Results arrive on Firebase callback threads and are passed on
 * through Cocos2dxHelper.runOnGLThread when useGLThread is set, while the house-ad loaders always
 * post through the activity's runOnGLThread. Realtime Database listeners are kept in two static
 * maps keyed by path, so that loadingValue, startObserver and removeAllObserver can find and
 * detach them. The creator request path runs its own remote call and reports through
 * creatorCallCompleted without the GL-thread hop.
 */
package org.cocos2dx.cpp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.c;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.i;
import com.google.firebase.firestore.j;
import com.google.firebase.firestore.k;
import com.google.firebase.remoteconfig.a;
import com.google.firebase.storage.b;
import com.google.firebase.storage.f;
import com.google.firebase.storage.g;
import com.google.firebase.storage.p;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

import com.example.app.R;

import unnamed.bq0;
import unnamed.cq0;
import unnamed.cs;
import unnamed.d71;
import unnamed.fq3;
import unnamed.hr0;
import unnamed.k80;
import unnamed.k92;
import unnamed.o42;
import unnamed.vo0;

public class FireBaseBridge {

    /**
     * Set by the constructor and read by almost every method: for the package-name filters in the
     * house-ad loaders, the debuggable flag, dialogs and GL-thread posting. Calling anything
     * before the constructor dereferences null.
     */
    private static Cocos2dxActivity mActivity;
    private static final String LOG_TAG = "Firebase_Test";
    private static FirebaseAnalytics mFirebaseAnalytics;
    private static FirebaseFirestore mFireStore;

    private static g mStorage;
    /**
     * Package-private and static, so a second loadingIconHouseAd running at the same time shares
     * the same counter.
     */
    static int iconCount;

    private static c mDatabase;
    /**
     * Stays false until the listener registered by checkConnected delivers its first event;
     * getIsConnected only returns this cached value.
     */
    private static boolean isConnected;
    /**
     * Chooses between posting a native callback through Cocos2dxHelper.runOnGLThread and calling
     * it directly on the thread that delivered the Firebase result; the constructor sets it to
     * true.
     */
    private static boolean useGLThread;
    private static a mFirebaseRemoteConfig;

    /**
     * One fq3 per path string, shared by loadingValue and startObserver; removeAllObserver looks
     * listeners up here, so a listener that is no longer in the map can't be detached through it.
     * It is a plain HashMap with no locking.
     */
    private static final Map<String, fq3> listenerMap = new HashMap<>();
    /**
     * Holds the cs child listener that startObserver registers for each url, so removeAllObserver
     * can detach it next to the value listener.
     */
    private static final Map<String, cs>   childListenerMap = new HashMap<>();

    /**
     * Local System.currentTimeMillis taken at the last synced timestamp read; zero means no sync
     * yet, and getServerTimestamp then adds no elapsed time.
     */
    private static double m_sync_millis;
    /**
     * Server time in seconds (with a fraction), as computed by the most recent loadingTimestamp
     * read.
     */
    private static double m_timestamp;

    //コンストラクタ
    public FireBaseBridge(Cocos2dxActivity activity) {
        // Both fields are static, so constructing another bridge replaces the activity used by
        // every static method.
        mActivity = activity;
        useGLThread = true;
    }

    private static void log(String message) {
        Log.d(LOG_TAG, message);
    }

    /**
     * Implemented on the native side and only called from here. The key, url, path or callbackKey
     * argument passed back echoes the string the native caller supplied, which is how it matches a
     * reply to its request.
     */
    public static native void gotStringValue(String churl,String f_name);
    public static native void gotAlerts(String[] url, String[] messages, boolean[] isNewArray);
    public static native void gotIcons(String[] url, byte[][] iconData, boolean[] isNewArray);
    public static native void gotValue(Object ret, String key, boolean is_success);
    public static native void removedValue(String key, boolean is_success);
    public static native void gotMapValue(String[] key, long[] value, String childKey, boolean is_success);

    public static native void gotIntValue(int intValue,String childKey, boolean is_success);


    public static native void gotURL(String ret, String path, boolean is_success);
    public static native void gotFile(byte[] ret, String path, boolean is_success,int errorCode, String errorDescription);
    public static native void gotProgress( String path,float progress);
    public static native void finishedTransaction(String callbackKey, boolean is_success);
    public static native void detectValueChanged(String url, Object ret);
    public static native void detectChildAdded(String url, Object ret);
    public static native void detectChildChanged(String url, Object ret);
    public static native void detectChildMoved(String url, Object ret);
    public static native void detectChildRemoved(String url, Object ret);
    public static native void clickHouseAlertUrl(boolean is_enter);
    public static native void completeFetchAndActivate(boolean is_success);
    public static native void completeFetch(int errorCode, String errorDescription);
    private static native void creatorCallCompleted(int requestId, String status, String grantId, String campaignId,
                                                   int freeCoins, boolean removeAds, String errorCode, String authUid);

    static public void analyticsWithName(String eventName) {
        // The null second argument sends the event without parameters; mFirebaseAnalytics is null
        // until setUpFirebase has run.
        mFirebaseAnalytics.a(eventName, null);
        Log.d(LOG_TAG,"イベント登録"+eventName);

    }

    /**
     * Names and values are paired by index, so parameterValue needs at least as many entries as
     * parameterName or the loop throws ArrayIndexOutOfBoundsException; extra values are ignored.
     * Example: names {"level","mode"} with values {"3","hard"} gives a bundle of level="3",
     * mode="hard".
     */
    static public void analyticsWithParameters(String eventName, String[] parameterName, String[] parameterValue) {

        Bundle bundle = new Bundle();

        for (int i = 0; i < parameterName.length; i++) {
            bundle.putString(parameterName[i], parameterValue[i]);
            Log.d(LOG_TAG,eventName+"イベント登録パラメータ"+eventName+parameterName[i]+":"+parameterValue[i]);
        }

        // The event is logged once after the loop, so empty arrays still send it, with an empty
        // bundle.
        mFirebaseAnalytics.a(eventName, bundle);

    }

    public static void setValue(String path, Object value,final String callbackKey) {


        // value must not be null: the log line calls value.getClass() before anything is sent, so
        // a null throws here and no callback ever reaches finishedTransaction.
        Log.d(LOG_TAG,"データをセットします"+path+"バリュー"+value+"クラスは"+value.getClass());

        mDatabase.e(path).q(value, new com.google.firebase.database.b.c() {
            @Override
            public void onComplete(k80 databaseError, com.google.firebase.database.b databaseReference) {

                // Success means only that databaseError is null; the reference passed to
                // onComplete is not used.
                boolean isSuccess = databaseError == null;

                // isSuccess is effectively final, so the Runnable can capture it and report the
                // same result later on the GL thread.
                if (useGLThread)
                {
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {

                            finishedTransaction(callbackKey, isSuccess);
                        }
                    });

                }else{

                    finishedTransaction(callbackKey, isSuccess);
                }

                Log.d(LOG_TAG,"データのセット完了しました。"+(databaseError == null));

            }
        });
    }

    public static void setValue(String path, String[] keys, String[] values,final String callbackKey){

        // keys and values are paired by index, so values needs at least keys.length entries.
        // Example: keys {"a","b"}, values {"1","2"} gives {a="1", b="2"}; a repeated key keeps its
        // last value, and every value stays a String.
        Map<String, Object> childUpdates = new HashMap<String, Object>();
        int i = 0;
        for (String key : keys) {

            childUpdates.put(key, values[i]);
            i++;

        }
        // The whole map goes out in one call, so the native side gets a single finishedTransaction
        // for all keys rather than one per key.
        mDatabase.e(path).q(childUpdates, new com.google.firebase.database.b.c() {
            @Override
            public void onComplete(k80 databaseError, com.google.firebase.database.b databaseReference) {

                boolean isSuccess = databaseError == null;

                if (useGLThread)
                {
                    Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {

                            finishedTransaction(callbackKey, isSuccess);
                        }
                    });

                }else{

                    finishedTransaction(callbackKey, isSuccess);
                }

                Log.d(LOG_TAG,"データのセット完了しました。"+(databaseError == null));

            }
        });
    }

    public static void setUpFirebase(String URL){

         // Must run after the constructor, because FirebaseAnalytics.getInstance needs mActivity,
         // and before any analytics, database, Firestore or Storage call, since those fields stay
         // null until here.
         vo0.d().f(k92.b());

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
        mDatabase = c.b();
        mFireStore =  FirebaseFirestore.g();

        //Firestore
        com.google.firebase.firestore.f settings = new com.google.firebase.firestore.f.b()
                .h(false)
                .g();
        mFireStore.m(settings);

        // mStorage is built from the URL argument, and every Storage method below resolves its
        // path string through it.
        mStorage = com.google.firebase.storage.c.f().l(URL);

    }

    public static void initRemoteConfig(boolean  isDebug) {

        log("分析 initRomoteConfig");

        // This must run before fetchAndActivate or fetchRemoteConfigInt, which dereference
        // mFirebaseRemoteConfig without a null check.
        mFirebaseRemoteConfig = a.k();

        boolean isDebugmode = false;
        // Debug mode needs both the argument and a debuggable build. Example: isDebug true in a
        // non-debuggable build leaves isDebugmode false and uses the 43200-second value.
        if (isDebug) {
            if ((mActivity.getApplicationInfo().flags & (ApplicationInfo.FLAG_DEBUGGABLE)) != 0) {
                isDebugmode = true;
            }
        }

        if (isDebugmode) {
            log("分析 Debug Mode RemoteConfig=true (minimum fetch interval: 5s)");
        }

        hr0 configSettings = new hr0.b()
                .d(isDebugmode?5L : 43200L)            //設定した秒数内に二回目を読まない。Debug時:5sec, Release時:12h
                .c();

        mFirebaseRemoteConfig.q(configSettings);
        mFirebaseRemoteConfig.s(R.xml.remote_config_defaults);


    }

    public static void loadingAlertHouseAd(){

        Log.d(LOG_TAG,"アラートロード開始");

        mDatabase.e("Alerts").c(new fq3() {
            @Override
            public void onDataChange(com.google.firebase.database.a dataSnapshot) {

                int i = 0;
                // Sized to the full child count as an upper bound; skipped children leave trailing
                // slots unused, and those are trimmed further down.
                int childCount = (int) dataSnapshot.d();
                boolean[] isNew = new boolean[childCount];
                String[] allAlertStr = new String[childCount];
                String[] allURL = new String[childCount];

                String useKey = "message";

                // Only a default locale equal to Locale.JAPAN (language ja, country JP) selects
                // "message"; a bare "ja" locale without a country, or any other locale, reads
                // "message_en".
                if(Locale.JAPAN.equals(Locale.getDefault())){

                    useKey = "message";
                }else{
                    useKey = "message_en";
                }

                //ハウス広告リストをループ
                for (com.google.firebase.database.a ds:dataSnapshot.c()){

                    com.google.firebase.database.a androidUrlSnapshot = ds.b("androidUrl");
                    String aUrl = androidUrlSnapshot.h(String.class);

                    //ハウス広告の中で“Android"の項目を検索。無ければ取ってくる意味はない。
                    if(aUrl == null){
                        continue;
                    }

                    com.google.firebase.database.a alertStrSnapshot = ds.b(useKey);
                    String aStr    = alertStrSnapshot.h(String.class);

                    //ハウス広告のmessage　配列が無ければ取ってくる意味はないし下の処理でnilチェックをして処理を切り分けると面倒なのでここで回避。
                    if(aStr == null){
                        continue;
                    }

                    //現在起動しているアプリのbuntleIDを比較して同じなら取ってくる意味は無い。
                    com.google.firebase.database.a bundleIDSnapShot = ds.b("bundleID");
                    String aBundleID = bundleIDSnapShot.h(String.class);
                    // A child that passed the URL and message checks must also have a bundleID
                    // string, because equals is called on it without a null check.
                    if(aBundleID.equals(mActivity.getPackageName())){
                        continue;
                    }
                        // i counts only the children that were kept, so they are packed at the
                        // front of the arrays in the order the loop returns them.
                        allAlertStr[i] = aStr;
                        allURL[i] = aUrl;

                        com.google.firebase.database.a isNewSnapShot = ds.b("isNew");
                        isNew[i] = isNewSnapShot.h(boolean.class);


                        i++;


                }
                // Copies the filled prefix into exact-size arrays. Example: 5 children with 2
                // skipped leaves i = 3, so the three arrays have length 3 and drop the two empty
                // slots.
                String[] alertStr = new String[i];
                String[] url = new String[i];
                boolean[] newIcons = new boolean[i];

                for (int y=0;y<i;y++) {

                    alertStr[y] = allAlertStr[y];
                    url[y] = allURL[y];
                    newIcons[y] = isNew[y];

                }
                // Posted through the activity's runOnGLThread whether or not useGLThread is set;
                // note the url array is passed first and the messages second.
                mActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        gotAlerts(url, alertStr, newIcons);
                    }
                });
            }

            @Override
            public void onCancelled(k80 firebaseError) {

                // A cancelled read is only logged, so the native side receives no gotAlerts call
                // at all in that case.
                Log.w(LOG_TAG, "Failed to read value.", firebaseError.g());
            }
        });
    }

    public static void loadingIconHouseAd(){

        Log.d(LOG_TAG,"アイコンロード開始");
        mDatabase.e("Icons").c(new fq3() {
            @Override
            public void onDataChange(com.google.firebase.database.a dataSnapshot) {

                //現在のIconの数
                int childCount = (int) dataSnapshot.d();
                // Upper-bound arrays like the alert loader's, filled at iconCount and trimmed
                // after the loop.
                String[] urlStr = new String[childCount];
                String[] fileName = new String[childCount];
                boolean[] isNew = new boolean[childCount];
                iconCount = 0;
                //ハウス広告リストをループ
                for (com.google.firebase.database.a ds:dataSnapshot.c()){

                    com.google.firebase.database.a androidUrlSnapshot = ds.b("androidUrl");
                    String aUrl = androidUrlSnapshot.h(String.class);
                    //ハウス広告の中で“Android"の項目を検索。無ければ取ってくる意味はない。
                    if(aUrl == null){
                         continue;
                    }
                        com.google.firebase.database.a fileNameImgSnapShot = ds.b("fileName");
                        String aImg = fileNameImgSnapShot.h(String.class);
                        //現在起動しているアプリのbuntleIDを比較して同じなら取ってくる意味は無い。
                        com.google.firebase.database.a bundleIDSnapShot = ds.b("bundleID");
                        String aBundleID = bundleIDSnapShot.h(String.class);
                        // Every child that has an androidUrl needs bundleID and type strings,
                        // because both are compared with equals without a null check.
                        if(aBundleID.equals(mActivity.getPackageName())){

                            continue;

                        }

                        //Iconのtype(end/util)を比較して同じなら取ってくる意味は無い。
                        com.google.firebase.database.a iconTypeSnapShot = ds.b("type");
                        String aIconType = iconTypeSnapShot.h(String.class);
                        // Only the exact type "util" is skipped; any other type value is kept.
                        if(aIconType.equals("util")){

                            continue;
                        }

                        // iconCount is static and does two jobs. Here it is the compact fill index
                        // for entries that pass the filters (from 0 on each load); after the copy it
                        // is reset to 0 and counts successful downloads.
                        fileName[iconCount] = aImg;

                        urlStr[iconCount] = aUrl;

                        com.google.firebase.database.a isNewSnapShot = ds.b("isNew");
                        isNew[iconCount] = isNewSnapShot.h(boolean.class);

                        iconCount++;
                }

                // Exact-size copies of the first iconCount entries; _fileData starts with null
                // slots, one per icon, that the downloads fill.
                final String[] _fileName = new String[iconCount];
                final String[] _urlStr = new String[iconCount];
                final boolean[] _isNew = new boolean[iconCount];
                final byte[][] _fileData = new byte[iconCount][];

                for (int y=0; y<iconCount; y++) {

                    _fileName[y] = fileName[y];
                    _urlStr[y] = urlStr[y];
                    _isNew[y] = isNew[y];
                    Log.d(LOG_TAG,_fileName[y]);
                }
                // From here iconCount counts finished downloads, so the loop bound uses
                // _fileName.length rather than iconCount.
                iconCount = 0;
                for (int y=0; y<_fileName.length; y++) {
                    Log.d(LOG_TAG,"ファイルを読み込みます。"+y);
                    // _y pins each download to its own slot, so results land in the right place
                    // whatever order the downloads complete in.
                    final int _y = y;
                    // Reads fileName, which matches _fileName for every index below the copied
                    // length.
                    mStorage.a(fileName[y]).d(1024*1024)
                            .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                    @Override
                    public void onSuccess(byte[] bytes) {

                        Log.d(LOG_TAG,fileName[_y] +"Success");
                        _fileData[_y] = bytes;

                        // Completion is detected by count, not by order. Example: with 3 icons,
                        // gotIcons fires on the third success whichever slot it fills. If any
                        // download fails the count never reaches the length, and with no icons
                        // kept the loop never runs, so in both cases gotIcons is not called.
                        iconCount++;
                        if(_fileData.length == iconCount){
                            Log.d(LOG_TAG,"格納終了");


                            mActivity.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    gotIcons(_urlStr,_fileData,_isNew);
                                }
                            });
                        }

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {

                            // A failed icon is only logged: its slot stays null and the success
                            // count stops short of the array length.
                            Log.d(LOG_TAG, fileName[_y] + "Failed download");
                        }
                    });
                }
            }
            @Override
            public void onCancelled(k80 firebaseError) {
                // As with alerts, a cancelled read only logs and sends nothing to the native side.
                Log.d(LOG_TAG,"アイコン取得失敗");
            }
        });
    }

    //ストレージ管理
    public static void downloadFile_test(final String downloadFile)  {

        // Logs progress and completion only; no native callback is made, so the caller learns
        // nothing about the result.
        mStorage.a(downloadFile).l().r(new o42() {
            public void onProgress(p.d taskSnapshot) {
                Log.v("DLは進捗", taskSnapshot.a() + " bytes transferred");
                log("onProgress: bytes="+" total="+taskSnapshot.a()+"/"+ taskSnapshot.b());
            }

            // The generic o42 callback casts and forwards to the typed overload above, so a
            // snapshot of another type would throw ClassCastException.
            @Override
            public void onProgress(Object taskSnapshot) {
                onProgress((p.d) taskSnapshot);
            }
        }).addOnCompleteListener(new OnCompleteListener<p.d>() {
            @Override
            public void onComplete(Task<p.d> task) {
                log(" DLは完了しました");
                if (task.isSuccessful()) {
                    log("onComplete: SUCC");
                } else {
                    log("onComplete: FAIL "+task.getException().getMessage());
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                log(" DLは失敗しました"+e);

            }
        });
    }
    public static void downloadFile(final String downloadFile,String outputDir) throws IOException {

        g storageRef = mStorage.a(downloadFile);

        // The file name is the last "/" segment. Example: "icons/a.png" gives "a.png"; a path with
        // no slash keeps the whole string, and a trailing slash yields an empty name.
        String str[] = downloadFile.split("/");
        final String downloadName = str[str.length-1];
        // Plain concatenation with no separator added; it is used only in the log line below,
        // while the file itself comes from new File(outputDir, downloadName).
        String downloadDir = outputDir +downloadName;

        log("DLを開始します"+downloadFile+"出力先"+outputDir+"ファイル名"+downloadDir);

        File path = new File(outputDir);
        // mkdir creates only the last directory level, so if a parent is missing it fails and the
        // method returns without calling gotFile; the native side then never hears about this
        // request.
        if(!path.exists()){

            if(path.mkdir()){

                log("フォルダ作れた！");

            }else{

                Log.i("lightbox", "ディレクトリを作成できませんでした");
                return;
            }

        }

        // The two-argument File constructor inserts the separator, so outputDir may end with or
        // without one.
        final File file = new File(outputDir, downloadName);

        log("ファイルです"+file);

        // The existence check only prints a message; an existing file does not stop the download
        // from starting.
        if(file.exists()){
            System.out.println("Temp File created: " + file.getAbsolutePath());
        }else{
            System.out.println("Temp File cannot be created: " + file.getAbsolutePath());
        }

        // On success the data is on disk, so gotFile gets an empty byte array with success true
        // and error code 0; the native side reads the file from the output directory.
        storageRef.g(file).addOnSuccessListener(new OnSuccessListener<b.a>() {
            @Override
            public void onSuccess(b.a taskSnapshot) {

                log("ダウンロード成功");
                if(useGLThread){

                    Cocos2dxHelper.runOnGLThread(new Runnable() {

                        @Override
                        public void run() {

                            gotFile(new byte[0],downloadFile,true,0, "");
                        }
                    });
                }else{

                    gotFile(new byte[0],downloadFile,true, 0, "");
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(final Exception exception) {


                log("ダウンロード失敗"+exception);

                // The failure path always reports error code 0 and passes the exception's
                // localized message as the description.
                if(useGLThread){

                    Cocos2dxHelper.runOnGLThread(new Runnable() {

                        @Override
                        public void run() {

                            gotFile(new byte[0],downloadFile,false,0, exception.getLocalizedMessage());
                        }
                    });
                }else{

                    gotFile(new byte[0],downloadFile,false,0, exception.getLocalizedMessage());
                }
            }
        }).r(new o42() {
            public void onProgress(b.a taskSnapshot) {
                // The division is done in double, so the value passed on is the raw quotient, not
                // scaled to percent; a zero b() gives Infinity or NaN rather than throwing.
                final double progress = (double) taskSnapshot.a() / taskSnapshot.b();
                log("ダウンロード進捗は"+(float)progress+"%...");

                if(useGLThread){

                    Cocos2dxHelper.runOnGLThread(new Runnable() {

                        @Override
                        public void run() {

                            gotProgress(downloadFile,(float)progress);
                        }
                    });
                }else{

                    gotProgress(downloadFile, (float)progress);
                }
            }

            // The generic callback casts to b.a and delegates to the typed overload above.
            @Override
            public void onProgress(Object taskSnapshot) {
                onProgress((b.a) taskSnapshot);
            }
        });


    }

    public static void downloadFile(final String downloadFile) throws IOException {

        log("DLは開始"+downloadFile);

        // Both a complete listener and a failure listener are attached; on failure the complete
        // listener returns early, so each request produces exactly one gotFile call.
        mStorage.a(downloadFile).d(70*1024*1024).addOnCompleteListener(new OnCompleteListener<byte[]>() {
            @Override
            public void onComplete(Task<byte[]> task) {

                // Failures are left to the failure listener below, which can read the error code.
                if (!task.isSuccessful()) {
                    return;
                }

                final byte[] bytes = task.getResult();
                log("DLはダウンロードしたバイトは"+bytes+"長さは"+bytes.length);

                // Only a non-empty result counts as success; a zero-length array is reported as a
                // failure with code 0 and a fixed message.
                if(bytes.length > 0){

                    if(useGLThread){

                        Cocos2dxHelper.runOnGLThread(new Runnable() {

                            @Override
                            public void run() {

                                gotFile(bytes,downloadFile,true,0, "");
                            }
                        });
                    }else{

                        gotFile(bytes,downloadFile,true,0, "");
                    }

                }else{

                    if(useGLThread){

                        Cocos2dxHelper.runOnGLThread(new Runnable() {

                            @Override
                            public void run() {

                                gotFile(new byte[0],downloadFile,false,0, "取得したデータが破損しています。");
                            }
                        });
                    }else{

                        gotFile(new byte[0],downloadFile,false,0, "取得したデータが破損しています。");
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(final Exception exception) {

                log("エラーの種類-13000,-13010,-13011,-13012,-13013,-13020,-13021,-13030,-13031,-13040");

                // Every failure is assumed to be an f; any other exception type would throw
                // ClassCastException here, and then no gotFile call happens.
                final int errorCode = ((f)exception).e();

                if(useGLThread){

                    Cocos2dxHelper.runOnGLThread(new Runnable() {

                        @Override
                        public void run() {

                            gotFile(new byte[0],downloadFile,false,errorCode, exception.getLocalizedMessage());
                        }
                    });
                }else{

                    gotFile(new byte[0],downloadFile,false,errorCode, exception.getLocalizedMessage());
                }
            }
        });
    }

    static public void fetchAndActivate() {

        mFirebaseRemoteConfig.i()
                .addOnCompleteListener(mActivity, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            log("フェッチとアクティベートに成功しました。");

                        } else {

                            log("フェッチアクティベートに失敗しました");
                        }

                        // completeFetchAndActivate gets only task.isSuccessful(); the Boolean
                        // result itself is not read.
                        if(useGLThread){

                            Cocos2dxHelper.runOnGLThread(new Runnable() {

                                @Override
                                public void run() {
                                    completeFetchAndActivate(task.isSuccessful());
                                }
                            });
                        }else{


                            completeFetchAndActivate(task.isSuccessful());

                        }

                    }
                });

    }

    static public int fetchRemoteConfigInt(String key) {

        // The value is narrowed by an int cast and there is no null check on
        // mFirebaseRemoteConfig, unlike fetchRemoteConfigString, so calling this before
        // initRemoteConfig throws.
        int value =  (int) mFirebaseRemoteConfig.j(key);

        log("フェッチナムはキー"+ key+"フェッチナム"+value);

        return value;
    }

    static public String fetchRemoteConfigString(String key) {

        // Returns "" when Remote Config hasn't been set up or the key is null, instead of
        // throwing.
        if (mFirebaseRemoteConfig != null && key != null) {
            return mFirebaseRemoteConfig.n(key);
        }

        return "";
    }



    static public void loadingValue(final String key){

        // Reports one result per call through gotValue, using the key as the request identifier.
        fq3 listener = new fq3() {
            @Override
            public void onDataChange(com.google.firebase.database.a dataSnapshot) {

                log("mapデータを取得しました。"+dataSnapshot.g());
                // This read's map entry is dropped on the first data or cancel event, so a later
                // removeAllObserver(key) finds nothing of it to detach.
                if (listenerMap.get(key) == this) {
                    listenerMap.remove(key);
                }

                // Success means only that the snapshot value is non-null, so a path with no data
                // is reported as false with a null value, just like a cancelled read.
                boolean is_success = dataSnapshot.g() != null ;
                log("loadingValue:success?"+is_success + " class name is " + (is_success ? dataSnapshot.g().getClass().getName() : null) + "key is " + key);
                if (useGLThread)
                {
                    Cocos2dxHelper.runOnGLThread(new Runnable() {

                        @Override
                        public void run() {

                            // Unlike startObserver, the snapshot value is read again inside the
                            // Runnable rather than captured beforehand.
                            gotValue(dataSnapshot.g(),key,is_success);
                        }
                    });

                }else{
                    gotValue(dataSnapshot.g(), key,is_success);
                }
            }
            @Override
            public void onCancelled(k80 databaseError) {

                // A cancelled read is reported as a failure with a null value, and the map entry
                // is then dropped by the same identity check.
                if (useGLThread)
                {
                    Cocos2dxHelper.runOnGLThread(new Runnable() {

                        @Override
                        public void run() {

                            gotValue(null,key,false);
                        }
                    });

                }else{

                    gotValue(null, key,false);

                }

                if (listenerMap.get(key) == this) {
                    listenerMap.remove(key);
                }
            }
        };

        // The listener is registered before it is stored in the map.
        mDatabase.e(key).c(listener);
        // listenerMap keeps one listener per key and is shared with startObserver. A listener
        // already stored under the key, such as an observer's, is kept, so it can still be
        // detached.
        if (listenerMap.containsKey(key)) {
            log("すでに存在しているリスナーを再度保持している！！！！");
        } else {
            listenerMap.put(key, listener);
        }
    }

    static public void loadingTimestamp(boolean isSync){

        log("比較用");
        //非同期で取得
        c.b().e(".info/serverTimeOffset").c(new fq3() {
            @Override
            public void onDataChange(com.google.firebase.database.a dataSnapshot) {

                double offset = dataSnapshot.h(Double.class);
                // The offset is in milliseconds and is added to the local clock before dividing
                // down to seconds. Example: a local time of 10,000 ms with an offset of 500 gives
                // m_timestamp = 10.5.
                m_timestamp = (System.currentTimeMillis() + offset) / 1000.0;

                log("比較用"+m_timestamp);

                // With isSync false and no earlier sync, the value stays as read. After an earlier
                // sync, the local reference moves to this read, so the clock goes on from it.
                if (isSync || m_sync_millis > 0)
                {
                    //ローカルタイマー
                    m_sync_millis = System.currentTimeMillis();
                }
            }

            @Override
            public void onCancelled(k80 databaseError) {
                System.err.println("Listener was cancelled");
            }
        });
    }

    static public double getServerTimestamp(){

        // Between reads, time advances using the local clock since the last sync. Example:
        // m_timestamp 10.5 synced at 10,000 ms and read at 12,000 ms returns 12.5. Before any read
        // it returns 0.
        double elapsed = 0;
        if(m_sync_millis > 0){
            elapsed = (System.currentTimeMillis() - m_sync_millis) / 1000.0;
        }
        return m_timestamp + elapsed;
    }



    static public void deleteDocument (final String collection, final String document, final String callbackKey) {
        // Reports through finishedTransaction with callbackKey, the same channel the Realtime
        // Database writes use.
        mFireStore.c(collection).p(document).k()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(LOG_TAG, "ドキュメント削除に成功");
                        callFinishedTransaction(callbackKey, true);

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.d(LOG_TAG, "ドキュメント削除に失敗");
                        callFinishedTransaction(callbackKey, false);

                    }
                });
    }
    static public void getDocumentWithPath (String collection, String document,final String callbackKey) {

        // Reports through gotValue with callbackKey in the key position, so Firestore reads share
        // the native handler used by loadingValue.
        mFireStore.c(collection).p(document).m().addOnCompleteListener(new OnCompleteListener<com.google.firebase.firestore.c>() {
           @Override
            public void onComplete(Task<com.google.firebase.firestore.c> task) {
                if (task.isSuccessful()) {
                    com.google.firebase.firestore.c result = task.getResult();

                    // When result.a() is false the reply is null with false, the same as a failed
                    // task, so the native side can't tell the two cases apart.
                    if (result.a()) {

                        callFinishedTransaction(callbackKey, result.d(), true);

                    } else {

                        callFinishedTransaction(callbackKey, null, false);
                    }

                } else {

                    callFinishedTransaction(callbackKey, null, false);

                }
            }
        });
    }

    static public void getOrderedValueFromFireStore (String collection, String orderField, boolean descending ,int limit, final String callbackKey) {

        // The direction defaults to ascending and is switched only when descending is true.
        i.a direction = com.google.firebase.firestore.i.a.ASCENDING;
        if (descending)
        {
            direction = com.google.firebase.firestore.i.a.DESCENDING;
        }

        log("データを取得します"+collection+"field:"+orderField);

        mFireStore.c(collection)
                .n(orderField,direction)
                .k(limit)
                .h().addOnCompleteListener(new OnCompleteListener<k>() {
            @Override
            public void onComplete(Task<k> task) {

                if (task.isSuccessful()) {

                    // Values are added in the order the result is iterated; an empty result is
                    // still reported as success, with an empty list.
                    List<Object> orderedData = new ArrayList<Object>();

                    for (j document : task.getResult()) {
                        Log.d(LOG_TAG, "出力" + document.f() + " => " + document.d());

                        orderedData.add(document.d());


                    }
                    callFinishedTransaction(callbackKey, orderedData, true);

                } else {
                    //失敗
                    callFinishedTransaction(callbackKey, null, false);
                }
            }
        });
    }




    static public void setValueToFireStore(String collectionPath, String documentPath, Object value,final String callbackKey){

        // value must not be null, because value.getClass() in the log line runs before the request
        // is built.
        log("データをセットします"+collectionPath+"/"+documentPath+"バリュー"+value+"クラスは"+value.getClass());

        mFireStore.c(collectionPath).p(documentPath)
                .s(value)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(LOG_TAG, "データポストに成功");
                        callFinishedTransaction(callbackKey, true);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.d(LOG_TAG, "データポストに失敗");
                        callFinishedTransaction(callbackKey, false);
                    }
                });
    }

    /**
     * The GL-thread choice for the Firestore success/failure replies, factored into one place that
     * calls finishedTransaction.
     */
    private static void callFinishedTransaction (final String callbackKey, final boolean isSuccess)
    {
        if (useGLThread)
        {
            Cocos2dxHelper.runOnGLThread(new Runnable() {

                @Override
                public void run() {
                    finishedTransaction(callbackKey, isSuccess);
                }
            });

        }else{
            finishedTransaction(callbackKey, isSuccess);
        }
    }

    /**
     * The value-carrying variant: it calls gotValue with callbackKey passed as the key argument.
     */
    private static void callFinishedTransaction (final String callbackKey, final Object value, final boolean isSuccess)
    {
        if (useGLThread)
        {
            Cocos2dxHelper.runOnGLThread(new Runnable() {

                @Override
                public void run() {
                    gotValue(value, callbackKey, isSuccess);
                }
            });

        }else{
            gotValue(value, callbackKey, isSuccess);
        }
    }

    static public void testObject(Object val) {

        // Only logs; val must be non-null because getClass() is called on it.
        log("データの中身を確認します" + val+"クラスは"+val.getClass());
    }

    static public void testObjectToValue() {
    }

    static public void transactionPost(String key,  String[] aliases,  String[] values,final String callbackKey) {

        // Adds each parsed value to the child named by the matching alias, working inside the
        // handler passed to o.
        mDatabase.e(key).o(new com.google.firebase.database.i.b() {
            @Override
            public com.google.firebase.database.i.c doTransaction(com.google.firebase.database.f mutableData) {
                log("現在のデータ" + mutableData);
                // The map is rebuilt from mutableData on each run of the handler, so every run
                // starts from the data it is given; children not named in aliases are kept as they
                // are.
                Map<String, Object> obj = new HashMap<String, Object>();
                for (com.google.firebase.database.f snapshot : mutableData.c()) {

                    obj.put(snapshot.d(), snapshot.f());

                }

                log("現在のマップ" + obj);
                int i = 0;
                for (String alias : aliases) {

                    log("キーは"+alias + "ゲットバリュー" +mutableData.f());
                    // Existing values are parsed from toString() with Integer.valueOf, so a stored
                    // value whose text isn't an integer, such as 5.0, throws
                    // NumberFormatException; a missing child counts as 0.
                    Object value = obj.get(alias);
                    if (value == null) {
                        value = 0;
                    } else {
                        value = Integer.valueOf(value.toString());
                    }
                    // values is paired with aliases by index. Example: current {gold=5}, aliases
                    // {"gold","gem"}, values {"3","2"} gives {gold=8, gem=2}; a repeated alias is
                    // applied twice, because obj already holds the first sum.
                    obj.put(alias, (Integer) value + Integer.valueOf(values[i]));
                    i++;
                }
                log("トランザクション書き換え後のマップデータ" + obj);
                mutableData.g(obj);
                return com.google.firebase.database.i.b(mutableData);
            }

            @Override
            public void onComplete(k80 databaseError, boolean committed, com.google.firebase.database.a dataSnapshot) {

                // Success here is only databaseError == null; the committed flag is not checked.
                if (useGLThread)
                {

                    Cocos2dxHelper.runOnGLThread(new Runnable() {

                        @Override
                        public void run() {

                            finishedTransaction(callbackKey,(databaseError == null));
                        }
                    });

                }else{


                    finishedTransaction(callbackKey,(databaseError == null));

                }
            }
        });

    }
    static public void transactionPostWithIncrement(String key,  String[] incrementAliases,  String[] decrementAliases,final String callbackKey) {
        log("アップデートメソッド"+key);
        // Same read-and-rebuild pattern as transactionPost, but with fixed steps of +1 and -1
        // instead of caller-supplied amounts.
        mDatabase.e(key).o(new com.google.firebase.database.i.b() {
            @Override
            public com.google.firebase.database.i.c doTransaction(com.google.firebase.database.f mutableData) {
                log("現在のデータ" + mutableData);
                Map<String, Object> obj = new HashMap<String, Object>();
                for (com.google.firebase.database.f snapshot : mutableData.c()) {

                    obj.put(snapshot.d(), snapshot.f());

                }

                log("現在のマップ" + obj);
                // Example: current {likes=2}, incrementAliases {"likes"}, decrementAliases
                // {"dislikes"} gives {likes=3, dislikes=-1}.
                for (String alias : incrementAliases) {

                    log("キーは"+alias + "ゲットバリュー" +mutableData.f());
                    Object value = obj.get(alias);
                    if (value == null) {
                        value = 0;
                    } else {
                        value = Integer.valueOf(value.toString());
                    }
                    // Fields in incrementAliases go up by 1 and fields in decrementAliases down by
                    // 1. A field named in both ends up unchanged, and a missing field becomes 1
                    // or -1.
                    obj.put(alias, (Integer) value + 1);
                }

                for (String alias : decrementAliases) {

                    Object value = obj.get(alias);
                    if (value == null) {
                        value = 0;
                    } else {
                        value = Integer.valueOf(value.toString());
                    }
                    obj.put(alias, (Integer) value - 1);
                }

                log("書き換え後のマップデータ" + obj);
                mutableData.g(obj);
                return com.google.firebase.database.i.b(mutableData);
            }

            @Override
            public void onComplete(k80 databaseError, boolean committed, com.google.firebase.database.a dataSnapshot) {


                if (useGLThread)
                {

                    Cocos2dxHelper.runOnGLThread(new Runnable() {

                        @Override
                        public void run() {

                            // This reports the committed flag, while transactionPost reports only
                            // whether databaseError is null.
                            finishedTransaction(callbackKey,committed);
                        }
                    });

                }else{


                    finishedTransaction(callbackKey,committed);

                }
            }
        });
    }


    public static void startObserver(final String url) {

        // Forwards each data-change event to detectValueChanged with the url as the identifier;
        // this listener stays registered until removeAllObserver detaches it.
        fq3 listener = new fq3() {
            @Override
            public void onDataChange(com.google.firebase.database.a dataSnapshot) {

                log("データが変わりました"+dataSnapshot.g());
                if (useGLThread)
                {
                    // The value is captured before posting, so the Runnable passes the value from
                    // this event and does not hold the snapshot.
                    final Object obj = dataSnapshot.g();
                    Cocos2dxHelper.runOnGLThread(new Runnable() {

                        @Override
                        public void run() {


                            detectValueChanged(url,obj);
                        }
                    });

                }else{

                    detectValueChanged(url,dataSnapshot.g());
                }

            }

            @Override
            public void onCancelled(k80 databaseError)
            {
                // A cancellation is only logged; the native side gets no callback for it.
                log("権限なし"+databaseError);
            }

        };
        // put replaces any entry under the same url, including one left by loadingValue, so after
        // a repeated call only the newest pair of listeners can be found by removeAllObserver.
        mDatabase.e(url).d(listener);
        listenerMap.put(url, listener);

        // Each of the four child events is forwarded to its own native detect method, with the
        // child's value captured before the GL-thread hop.
        cs childListener = new cs() {
            @Override
            public void onChildAdded(com.google.firebase.database.a dataSnapshot, String s)
            {

                log("子データが加わりました" + dataSnapshot.g());
                if (useGLThread)
                {
                    final Object obj = dataSnapshot.g();
                    Cocos2dxHelper.runOnGLThread(new Runnable() {

                        @Override
                        public void run() {


                            detectChildAdded(url,obj);

                        }
                    });

                }else{

                    detectChildAdded(url,dataSnapshot.g());
                }

            }

            @Override
            public void onChildChanged(com.google.firebase.database.a dataSnapshot, String s)
            {

                log("子データが変わりました" + dataSnapshot.g());
                if (useGLThread)
                {
                    final Object obj = dataSnapshot.g();
                    Cocos2dxHelper.runOnGLThread(new Runnable() {

                        @Override
                        public void run() {

                            detectChildChanged(url,obj);
                        }
                    });

                }else{

                    detectChildChanged(url,dataSnapshot.g());
                }
            }

            @Override
            public void onChildRemoved(final com.google.firebase.database.a dataSnapshot)
            {

                log("子データが削除されました" + dataSnapshot.g());

                if (useGLThread)
                {
                    final Object obj = dataSnapshot.g();
                    Cocos2dxHelper.runOnGLThread(new Runnable() {

                        @Override
                        public void run() {

                            detectChildRemoved(url,obj);
                        }
                    });

                }else{

                    detectChildRemoved(url,dataSnapshot.g());
                }
            }

            @Override
            public void onChildMoved(final com.google.firebase.database.a dataSnapshot, String s)
            {
                log("子データが移動されました" + dataSnapshot.g());

                if (useGLThread)
                {
                    final Object obj = dataSnapshot.g();
                    Cocos2dxHelper.runOnGLThread(new Runnable() {

                        @Override
                        public void run() {

                            detectChildMoved(url,obj);
                        }
                    });

                }else{

                    detectChildMoved(url,dataSnapshot.g());
                }
            }

            @Override
            public void onCancelled(k80 firebaseError)
            {
                log("子データが加わりました" + firebaseError);
            }
        };

        // Registered and stored in the same way as the value listener, under the same url key.
        mDatabase.e(url).a(childListener);
        childListenerMap.put(url, childListener);
    }
    public static void checkConnected(){

        // 接続状態取得

        c.b().e(".info/connected").d(new fq3() {




            @Override
            public void onDataChange(com.google.firebase.database.a dataSnapshot) {

                // The Boolean is unboxed by the if below, then cached in isConnected for
                // getIsConnected.
                final Boolean connected = dataSnapshot.h(Boolean.class);

                if (connected) {

                    System.out.println("connected");
                } else {

                    System.out.println("not connected");
                }


                log("firebaseの接続する状態が変更しました。"+"connected:::" + connected);

                // This listener is not stored in either map, so removeAllObserver can't detach it.
                isConnected = connected;

            }

            @Override
            public void onCancelled(k80 databaseError) {

                System.err.println("Listener was cancelled");

            }
        });

    }

    static public boolean getIsConnected() {
        log("firebase接続状況"+isConnected);

        return isConnected;
    }



    static public void getURL(final String url) {

        Log.d(LOG_TAG,"urlをとるで"+url);

        // Replies through gotURL with the requested path, giving either the resolved URI text and
        // true or an empty string and false.
        mStorage.a(url).e().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(final Uri uri) {

                log("url取得完了"+uri);

                // A null URI is reported the same way as a failure: an empty string with false.
                if(uri == null){

                    if(useGLThread){

                        Cocos2dxHelper.runOnGLThread(new Runnable() {

                            @Override
                            public void run() {

                                gotURL("", url, false);
                            }
                        });

                    }else{

                        gotURL("",url,false);

                    }

                }else{

                    if(useGLThread){

                        Cocos2dxHelper.runOnGLThread(new Runnable() {

                            @Override
                            public void run() {

                                gotURL(uri.toString(), url, true);
                            }
                        });

                    }else{

                        gotURL(uri.toString(),url,true);

                    }
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {

                // The failure is assumed to be an f; its code and message are only logged, and the
                // native side still gets just an empty string with false.
                f storageException = (f)exception;
                int errorCode = storageException.e();
                String exceptionString = storageException.getMessage();
                log( errorCode + "url取得失敗"+exceptionString+"全てのエラーは"+storageException);


                if(useGLThread){

                    Cocos2dxHelper.runOnGLThread(new Runnable() {

                        @Override
                        public void run() {

                            gotURL("", url, false);
                        }
                    });

                }else{

                    gotURL("",url,false);

                }

            }
        });

    }
    static public void onDisconnectRemoveValue(String key) {
        mDatabase.e(key).m().d();
    }
    static public void removeValue(final String key) {

        // removedValue gets the key and whether databaseError was null, routed the same way as the
        // other database replies.
        mDatabase.e(key).n(new com.google.firebase.database.b.c() {
            @Override
            public void onComplete(k80 databaseError, com.google.firebase.database.b databaseReference) {

                boolean isRemove = (databaseError == null);

                if(useGLThread){

                    Cocos2dxHelper.runOnGLThread(new Runnable() {

                        @Override
                        public void run() {

                            removedValue(key,isRemove);
                        }
                    });
                }else{

                    removedValue(key,isRemove);
                }

            }
        });

    }

    static public void removeAllObserver(String key) {


        // Detaches whatever value listener and child listener are stored under exactly this key,
        // then drops both entries; a key with no entries does nothing.
        boolean containsListener = listenerMap.containsKey(key);

        log(key+"の全ての読み取りを停止させる"+containsListener);


        if (containsListener) {

            fq3 listener = listenerMap.get(key);

            log(key+"の読み取りを停止させる"+listener);
            mDatabase.e(key).h(listener);
            listenerMap.remove(key);


        }


        if (childListenerMap.containsKey(key)) {

            cs listener = childListenerMap.get(key);
            mDatabase.e(key).g(listener);
            childListenerMap.remove(key);

        }

    }

    public static void showHouseAlert(final String message) {

        // Dialogs must be built on the UI thread, so construction and show are posted there.
        mActivity.runOnUiThread(new Runnable() {

            public void run() {
                // 画面上に表示します

                AlertDialog.Builder ownDialog = new AlertDialog.Builder(mActivity);
                ownDialog.setTitle("");
                ownDialog.setMessage(message);
                // Not cancelable, so back or outside taps can't close it and the user must press
                // YES or NO.
                ownDialog.setCancelable(false);
                ownDialog.setPositiveButton("YES",new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Both buttons call clickHouseAlertUrl directly on the UI thread,
                                // with no useGLThread check.
                                clickHouseAlertUrl(true);

                            }
                        }
                );
                ownDialog.setNegativeButton("NO",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        clickHouseAlertUrl(false);
                    }
                });
                ownDialog.create().show();
            }
        });


    }

    /**
     * Returns the absolute no-backup files directory, or "" when there is no activity or the path
     * isn't a directory.
     */
    private static String creatorDirectory()
    {
        Context context = mActivity;

        if (context == null)
        {
            return "";
        }
        File directory = context.getNoBackupFilesDir();
        if (directory == null || !directory.isDirectory())
        {
            return "";
        }
        return directory.getAbsolutePath();
    }

    private static String creatorHash(String s)
    {
        try
        {
            // Produces the SHA-256 of the string's US-ASCII bytes as 64 lowercase hex characters;
            // characters outside ASCII are encoded as '?' before hashing.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            StringBuilder sb = new StringBuilder(64);
            for (byte b : digest.digest(s.getBytes(StandardCharsets.US_ASCII)))
            {
                // Masking with 0xFF stops the sign from spreading into the high bits. Example:
                // byte -85 becomes 171, whose high nibble 10 gives 'a' and low nibble 11 gives
                // 'b'.
                sb.append(Character.forDigit((b & 0xFF) >>> 4, 16));
                sb.append(Character.forDigit(b & 0x0F, 16));
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException exception)
        {
        }
        // Reached only when SHA-256 is unavailable, in which case the caller gets an empty string.
        return "";
    }

    private static void creatorRequest(
            final int requestId,
            final boolean confirmFlag,
            final String installToken,
            final String grantId,
            final String userId)
    {
        // Only debuggable builds check that the app's project value equals the string resource
        // creator_development_project; a missing resource, null project or mismatch ends the
        // request at once with error "configuration".
        if ((mActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        {
            int resource = mActivity.getResources().getIdentifier(
                    "creator_development_project",
                    "string",
                    mActivity.getPackageName());
            String project = FirebaseApp.l().n().f();
            if (resource == 0 || project == null || !project.equals(mActivity.getString(resource)))
            {
                creatorCallCompleted(requestId, "", "", "", 0, false, "configuration", "");
                return;
            }
        }
        // installSecret is always sent, userID only when claiming and grantId only when
        // confirming.
        Map<String, Object> data = new HashMap<>();
        data.put("installSecret", installToken);
        if (!confirmFlag)
        {
            data.put("userID", userId);
        }
        if (confirmFlag)
        {
            data.put("grantId", grantId);
        }
        // confirmFlag selects both the name passed to l and which fields went into data above.
        String cloudFunctionName = confirmFlag ? "confirmCreatorGrant" : "claimCreatorInvite";
        bq0 cloud = bq0.m("us-central1");
        cloud.l(cloudFunctionName).a(data).addOnCompleteListener(task ->
        {
            if (!task.isSuccessful())
            {
                Exception exception = task.getException();
                Log.w("CreatorTrace", "call failed", exception);
                // Error text comes from the name() of a cq0's a(), lower-cased with '_' turned
                // into '-'. Example: "NOT_FOUND" becomes "not-found". Any other exception type
                // reports "unavailable".
                String errorCode = (exception instanceof cq0)? ((cq0)exception).a().name().toLowerCase(Locale.ROOT).replace('_', '-') : "unavailable";
                creatorCallCompleted(requestId, "", "", "", 0, false, errorCode, "");
                return;
            }
            Object response = ((d71)task.getResult()).a();
            if (response instanceof Map)
            {
                Map<String, Object> mapData = (Map<String, Object>)response;
                Object status = mapData.get("status");
                // A reply of "confirmed" to a confirm call, or "unclaimed" to a claim call, is
                // passed on as that status with empty ids, zero coins and no error.
                if (("confirmed".equals(status) && confirmFlag) || ("unclaimed".equals(status) && !confirmFlag))
                {
                    creatorCallCompleted(requestId, (String)status, "", "", 0, false, "", "");
                    return;
                }
                Object freeCoinObject = mapData.get("freeCoins");
                Object grantIdObject = mapData.get("grantId");
                Object campaignObject = mapData.get("campaignId");
                Object removeObject = mapData.get("removeAds");
                Object uidObject = mapData.get("userID");
                // A missing or non-numeric freeCoins becomes -1, which the range check below
                // rejects.
                double freeCoins = (freeCoinObject instanceof Number)? ((Number)freeCoinObject).doubleValue() : -1;
                // A grant is accepted only on a claim call with status "granted", a grantId in
                // lowercase 8-4-4-4-12 hex groups, a campaignId of 1 to 32 lowercase letters,
                // digits or '-' that does not start with '-', a userID equal to userId, a Boolean
                // removeAds, and a whole freeCoins from 0 to 1000000. Example: 250.0 coins is
                // accepted as 250; 0 coins with removeAds false is rejected.
                if (!confirmFlag && "granted".equals(status) && grantIdObject instanceof String && ((String)grantIdObject).matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}") && campaignObject instanceof String && ((String)campaignObject).matches("[a-z0-9][a-z0-9-]{0,31}") && userId.equals(uidObject) && removeObject instanceof Boolean && freeCoins >= 0 && freeCoins <= 1000000 && freeCoins == Math.floor(freeCoins) && (freeCoins > 0 || (boolean)removeObject))
                {
                    creatorCallCompleted(requestId, "granted", (String)grantIdObject, (String)campaignObject, (int)freeCoins, (boolean)removeObject, "", (String)uidObject);
                    return;
                }
            }
            // Every reply that matched neither case above, including non-map replies, is reported
            // with error "internal".
            creatorCallCompleted(requestId, "", "", "", 0, false, "internal", "");
        });
    }

}
