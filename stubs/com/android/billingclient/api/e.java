// Stand-in for Google Play Billing's product details, read from one catalogue entry:
// {"id", "type": "inapp"|"subs", "description", "offers": [{"option", "price", "micros",
// "offer", "discount"}]}. An inapp product's offers are its one-time offers, the first the default;
// a subs product's offers are its subscription offers, one pricing phase each.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class e {
    private final String id;
    private final String type;
    private final String description;
    private final List<b> offers = new ArrayList<>();

    e(JSONObject item) throws JSONException {
        id = item.getString("id");
        type = item.getString("type");
        description = item.optString("description");
        JSONArray list = item.optJSONArray("offers");
        for (int i = 0; list != null && i < list.length(); i++) {
            offers.add(new b(id, list.getJSONObject(i)));
        }
    }

    public String a() {
        return description;
    }

    public b b() {
        return "inapp".equals(type) && !offers.isEmpty() ? offers.get(0) : null;
    }

    public List<b> c() {
        return "inapp".equals(type) ? offers : null;
    }

    public String d() {
        return id;
    }

    public String e() {
        return type;
    }

    public List<Plan> f() {
        if (!"subs".equals(type)) return null;
        List<Plan> plans = new ArrayList<>();
        for (b offer : offers) plans.add(new Plan(offer));
        return plans;
    }

    /** A one-time offer: formatted price, offer id (none for the purchase option itself), token. */
    public static class b {
        private final String price;
        private final long micros;
        private final String option;
        private final String offerId;
        private final String token;
        private final String discount;

        b(String productId, JSONObject offer) throws JSONException {
            price = offer.getString("price");
            micros = offer.getLong("micros");
            option = offer.optString("option", null);
            offerId = offer.optString("offer", null);
            discount = offer.optString("discount", null);
            // Here the token is built from the product id, option and offer id, whereas Play
            // supplies offer tokens as opaque strings.
            token = productId + "/" + option + (offerId == null ? "" : "/" + offerId);
        }

        public String a() {
            return price;
        }

        public String b() {
            return offerId;
        }

        public String c() {
            return token;
        }

        public long d() {
            return micros;
        }

        public String e() {
            return option;
        }

        public String f() {
            return discount;
        }
    }

    /** A subscription offer, priced in one phase. */
    public static class Plan {
        private final Phases phases;

        Plan(b offer) {
            phases = new Phases(offer);
        }

        public Phases a() {
            return phases;
        }
    }

    public static class Phases {
        private final List<Phase> list;

        Phases(b offer) {
            // Each offer gets exactly one pricing phase here, whereas Play can list several phases
            // for one subscription offer.
            list = Collections.singletonList(new Phase(offer.a(), offer.d()));
        }

        public List<Phase> a() {
            return list;
        }
    }

    public static class Phase {
        /**
         * A phase keeps only its formatted price and micros here, with no billing period or
         * currency as in Play Billing.
         */
        private final String price;
        private final long micros;

        Phase(String price, long micros) {
            this.price = price;
            this.micros = micros;
        }

        public String a() {
            return price;
        }

        public long b() {
            return micros;
        }
    }
}
