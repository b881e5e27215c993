/*
 * Connects a Cocos2d-x game's native C++ store layer to the Play Billing client. Native code calls
 * the static methods to load product details, start purchases and restores, and process untreated
 * transactions, and results return through native callbacks posted to the GL thread. One request
 * at a time is tracked in shared volatile statics, and finishError and finishPayment report only
 * while that request is still active and matching, then clear it, so a request reports at most
 * once. A purchase runs startPurchase, then checkOwned, then purchaseAction, then the update
 * listener. Two welcome products are journaled in SharedPreferences: a reserved attempt key, then
 * per-product token records that are consumed only after the grant is acknowledged.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.b;
import com.android.billingclient.api.c;
import com.android.billingclient.api.d;
import com.android.billingclient.api.e;
import com.android.billingclient.api.f;
import com.android.billingclient.api.g;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.cg2;
import unnamed.dd2;
import unnamed.e4;
import unnamed.f4;
import unnamed.hf2;
import unnamed.if2;
import unnamed.m81;
import unnamed.rl;
import unnamed.x00;

/**
 * All state is static, so every instance shares one activity and one client, and constructing
 * another instance rebuilds the client over the same fields.
 */
public class ItemStoreBridge {
    public static BillingClient mBillingClient;

    /**
     * Null until the first successful details response and replaced whole by each later one; while
     * null, getSkuDetails returns null, so purchases fail with ERROR_ANDROID and prices read as
     * empty.
     */
    private static volatile List<e> mProductDetailsList; // 取得した商品

    private static Cocos2dxActivity mActivity;
    private static final String LOG_TAG = "ItemStore_Test";

    // 接続確認の呼び出し回数(ログ用)
    private static int connectionCallCount = 1;

    /**
     * Identifies the request in flight; startPurchase and treatTransaction overwrite it, and async
     * callbacks compare against it and mRequestActive to drop results from an older request.
     */
    private static volatile String mItemID;
    private static volatile boolean mRequestActive;
    private static volatile boolean mIsConsumable;
    private static volatile boolean mIsRestore;
    /**
     * True only for requests started by treatTransaction, and passed through to didFinishPayment
     * as isTreat.
     */
    private static volatile boolean mTreat;
    /**
     * Holds the result of protectOwnedWelcomeAttempt from the latest owned-purchase scan;
     * reserveWelcomePurchase refuses until a query has succeeded and the attempt key could be
     * stored when needed.
     */
    private static volatile boolean mWelcomePurchasesChecked;

    /**
     * Sent to didHappenedError; 6 and 7 share their numbers with the ERROR and ITEM_ALREADY_OWNED
     * codes in showResponseCode, and checkOwned also sends a literal 3.
     */
    private static final int ERROR_ANDROID = 6;
    private static final int ERROR_OWNED = 7;
    private static final int ERROR_PENDING = 9;
    private static final String WELCOME_STANDARD_ID = "com.example.dev.exits.timerpack";
    private static final String WELCOME_SMALL_ID = "com.example.dev.exits.timerpack.p5f5";
    private static final String WELCOME_PURCHASE_OPTION_ID = "buy";
    /**
     * Journal file: the keys are the two welcome IDs, each holding JSON with token and granted,
     * plus WELCOME_ATTEMPT_KEY, which holds the ID of the reserved attempt.
     */
    private static final String WELCOME_DELIVERIES = "welcome_pack_deliveries_v1";
    private static final String WELCOME_ATTEMPT_KEY = "attempt_item_id";
    /**
     * In-memory half of a reservation, set by reserveWelcomePurchase; a welcome startPurchase
     * needs it to match the stored attempt key, so the reservation must happen in the same
     * process.
     */
    private static String mWelcomePreparationItemID;
    /**
     * Purchase tokens with a consume call in flight; add returns false for a token already
     * present, so one token is never consumed twice at once, and the callback removes it.
     */
    private static final Set<String> mConsumingTokens =
            Collections.synchronizedSet(new HashSet<>());

    /*=== コンストラクタ ===*/
    public ItemStoreBridge(Cocos2dxActivity activity) {
        Log.d(LOG_TAG, "ItemStoreBridge ニュー");
        // Must be set before setUpItemStore, which builds the client from this activity.
        mActivity = activity;
        ItemStoreBridge.setUpItemStore();
    }

