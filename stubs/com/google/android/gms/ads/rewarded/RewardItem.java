// Stand-in for Mobile Ads' RewardItem.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
