// Stand-in for Play Billing's BillingClient: no network; answers unpaid, the user cancels every purchase flow.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class b_2 {
    private final e.h_2 listener;
    private final List<Purchase> owned = new ArrayList<>();
    private boolean ready;

    private b_2(e.h_2 listener) {
        this.listener = listener;
    }

    public static Builder e(Context context) {
        return new Builder();
    }

    public static class Builder {
        private e.h_2 listener;

        public Builder c(e.h_2 purchasesListener) {
            listener = purchasesListener;
            return this;
        }

        public Builder b() {
            return this;
        }

        public b_2 a() {
            return new b_2(listener);
        }
    }

    /**
     * Marks the client ready and reports OK before returning, whereas the library connects
     * asynchronously.
     */
    public void h(e.b_2 stateListener) {
        ready = true;
        stateListener.a(new e_2(0, ""));
    }

    public void b() {
        ready = false;
    }

    public boolean c() {
        return ready;
    }

    /**
     * Answers at once with a fixed price for each product asked for, whereas the library looks the
     * prices up on Play.
     */
    public void f(g_2 params, e.f_2 productsListener) {
        List<f_2> list = new ArrayList<>();
        for (g_2.b_2 product : params.products)
            list.add(new f_2(product.productId, price(product.productId)));
        productsListener.a(new e_2(0, ""), list);
    }

    private static String price(String productId) {
        switch (productId) {
            case "jaltebex.blockpuzzleultimate.goldblock115": return "$1.99";
            case "jaltebex.blockpuzzleultimate.goldblock260": return "$3.99";
            case "jaltebex.blockpuzzleultimate.goldblock510": return "$7.99";
            default: return "$0.99";
        }
    }

    public e_2 d(Activity activity, d params) {
        listener.a(new e_2(1, "User cancelled"), null);
        return new e_2(0, "");
    }

    public void g(e.i_2 params, e.g_2 purchasesListener) {
        purchasesListener.a(new e_2(0, ""), new ArrayList<>(owned));
    }

    public void a(e.c_2 params, e.d consumeListener) {
        owned.removeIf(purchase -> purchase.f().equals(params.token));
        consumeListener.a(new e_2(0, ""), params.token);
    }

    // Test hook: the store reports a paid purchase; it stays owned until consumed.
    public void deliverPurchase(Purchase purchase) {
        owned.add(purchase);
        listener.a(new e_2(0, ""), Collections.singletonList(purchase));
    }
}
