// Stand-in for the consent SDK's ConsentRequestParameters.
package v;

public class d {
    private d() {
    }

    public static class a_2 {
        public a_2() {
        }

        public a_2 b(boolean underAgeOfConsent) {
            return this;
        }

        public d a() {
            return new d();
        }
    }
}
