// Stand-in for Remote Config's FirebaseRemoteConfigSettings.
package y1;

public class m_2 {
    private m_2() {
    }

    public static class b_2 {
        public b_2() {
        }

        /**
         * Ignores the interval, which the real builder keeps.
         */
        public b_2 d(long minimumFetchIntervalSeconds) {
            return this;
        }

        public m_2 c() {
            return new m_2();
        }
    }
}
