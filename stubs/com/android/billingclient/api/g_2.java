// Stand-in for Play Billing's QueryProductDetailsParams: the products asked for.
package com.android.billingclient.api;

import java.util.List;

public class g_2 {
    final List<b_2> products;

    private g_2(List<b_2> products) {
        this.products = products;
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private List<b_2> products;

        public Builder b(List<b_2> productList) {
            products = productList;
            return this;
        }

        public g_2 a() {
            return new g_2(products);
        }
    }

    // Stand-in for QueryProductDetailsParams.Product: a product id and type.
    public static class b_2 {
        final String productId;

        private b_2(String productId) {
            this.productId = productId;
        }

        public static Builder a() {
            return new Builder();
        }

        public static class Builder {
            private String productId;

            public Builder b(String id) {
                productId = id;
                return this;
            }

            /**
             * Ignores the product type, which the library's product keeps.
             */
            public Builder c(String productType) {
                return this;
            }

            public b_2 a() {
                return new b_2(productId);
            }
        }
    }
}
