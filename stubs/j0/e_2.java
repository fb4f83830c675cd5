// Stand-in for Firebase's FirebaseAppCheck: installing a provider does nothing.
package j0;

public class e_2 {
    private static final e_2 INSTANCE = new e_2();

    private e_2() {
    }

    public static e_2 c() {
        return INSTANCE;
    }

    public void e(n0.b_2 factory) {
    }
}
