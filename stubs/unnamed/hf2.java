// Stand-in for Google Play Billing's owned purchases listener.
package unnamed;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.c;

import java.util.List;

public interface hf2 {
    void onQueryPurchasesResponse(c billingResult, List<Purchase> purchases);
}
