// Stand-in for the consent SDK's FormError.
package v;

public class e_2 {
    private e_2() {
    }
}
