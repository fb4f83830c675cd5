// Stand-in for the consent SDK's ConsentForm, the holder of its dismissed listener.
package v;

public interface b_2 {
    interface a_2 {
        void a(e_2 formError);
    }
}
