// Stand-in for Google Play Billing's connection state listener.
package unnamed;

import com.android.billingclient.api.c;

public interface rl {
    void onBillingSetupFinished(c billingResult);

    void onBillingServiceDisconnected();
}
