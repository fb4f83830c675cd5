// Stand-in for Play Billing's QueryPurchasesParams.
package e;

public class i_2 {
    private i_2() {
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Ignores the type, which real params require.
         */
        public Builder b(String productType) {
            return this;
        }

        public i_2 a() {
            return new i_2();
        }
    }
}
