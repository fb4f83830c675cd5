// Stand-in for Play Billing's BillingFlowParams: its builders take the product to buy and keep nothing, since the stand-in's purchase flow ends unpaid.
package com.android.billingclient.api;

import java.util.List;

public class d {
    private d() {
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        public Builder b(List<b_2> productDetailsParamsList) {
            return this;
        }

        public d a() {
            return new d();
        }
    }

    // Stand-in for BillingFlowParams.ProductDetailsParams.
    public static class b_2 {
        private b_2() {
        }

        public static Builder a() {
            return new Builder();
        }

        public static class Builder {
            public Builder b(f_2 productDetails) {
                return this;
            }

            public b_2 a() {
                return new b_2();
            }
        }
    }
}
