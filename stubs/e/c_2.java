// Stand-in for Play Billing's ConsumeParams: the purchase token to consume.
package e;

public class c_2 {
    public final String token;

    private c_2(String token) {
        this.token = token;
    }

    public static Builder b() {
        return new Builder();
    }

    public static class Builder {
        private String token;

        public Builder b(String purchaseToken) {
            token = purchaseToken;
            return this;
        }

        public c_2 a() {
            return new c_2(token);
        }
    }
}
