// Stand-in for Play Billing's PurchasesUpdatedListener.
package e;

import java.util.List;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.e_2;

public interface h_2 {
    void a(e_2 result, List<Purchase> purchases);
}