    /*=== 購入更新のコールバック ===*/
    static if2 m_purchaseUpdateListener = new if2() {

        @Override
        // 支払い後のコールバックメソッド
        public void onPurchasesUpdated(c billingResult, List<Purchase> purchases) {
            // 支払いが成功した場合 (0: OK)
            if (billingResult.c() == 0 && purchases != null) {
                for (Purchase purchase : purchases) {
                    // A purchase covering other than one product can't be matched to an ID, so the
                    // active request fails, whatever item it is for.
                    if (purchase.b().size() != 1) {
                        if (mRequestActive) finishError(mItemID, mIsRestore, ERROR_ANDROID);
                        continue;
                    }
                    String purchasedItem = purchase.b().get(0);

                    // 購入済み以外 (1: PURCHASED, 2: PENDING)
                    if (purchase.c() != 1) {
                        // Non-purchased states fail the request only when they are for the current
                        // item: state 2 maps to ERROR_PENDING, any other state to ERROR_ANDROID.
                        if (purchasedItem.equals(mItemID)) {
                            finishError(purchasedItem, mIsRestore,
                                    purchase.c() == 2 ? ERROR_PENDING : ERROR_ANDROID);
                        }
                        continue;
                    }

                    // Welcome purchases are journaled even when no request is active, and are
                    // never consumed here; consumption waits for acknowledgeWelcomeGrant.
                    // Journaling fails when a record with a different token already exists for
                    // that product.
                    if (isWelcomeProduct(purchasedItem)) {
                        if (!recordWelcomePurchase(purchase)) {
                            finishError(purchasedItem, mIsRestore, ERROR_ANDROID);
                            continue;
                        }
                        finishPayment(purchasedItem, mIsRestore, mTreat);
                        continue;
                    }

                    // Non-welcome purchases for another item stay owned and unconsumed, so a later
                    // loadUntreatedItemIds reports them.
                    if (!mRequestActive || !purchasedItem.equals(mItemID)) continue;
                    // Consumables report from consume's callback. Non-consumables report at once,
                    // while the acknowledgement result arrives separately.
                    if (mIsConsumable) {
                        // 消費アイテム
                        consume(purchase);
                    } else if ("purchased".equals(handlePurchase(purchase))) {
                        // 非消費アイテム
                        finishPayment(purchasedItem, mIsRestore, mTreat);
                    }
                }
                return;
            }

            // 失敗した場合 (1: USER_CANCELED)
            showResponseCode(billingResult.c());
            // Only a cancel (1) releases the welcome attempt key, letting reserveWelcomePurchase
            // run again; other failure codes keep the reservation.
            if (mRequestActive && billingResult.c() == 1) {
                clearCancelledWelcomeAttempt(mItemID);
            }
            finishError(mItemID, mIsRestore, ERROR_ANDROID);
        }
    };

    // 購入承認のコールバック
    static f4 m_acknowledgePurchaseResponseListener = (c billingResult) -> {
        // Failures are only logged: handlePurchase's caller has already reported success, so
        // native code never learns of them.
        int responseCode = billingResult.c();
        if (responseCode != 0) {
            showResponseCode(responseCode);
            // エラーコード表示
        }
    };

    /*=== 購入処理 ===*/
    interface ItemStoreCallback { void onQueryComplete(List<Purchase> list);}
    /**
     * Callers get the list on a zero result and null otherwise, so null means the query failed,
     * which is distinct from an empty list.
     */
    private static void getOwnedPurchases(ItemStoreCallback callback) {
        cg2 param = cg2.a()
                .b("inapp").a();

        mBillingClient.h(param, new hf2() {
            @Override
            public void onQueryPurchasesResponse(c billingResult, List<Purchase> list) {
                if (billingResult.c() == 0) {
                    callback.onQueryComplete(list);
                } else {
                    log("getOwnedPurchases:queryPurchasesAsync failed: " + billingResult.a());
                    callback.onQueryComplete(null);
                }
            }
        });
    }
    // native C++メソッド　未消化の購入済み商品ID一覧を通知
    public static native void gotUntreatedItemIds(String[] purchasedItemIDs);

    // native C++メソッド　購入完了
    public static native void didFinishPayment(String itemID, boolean isRestore, boolean isTreat);
    public static native void didFinishSubscriptionPayment(String itemID, boolean isRestore, String content);

    // native C++メソッド　購入エラー
    public static native void didHappenedError(String itemID, boolean isRestore, int errorCode);
    public static native void didHappenedSubscriptionError(String itemID, boolean isRestore, int errorCode);

    // 未消化の購入済みアイテム一覧を取得
    public static void loadUntreatedItemIds() {
        // Hops to the UI thread, connects, and queries. Computing the IDs also updates the welcome
        // journal, and the array is then handed to native code on the GL thread.
        mActivity.runOnUiThread(()->
                startServiceConnectionIfNeeded(() -> getOwnedPurchases(list -> {
                            final String[] purchaseIDs = getItemIDsFromPurchases(list);
                            mActivity.runOnGLThread(() -> gotUntreatedItemIds(purchaseIDs));
                        })));
    }

