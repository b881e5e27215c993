// Stand-in for Google Play Billing's acknowledge listener.
package unnamed;

import com.android.billingclient.api.c;

public interface f4 {
    void onAcknowledgePurchaseResponse(c billingResult);
}
