package org.cocos2dx.cpp;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.e;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The tests' paying player at the billing stand-in's checkout: state 1 PURCHASED, 2 PENDING, -1 unpaid. */
@Implements(BillingClient.class)
public class ShadowBillingClient {
    static int state = -1;

    @Implementation
    protected int checkout(e product) {
        return state;
    }
}
