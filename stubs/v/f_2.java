// Stand-in for the consent SDK's UserMessagingPlatform: consent update succeeds, ads may be requested, the form closes without error.
package v;

import android.app.Activity;
import android.content.Context;

public final class f_2 {
    private f_2() {
    }

    public static c_2 a(Context context) {
        return new c_2() {
            @Override
            public void requestConsentInfoUpdate(Activity activity, d params, c_2.b_2 onSuccess, c_2.a_2 onFailure) {
                onSuccess.onConsentInfoUpdateSuccess();
            }

            @Override
            public boolean canRequestAds() {
                return true;
            }
        };
    }

    public static void b(Activity activity, b_2.a_2 listener) {
        listener.a(null);
    }
}
