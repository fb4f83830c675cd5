// Stand-in for Firebase's FirebaseApp: initialization does nothing.
package e0;

import android.content.Context;

public class f_2 {
    private f_2() {
    }

    public static f_2 s(Context context) {
        return new f_2();
    }
}
