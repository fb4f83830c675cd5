// Stand-in for Play Billing's BillingResult: a response code (0 OK, 1 user cancelled) and a message.
package com.android.billingclient.api;

public class e_2 {
    private final int code;
    private final String message;

    e_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int b() {
        return code;
    }

    public String a() {
        return message;
    }
}
