// Stand-in for the consent SDK's ConsentInformation.
package v;

import android.app.Activity;

public interface c_2 {
    void requestConsentInfoUpdate(Activity activity, d params, b_2 onSuccess, a_2 onFailure);

    boolean canRequestAds();

    interface b_2 {
        void onConsentInfoUpdateSuccess();
    }

    interface a_2 {
        void onConsentInfoUpdateFailure(e_2 error);
    }
}
