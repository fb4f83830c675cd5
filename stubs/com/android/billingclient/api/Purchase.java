// Stand-in for Play Billing's Purchase: a plain record of one purchase.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String orderId;
    private final String productId;
    private final String token;
    private final int state;
    private final long time;
    private final String signature;

    /**
     * Takes each field directly, whereas the library builds a Purchase from the purchase JSON and
     * its signature.
     */
    public Purchase(String orderId, String productId, String token, int state, long time, String signature) {
        this.orderId = orderId;
        this.productId = productId;
        this.token = token;
        this.state = state;
        this.time = time;
        this.signature = signature;
    }

    public String a() {
        return orderId;
    }

    public List<String> c() {
        return Collections.singletonList(productId);
    }

    public int d() {
        return state;
    }

    public long e() {
        return time;
    }

    public String f() {
        return token;
    }

    public String g() {
        return signature;
    }
}
