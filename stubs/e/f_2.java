// Stand-in for Play Billing's ProductDetailsResponseListener.
package e;

import java.util.List;

import com.android.billingclient.api.e_2;

public interface f_2 {
    void a(e_2 result, List<com.android.billingclient.api.f_2> list);
}
