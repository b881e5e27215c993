// Stand-in for Google Play Billing's client: no Play Store here. It connects at once, answers product
// details from the catalogue file named by -Dbilling.catalog (a JSON array; none named: an empty
// catalogue), and its checkout ends every purchase flow with the player not paying (USER_CANCELED),
// so it owns nothing. Its results reach the listeners on the main looper, as Play delivers them.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.cg2;
import unnamed.dd2;
import unnamed.e4;
import unnamed.f4;
import unnamed.hf2;
import unnamed.if2;
import unnamed.rl;
import unnamed.x00;

public class BillingClient {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final if2 purchasesListener;
    private final List<Purchase> owned = new ArrayList<>();
    private boolean ready;
    private int orders;

    private BillingClient(if2 purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static a f(Context context) {
        return new a();
    }

    /** Builds a client that reports purchase flows to the listener. */
    public static class a {
        private if2 listener;

        public a c(if2 listener) {
            this.listener = listener;
            return this;
        }

        public a b(d pendingPurchases) {
            return this;
        }

        public BillingClient a() {
            return new BillingClient(listener);
        }
    }

    /** Takes the result of a consume with the token it was asked to consume. */
    public interface ConsumeListener {
        void onConsumeResponse(c billingResult, String purchaseToken);
    }

    /** Connects; ready until c() ends the connection. */
    public void i(rl listener) {
        main.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new c(0, ""));
        });
    }

    public boolean d() {
        return ready;
    }

    public void c() {
        ready = false;
    }

    /** The owned purchases (pending ones included) of the asked product type. */
    public void h(cg2 params, hf2 listener) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (ready && purchase.type.equals(params.type)) list.add(purchase);
        }
        c result = status();
        main.post(() -> listener.onQueryPurchasesResponse(result, list));
    }

    /** Details of the catalogue's products of the asked ids and types; the others are unfetched. */
    public void g(f params, dd2 listener) {
        List<e> found = new ArrayList<>();
        List<String> unfetched = new ArrayList<>();
        JSONArray catalogue = catalogue();
        try {
            for (f.b product : params.products) {
                e details = null;
                for (int i = 0; i < catalogue.length(); i++) {
                    JSONObject item = catalogue.getJSONObject(i);
                    if (item.getString("id").equals(product.id) && item.getString("type").equals(product.type)) {
                        details = new e(item);
                    }
                }
                if (details != null) found.add(details); else unfetched.add(product.id);
            }
        } catch (JSONException e) {
            throw new IllegalStateException("billing.catalog: " + e.getMessage(), e);
        }
        c result = status();
        main.post(() -> listener.onProductDetailsResponse(result, new g(found, unfetched)));
    }

    /** Opens the checkout for the product; its outcome reaches the purchases listener. */
    public c e(Activity activity, b params) {
        if (!ready) return status();
        e product = params.products.get(0).details;
        int state = checkout(product);
        main.post(() -> {
            if (state < 0) {
                purchasesListener.onPurchasesUpdated(new c(1, "the player left without paying"), null);
                return;
            }
            Purchase purchase = new Purchase(product.d(), product.e(), state, product.d() + "#" + ++orders);
            owned.add(purchase);
            purchasesListener.onPurchasesUpdated(new c(0, ""), Collections.singletonList(purchase));
        });
        return new c(0, "");
    }

    /** The player at the checkout: the state the purchase ends in, or -1 for none paid, as here. */
    int checkout(e product) {
        return -1;
    }

    /** Consumes the owned purchase of the token (8, ITEM_NOT_OWNED, when there is none). */
    public void b(x00 params, ConsumeListener listener) {
        int code = !ready ? -1 : owned.removeIf(purchase -> purchase.d().equals(params.token)) ? 0 : 8;
        main.post(() -> listener.onConsumeResponse(new c(code, ""), params.token));
    }

    /** Acknowledges the owned purchase of the token (8, ITEM_NOT_OWNED, when there is none). */
    public void a(e4 params, f4 listener) {
        int code = ready ? 8 : -1;
        for (Purchase purchase : owned) {
            if (ready && purchase.d().equals(params.token)) {
                purchase.acknowledged = true;
                code = 0;
            }
        }
        c result = new c(code, "");
        main.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    private c status() {
        return ready ? new c(0, "") : new c(-1, "not connected");
    }

    private static JSONArray catalogue() {
        String file = System.getProperty("billing.catalog", "");
        try {
            return file.isEmpty() ? new JSONArray()
                    : new JSONArray(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("billing.catalog " + file + ": " + e.getMessage(), e);
        }
    }
}
