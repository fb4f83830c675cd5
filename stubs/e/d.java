// Stand-in for Play Billing's ConsumeResponseListener.
package e;

import com.android.billingclient.api.e_2;

public interface d {
    void a(e_2 result, String purchaseToken);
}
