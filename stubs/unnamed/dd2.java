// Stand-in for Google Play Billing's product details listener.
package unnamed;

import com.android.billingclient.api.c;
import com.android.billingclient.api.g;

public interface dd2 {
    void onProductDetailsResponse(c billingResult, g productDetailsResult);
}
