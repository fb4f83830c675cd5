// Stand-in for Play Billing's BillingClientStateListener.
package e;

import com.android.billingclient.api.e_2;

public interface b_2 {
    void a(e_2 result);

    void b();
}
