// Stand-in for Google Play Billing's purchases updated listener: the outcome of a purchase flow.
package unnamed;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.c;

import java.util.List;

public interface if2 {
    void onPurchasesUpdated(c billingResult, List<Purchase> purchases);
}
