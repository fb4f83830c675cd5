// Stand-in for Play Billing's ProductDetails: a product id and its price text.
package com.android.billingclient.api;

public class f_2 {
    private final String productId;
    /**
     * Every product gets a one-time offer here, whereas the library gives subscriptions none.
     */
    private final OneTimePurchaseOfferDetails offer;

    f_2(String productId, String price) {
        this.productId = productId;
        this.offer = new OneTimePurchaseOfferDetails(price);
    }

    public String b() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    public static class OneTimePurchaseOfferDetails {
        private final String price;

        OneTimePurchaseOfferDetails(String price) {
            this.price = price;
        }

        public String getFormattedPrice() {
            return price;
        }
    }
}
