// Stand-in for Firebase App Check's Play Integrity provider factory.
package n0;

public class b_2 {
    private static final b_2 INSTANCE = new b_2();

    private b_2() {
    }

    public static b_2 b() {
        return INSTANCE;
    }
}