    // 購入リストから商品IDを抜き出す
    private static String[] getItemIDsFromPurchases(final List<Purchase> list) {
        // A null list stores false here, which blocks reserveWelcomePurchase until a later query
        // succeeds.
        mWelcomePurchasesChecked = protectOwnedWelcomeAttempt(list);
        // Keeps query order and drops duplicates, because the journal pass below can add an ID
        // that was already collected.
        final Set<String> purchasedIDs = new LinkedHashSet<>();
        if (list != null) for (Purchase purchase : list) {
            if (purchase.c() != 1
                    || purchase.b().size() != 1) continue;
            String productId = purchase.b().get(0);
            // Welcome purchases that can't be journaled are skipped. Already granted ones are not
            // reported again, so the game isn't asked to grant twice; only their consumption is
            // retried.
            if (isWelcomeProduct(productId)) {
                if (!recordWelcomePurchase(purchase)) continue;
                JSONObject delivery = welcomeDelivery(productId);
                if (delivery != null && delivery.optBoolean("granted")) {
                    acknowledgeWelcomeGrant(productId);
                    continue;
                }
            }
            purchasedIDs.add(productId);
        }
        // Retry grant acknowledgement for delivery journals without replaying gameplay grants.
        for (String id : new String[] {WELCOME_STANDARD_ID, WELCOME_SMALL_ID}) {
            JSONObject delivery = welcomeDelivery(id);
            if (delivery == null) {
                continue;
            }
            if (delivery.optBoolean("granted")) {
                acknowledgeWelcomeGrant(id);
            } else {
                purchasedIDs.add(id);
            }
        }
        // Runs last, so a stale attempt key is dropped only after this scan has journaled any
        // owned welcome purchase.
        resolveWelcomeAttempt(list);
        return purchasedIDs.toArray(new String[0]);
    }

    // 商品の情報を読み込む
    public static void loadingStoreInformation(String[] productIds) {
        // Every ID is queried as "inapp". A successful response replaces the whole details list,
        // so IDs from an earlier call that are missing here are no longer found. On failure, the
        // previous list stays.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log("loadingStoreInformation ProductDetail: ストアのアイテム情報をローディングする" + mBillingClient);

                // Copied before the async hops, so later changes to the caller's array don't
                // affect the query.
                final List<String> additionalSkuList = new ArrayList<>(Arrays.asList(productIds));
                startServiceConnectionIfNeeded(new Runnable() {
                    @Override
                    public void run() {
                        // 配列にプロダクトIdの配列を作る
                        ArrayList<f.b> products = new ArrayList<>();
                        for (String id: additionalSkuList) {
                            products.add(f.b.a()
                                    .b(id)
                                    .c("inapp").a()
                            );
                        }
                        f params = f.a().b(products).a();
                        mBillingClient.g(params, new dd2() {
                            @Override
                            public void onProductDetailsResponse(c billingResult, g productDetailsResult) {
                                int responseCode = billingResult.c();
                                if (responseCode == 0) {
                                    mProductDetailsList = productDetailsResult.a();
                                    log("loaded ProductDetail :" + mProductDetailsList);
                                    if (!productDetailsResult.b().isEmpty()) {
                                        log("unfetched products :" + productDetailsResult.b());
                                    }
                                } else {
                                    log("failed to load ProductDetail");
                                    showResponseCode(responseCode);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /*=== 購入手続き 第一段階 ===*/
    public static void startPurchase(String itemID, boolean isRestore, boolean isConsumable) {
        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Written on the UI thread only after the connection is ready; until then,
                        // an earlier request's state remains current.
                        mItemID = itemID;
                        mRequestActive = true;
                        mIsConsumable = isConsumable;
                        mIsRestore = isRestore;
                        mTreat = false;
                        // A welcome product needs a prior reserveWelcomePurchase in this process;
                        // otherwise the request fails at once with ERROR_OWNED, which reports
                        // because mRequestActive was just set.
                        if (isWelcomeProduct(itemID) && !beginWelcomePurchase(itemID)) {
                            finishError(itemID, isRestore, ERROR_OWNED);
                            return;
                        }

                        // 購入情報の確認から処理を始める。
                        checkOwned();
                    }
                });
            }
        });
    }

    /**
     * Succeeds only when both the in-memory marker and the stored key name productId, and it
     * clears the marker, so a second start for the same product fails until the key is cleared and
     * reserved again.
     */
    private static synchronized boolean beginWelcomePurchase(String productId) {
        if (productId.equals(mWelcomePreparationItemID) && productId.equals(welcomeAttemptItemID())) {
            mWelcomePreparationItemID = null;
            return true;
        }
        return false;
    }

    // 購入手続き 第二段階 所有済み商品でないか確認する
    private static void checkOwned() {
        // Captured before the async query, so the callback checks against the request it was
        // started for.
        final String currentItem = mItemID;
        final boolean currentIsRestore = mIsRestore;
        getOwnedPurchases(list -> {
            // timeout/async responses from older requests must not affect a newer purchase.
            if (!mRequestActive || !currentItem.equals(mItemID)) return;
            if (list == null) {
                finishError(currentItem, currentIsRestore, ERROR_ANDROID);
                return;
            }
            // Any journal record, for either welcome product, blocks buying both with ERROR_OWNED.
            if (isWelcomeProduct(currentItem) && hasWelcomeDelivery()) {
                finishError(currentItem, currentIsRestore, ERROR_OWNED);
                return;
            }
            // The first purchase containing the item decides. A multi-product match that isn't
            // pending ends in ERROR_ANDROID.
            for (Purchase purchase : list) {
                if (purchase.b().contains(currentItem)) {
                    if (purchase.c() == 2) {
                        finishError(currentItem, currentIsRestore, ERROR_PENDING);
                    } else if (purchase.b().size() == 1 && purchase.c() == 1) {
                        // An owned non-consumable restore succeeds without a purchase flow. Any
                        // other owned item fails with ERROR_OWNED, and a welcome one is journaled
                        // first so a later untreated load reports it.
                        if (!mIsConsumable && currentIsRestore) {
                            // 非消費アイテムのリストアなので成功を通知する。
                            finishPayment(currentItem, currentIsRestore, mTreat);
                        } else {
                            if (isWelcomeProduct(currentItem)) recordWelcomePurchase(purchase);
                            // 消費アイテムで取引したけれど、その後消費されていない場合この処理が該当。
                            finishError(currentItem, currentIsRestore, ERROR_OWNED);
                        }
                    } else {
                        finishError(currentItem, currentIsRestore, ERROR_ANDROID);
                    }
                    return;
                }
            }
            // Not owned: a non-consumable restore has nothing to restore, while every other
            // request proceeds to the purchase flow.
            if (currentIsRestore && !mIsConsumable) {
                finishError(currentItem, currentIsRestore, 3);
            } else {
                purchaseAction();
            }
        });
    }

    /*=== 購入手続き 第三段階 ===*/
    private static void purchaseAction() {
        String currentItem = mItemID;
        // Uses details cached by loadingStoreInformation; no fresh query is made here.
        e skuDetails = getSkuDetails(currentItem);
        e.b selectedOffer = selectedOneTimeOffer(skuDetails);
        // A missing product fails, and so does an "inapp" product without a selectable offer;
        // products of any other type may proceed with a null offer.
        if (skuDetails == null
                || ("inapp".equals(skuDetails.e()) && selectedOffer == null)) {
            finishError(currentItem, mIsRestore, ERROR_ANDROID);
            return;
        }

        // ProductDetail を利用して購入フローの設定を行う
        b.b_2.a productDetailsParamsBuilder = b.b_2.a()
                .c(skuDetails);
        // 1 商品に複数のオファーがある場合、購入フローを表示する前にオファートークンを指定する必要があります。
        if (selectedOffer != null && selectedOffer.c() != null && !selectedOffer.c().isEmpty()) {
            productDetailsParamsBuilder.b(selectedOffer.c());
        }

        // setProductDetailsParamsList であることに注意
        b billingParams = b.a()
                .b(m81.D(productDetailsParamsBuilder.a()))
                .a();

        // billingClient オブジェクトの launchBillingFlow メソッドを使用して購入ダイアログを開く
        mActivity.runOnUiThread(()->{
            // Launched on the UI thread. A non-zero launch fails now; a zero result means the
            // outcome arrives later through m_purchaseUpdateListener.
            c launchResult = mBillingClient.e(mActivity, billingParams);
            showResponseCode(launchResult.c());
            if (launchResult.c() != 0) {
                finishError(currentItem, mIsRestore, ERROR_ANDROID);
            }
            // 処理の結果が IF のインスタンス(m_purchaseUpdateListener)のコールバックでくる
        });
    }

    /**
     * Linear scan in which a later duplicate overrides an earlier one; returns null when details
     * are unloaded or the ID is absent.
     */
    public static e getSkuDetails(String productId) {
        log("getSkuDetails : " + productId);
        if (mProductDetailsList == null) {
            log("skudetailの読み込みがまだです。");
            return null;
        }
        e sku = null;
        for (e skuDetails : mProductDetailsList) {
            // 購入アイテムチェック
            if (skuDetails.d().equals(productId)) {
                sku = skuDetails;
            }
        }
        // 該当アイテムが見つからない場合
        if (sku == null) {
            log("sku :" + productId + " is not found");
        }
        return sku;
    }

    // error codeを処理する
    // 処理の結果このメソッド内で適切なError処理のC++のメソッドが呼ばれる
    private static void finishError(String item, boolean isRestore, int errorCode) {
        // item が nullのときは何もしない。
        if (item == null) {
            return;
        }
        // finishPayment also runs on the GL thread, so whichever runs first clears mRequestActive
        // and later reports for the same request are dropped, as are reports for an item that a
        // newer request replaced.
        mActivity.runOnGLThread(()->{
            if (mRequestActive && item.equals(mItemID)) {
                mRequestActive = false;
                didHappenedError(item, isRestore, errorCode);
            }
        });
    }

    // 購入成功時の処理メソッド
    private static void finishPayment(String productId, boolean restore, boolean treat) {
        // 成功処理
        mActivity.runOnGLThread(()->{
            if (mRequestActive && productId.equals(mItemID)) {
                mRequestActive = false;
                didFinishPayment(productId, restore, treat);
            }
        });
    }

    // 消費アイテムの消費処理
    public static void consume(Purchase purchase) {
        // A missing, multi-product or non-purchased argument fails the active request with
        // ERROR_PENDING.
        if (purchase == null || purchase.b().size() != 1
                || purchase.c() != 1) {
            finishError(mItemID, mIsRestore, ERROR_PENDING);
            return;
        }
        String productId = purchase.b().get(0);
        // A purchase for another item or with no active request is left untouched.
        if (!mRequestActive || !productId.equals(mItemID)) return;
        // Captured because a newer request can overwrite the shared flags before the consume
        // callback runs.
        boolean restore = mIsRestore;
        boolean treat = mTreat;
        // Welcome purchases are journaled and reported without being consumed; their consumption
        // waits for acknowledgeWelcomeGrant.
        if (isWelcomeProduct(productId)) {
            if (recordWelcomePurchase(purchase)) {
                finishPayment(productId, restore, treat);
            } else {
                finishError(productId, restore, ERROR_ANDROID);
            }
            return;
        }
        String purchaseToken = purchase.d();
        // A consume already in flight for this token reports through its own callback, so a
        // duplicate call returns silently.
        if (!mConsumingTokens.add(purchaseToken)) return;
        x00 consumeParams = x00.b()
                .b(purchaseToken)
                .a();

        mBillingClient.b(consumeParams, (consumeResult, consumedPurchaseToken) -> {
            mConsumingTokens.remove(purchaseToken);
            // A callback for a different token or with a non-zero result fails the request, and
            // the purchase stays owned.
            if (!purchaseToken.equals(consumedPurchaseToken)
                    || consumeResult.c() != 0) {
                finishError(productId, restore, ERROR_ANDROID);
                return;
            }
            finishPayment(productId, restore, treat);
        });
    }

    /**
     * Only "purchased" changes the caller's behaviour. The acknowledgement is requested only when
     * item.h() is false, and its result goes to m_acknowledgePurchaseResponseListener, after this
     * method has already returned.
     */
    public static String handlePurchase(Purchase item) {
        int purchaseState = item.c();
        if (purchaseState == 1) {
            // purchase acknowledge 購入の承認
            if (!item.h()) {
                e4 acknowledgePurchaseParams =
                        e4.b()
                                .b(item.d())
                                .a();

                mBillingClient.a(acknowledgePurchaseParams, m_acknowledgePurchaseResponseListener);
                // 結果は m_acknowledgePurchaseResponseListener のコールバックにくるはず
            }
            return "purchased";
        } else if (purchaseState == 2) {
            return "pending";
        } else if (purchaseState == 0) {
            return "unspecified state";
        } else {
            return "error";
        }
    }

    // 課金クライアントの接続を終了する
    public void onDestroy() {
        Log.d(LOG_TAG, "Item Storeデストロイ");
        // Closes the static client shared by every instance and every static method.
        mBillingClient.c();
    }

    /*=== 商品情報 ===*/
    public static String getDescription(String productId) {
        e skuDetails = getSkuDetails(productId);

        log("loadingStoreInformation ProductDetail: ストアのアイテム情報をローディングする" + mBillingClient);

        if (skuDetails == null) {
            Log.d(LOG_TAG, "skuDetails is null.");
            // An empty string stands for missing or unloaded details.
            return "";
        }

        return skuDetails.a();
    }

    public static String getLocalPrice(String productId) {
        e skuDetails = getSkuDetails(productId);
        // Falls back to the first entry's first price only for "subs" products. Example: an
        // "inapp" product without a selectable offer returns an empty string.
        e.b selectedOffer = selectedOneTimeOffer(skuDetails);
        if (selectedOffer != null) {
            return selectedOffer.a();
        }
        if (skuDetails != null && "subs".equals(skuDetails.e())
                && skuDetails.f() != null && !skuDetails.f().isEmpty()) {
            return skuDetails.f().get(0).a().a().get(0).a();
        }
        return "";
    }

    public static String getPrice(String productId) {
        e skuDetails = getSkuDetails(productId);
        e.b selectedOffer = selectedOneTimeOffer(skuDetails);
        if (selectedOffer != null) {
            // The stored amount is divided by 1,000,000; 1200000000 becomes "1200.0".
            return String.valueOf(selectedOffer.d() / 1000000.0d);
        }
        if (skuDetails != null && "subs".equals(skuDetails.e())
                && skuDetails.f() != null && !skuDetails.f().isEmpty()) {
            return String.valueOf(skuDetails.f().get(0).a().a().get(0).b() / 1000000.0d);
        }
        return "";
    }

    /**
     * All products except WELCOME_SMALL_ID use skuDetails.b() unchanged. For that one, the first
     * entry is chosen whose offer.e() is "buy", whose offer.b() is null or empty, and whose
     * offer.f() is null; if none matches, purchaseAction fails and prices read as empty.
     */
    private static e.b selectedOneTimeOffer(e skuDetails) {
        if (skuDetails == null) {
            return null;
        }
        if (!WELCOME_SMALL_ID.equals(skuDetails.d())) {
            return skuDetails.b();
        }
        final List<e.b> offers = skuDetails.c();
        if (offers == null) {
            return null;
        }
        for (e.b offer : offers) {
            String token = offer.b();
            if (WELCOME_PURCHASE_OPTION_ID.equals(offer.e())
                    && (token == null || token.isEmpty()) && offer.f() == null) {
                return offer;
            }
        }
        return null;
    }

    /*=== 開発用 ===*/
    // ログ出力
    private static void log(String s) {
        Log.d(LOG_TAG, s);
    }

    public static boolean reserveWelcomePurchase(String productId) {
        synchronized (ItemStoreBridge.class) {
            // Allowed only after a successful owned-purchase scan, with no journal record and no
            // existing key, so at most one reservation exists at a time. The key is committed
            // synchronously before the in-memory marker is set.
            if (mWelcomePurchasesChecked && isWelcomeProduct(productId)
                    && !hasWelcomeDelivery()
                    && !welcomeDeliveries().contains(WELCOME_ATTEMPT_KEY)) {
                SharedPreferences.Editor writer = welcomeDeliveries().edit();
                if (!writer.putString(WELCOME_ATTEMPT_KEY, productId).commit()) return false;
                mWelcomePreparationItemID = productId;
                return true;
            }
        }
        return false;
    }

    public static boolean cancelWelcomePurchasePreparation(String productId) {
        synchronized (ItemStoreBridge.class) {
            // Only the reservation made in this process can be cancelled, and only before any
            // purchase has been journaled.
            if (!isWelcomeProduct(productId) || !productId.equals(mWelcomePreparationItemID)
                    || !productId.equals(welcomeAttemptItemID()) || hasWelcomeDelivery()) {
                return false;
            }
            SharedPreferences.Editor writer = welcomeDeliveries().edit().remove(WELCOME_ATTEMPT_KEY);
            if (!writer.commit()) return false;
            mWelcomePreparationItemID = null;
            return true;
        }
    }

    public static String getWelcomePurchaseToken(String productId) {
        synchronized (ItemStoreBridge.class) {
            JSONObject delivery = welcomeDelivery(productId);
            // An empty string is returned when the record is missing or fails validation.
            return delivery == null ? "" : delivery.optString("token");
        }
    }

    /**
     * Marks the record granted and commits, then consumes the token. The call returns true once
     * the flag is stored, before consumption completes; a granted record left over from a failed
     * consume is retried on each owned-purchase scan.
     */
    public static boolean acknowledgeWelcomeGrant(String productId) {
        final String token;
        synchronized (ItemStoreBridge.class) {
            if (!isWelcomeProduct(productId)) return false;
            JSONObject delivery = welcomeDelivery(productId);
            if (delivery == null) {
                // No record at all means nothing is left to acknowledge; a stored value that fails
                // validation returns false and is kept.
                return !welcomeDeliveries().contains(productId);
            }
            token = delivery.optString("token");
            try {
                delivery.put("granted", true);
            } catch (JSONException invalid) {
                return false;
            }
            if (!welcomeDeliveries().edit().putString(productId, delivery.toString()).commit()) {
                return false;
            }
        }
        mActivity.runOnUiThread(() -> startServiceConnectionIfNeeded(() -> {
            if (!mConsumingTokens.add(token)) return;
            x00 consumeParams = x00.b().b(token).a();
            mBillingClient.b(consumeParams, (consumeResult, consumedToken) -> {
                mConsumingTokens.remove(token);
                if (!token.equals(consumedToken)) return;
                int code = consumeResult.c();
                // 0: OK, 8: ITEM_NOT_OWNED
                if (code != 0 && code != 8) {
                    log("Welcome consumption deferred; delivery journal retained: " + code);
                    return;
                }
                synchronized (ItemStoreBridge.class) {
                    // Re-read under the lock because the journal may have changed during the async
                    // consume; only the same token, still granted, is removed.
                    JSONObject currentDelivery = welcomeDelivery(productId);
                    if (currentDelivery == null || !token.equals(currentDelivery.optString("token"))
                            || !currentDelivery.optBoolean("granted")) {
                        return;
                    }
                    SharedPreferences.Editor writer = welcomeDeliveries().edit().remove(productId);
                    if (productId.equals(welcomeAttemptItemID())) {
                        writer.remove(WELCOME_ATTEMPT_KEY);
                    }
                    writer.commit();
                }
            });
        }));
        return true;
    }

    /**
     * Returns false for a failed query. Otherwise it stores the first welcome ID found in any
     * owned purchase, in any state, as the attempt key, so no new reservation starts while one is
     * owned.
     */
    private static synchronized boolean protectOwnedWelcomeAttempt(List<Purchase> purchases) {
        if (purchases == null) return false;
        if (welcomeDeliveries().contains(WELCOME_ATTEMPT_KEY)) return true;
        for (Purchase purchase : purchases) {
            for (String productId : purchase.b()) {
                if (isWelcomeProduct(productId)) {
                    return welcomeDeliveries().edit()
                            .putString(WELCOME_ATTEMPT_KEY, productId).commit();
                }
            }
        }
        return true;
    }

    /**
     * Clears a key left by a reservation that never became a purchase, for example after the app
     * restarts between reserving and buying, but only when no request, preparation or record
     * exists and no owned purchase is a welcome product.
     */
    private static synchronized void resolveWelcomeAttempt(List<Purchase> purchases) {
        if (purchases == null || mRequestActive || mWelcomePreparationItemID != null
                || hasWelcomeDelivery() || !isWelcomeProduct(welcomeAttemptItemID())) {
            return;
        }
        for (Purchase purchase : purchases) {
            for (String productId : purchase.b()) {
                if (isWelcomeProduct(productId)) return;
            }
        }
        welcomeDeliveries().edit().remove(WELCOME_ATTEMPT_KEY).commit();
    }

    private static synchronized void clearCancelledWelcomeAttempt(String productId) {
        if (isWelcomeProduct(productId) && productId.equals(welcomeAttemptItemID())
                && !hasWelcomeDelivery()
                && welcomeDeliveries().edit().remove(WELCOME_ATTEMPT_KEY).commit()) {
            // The marker is cleared only after the removal has been committed.
            mWelcomePreparationItemID = null;
        }
    }

    /**
     * The same token can be journaled repeatedly without error, while a different token or a
     * malformed existing value returns false and changes nothing. The 4096 limit matches
     * welcomeDelivery's check, so any stored token can be read back.
     */
    private static synchronized boolean recordWelcomePurchase(Purchase purchase) {
        if (!isPurchasedWelcome(purchase)) return false;
        String productId = purchase.b().get(0);
        String token = purchase.d();
        if (token == null || token.isEmpty() || token.length() > 4096) return false;
        JSONObject delivery = welcomeDelivery(productId);
        if (delivery != null) return token.equals(delivery.optString("token"));
        if (welcomeDeliveries().contains(productId)) return false;
        try {
            delivery = new JSONObject();
            delivery.put("token", token);
            delivery.put("granted", false);
            return welcomeDeliveries().edit().putString(productId, delivery.toString()).commit();
        } catch (JSONException invalid) {
            return false;
        }
    }

    private static boolean isPurchasedWelcome(Purchase purchase) {
        // The purchase must be in state 1, cover exactly one welcome product, and have
        // purchase.e() equal to 1.
        return purchase != null && purchase.c() == 1
                && purchase.b().size() == 1 && isWelcomeProduct(purchase.b().get(0))
                && purchase.e() == 1;
    }

    private static boolean hasWelcomeDelivery() {
        // Any stored value counts, even one that welcomeDelivery would reject as invalid.
        return welcomeDeliveries().contains(WELCOME_STANDARD_ID)
                || welcomeDeliveries().contains(WELCOME_SMALL_ID);
    }

    private static boolean isWelcomeProduct(String productId) {
        return WELCOME_STANDARD_ID.equals(productId) || WELCOME_SMALL_ID.equals(productId);
    }

    private static String welcomeAttemptItemID() {
        try {
            // A value stored under this key with a non-string type reads as empty instead of
            // throwing.
            return welcomeDeliveries().getString(WELCOME_ATTEMPT_KEY, "");
        } catch (ClassCastException malformed) {
            return "";
        }
    }

    private static synchronized JSONObject welcomeDelivery(String productId) {
        if (!isWelcomeProduct(productId)) return null;
        try {
            String stored = welcomeDeliveries().getString(productId, "");
            // Values over 8192 characters, or records lacking a non-empty string token of at most
            // 4096 characters or a boolean granted, count as absent but stay stored.
            if (stored == null || stored.isEmpty() || stored.length() > 8192) return null;
            // A freshly parsed object, so a caller's put changes nothing in storage until that
            // caller commits.
            JSONObject delivery = new JSONObject(stored);
            Object token = delivery.opt("token");
            if (!(token instanceof String) || ((String) token).isEmpty()
                    || ((String) token).length() > 4096 || !(delivery.opt("granted") instanceof Boolean)) {
                return null;
            }
            return delivery;
        } catch (JSONException | ClassCastException malformed) {
            // Preserve invalid durable state for support recovery instead of destroying untrusted local data.
            log("Invalid Welcome delivery record; retained for recovery");
            return null;
        }
    }

    private static SharedPreferences welcomeDeliveries() {
        return mActivity.getSharedPreferences(WELCOME_DELIVERIES, Context.MODE_PRIVATE);
    }

    /*  Google Play との接続が確立済みのときは直接実行し、
     *  未確立のときは接続が成功した後に実行する。
     *  接続に失敗した場合は5秒後に再試行する。
     */
    private static void startServiceConnectionIfNeeded(final Runnable executeOnSuccess) {
        // executeOnSuccess runs synchronously on the caller's thread when the client is ready, and
        // otherwise from the setup callback.
        Log.d(LOG_TAG, "ItemStoreBridge startServiceConnectionIfNeeded 接続失敗でリピート呼び出しされますよん count:"+connectionCallCount);
        connectionCallCount += 1;
        // 接続状況の確認
        if (mBillingClient.d()) {
            // 既に接続確立済み
            Log.d(LOG_TAG, "ItemStoreBridge mBillingClient is Ready");
            if (executeOnSuccess != null) {
                Log.d(LOG_TAG, "ItemStoreBridge run");

                executeOnSuccess.run();
            }
        } else {
            // 接続が確立していない
            Log.d(LOG_TAG, "ItemStoreBridge startConnection");

            mBillingClient.i(new rl() {
                @Override
                public void onBillingSetupFinished(c billingResult) {
                    int responseCode = billingResult.c();

                    if (responseCode == 0) {
                        // ItemStoreとの接続が成功。
                        log("ItemStoreBridge onBillingSetupFinished() response: " + responseCode);

                        if (executeOnSuccess != null) {
                            executeOnSuccess.run();
                        }

                    } else {
                        // エラー　5秒後に再度接続を試みる
                        log("ItemStoreBridge onBillingSetupFinished() error code: " + responseCode);
                        Handler handler = new Handler(Looper.getMainLooper());
                        // Retries without limit every 5000 ms on the main looper, re-running the
                        // ready check each time.
                        handler.postDelayed(() -> startServiceConnectionIfNeeded(executeOnSuccess), 5000);
                    }
                }

                // Google Playサーバーが切断されたときに実行される
                @Override
                public void onBillingServiceDisconnected() {
                    // Try to restart the connection on the next request to
                    // Google Play by calling the startConnection() method.
                    log("ItemStoreBridge onBillingServiceDisconnected()");
                }
            });
        }
    }

    // レスポンスコードをログに出す
    public static void showResponseCode(final int code) {
        // Logging only; codes without a case produce no log.
        switch (code) {
            case 3:
                log("BILLING_UNAVAILABLE");
                break;
            case 5:
                log("DEVELOPER_ERROR");
                break;
            case 6:
                log("ERROR");
                break;
            case -2:
                log("FEATURE_NOT_SUPPORTED");
                break;
            case 7:
                log("ITEM_ALREADY_OWNED");
                break;
            case 8:
                log("ITEM_NOT_OWNED");
                break;
            case 4:
                log("ITEM_UNAVAILABLE");
                break;
            case 0:
                log("OK");
                break;
            case -1:
                log("SERVICE_DISCONNECTED");
                break;
            case 2:
                log("SERVICE_UNAVAILABLE");
                break;
            case 1:
                log("USER_CANCELED");
                break;
        }
    }

    // 未処理の取引を処理(消費)する
    public static void treatTransaction(String productId) {
        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mItemID = productId;
                        mRequestActive = true;
                        mIsConsumable = true;
                        mIsRestore = false;
                        mTreat = true;
                        // A welcome product with a valid journal record succeeds without being
                        // consumed; consumption is left to acknowledgeWelcomeGrant.
                        if (isWelcomeProduct(productId) && welcomeDelivery(productId) != null) {
                            finishPayment(productId, false, true);
                            return;
                        }

                        getOwnedPurchases(list -> {
                            // The first single-product purchase with this ID is consumed; a failed
                            // query or no match ends in ERROR_ANDROID.
                            if (list != null) for (Purchase purchase : list) {
                                if (purchase.b().size() == 1
                                        && productId.equals(purchase.b().get(0))) {
                                    consume(purchase);
                                    return;
                                }
                            }
                            finishError(productId, false, ERROR_ANDROID);
                        });
                    }
                });
            }
        });
    }

    // Item Storeのセットアップを行う
    public static void setUpItemStore()
    {
        Log.d(LOG_TAG, "ItemStoreBridge セットアップ");
        // Purchase updates for every request go to m_purchaseUpdateListener.
        mBillingClient = BillingClient.f(mActivity).c(m_purchaseUpdateListener)
                .b(d.c()
                        .b()
                        .a())
                .a();
        // Welcome reservations stay blocked until the first owned-purchase scan below completes.
        mWelcomePurchasesChecked = false;
        // The initial scan only refreshes the welcome journal and attempt key; the returned IDs
        // are discarded.
        startServiceConnectionIfNeeded(() -> getOwnedPurchases(list -> getItemIDsFromPurchases(list)));
    }
}
