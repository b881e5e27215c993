// Stand-in for the Google Mobile Ads SDK's RewardItem (nothing of it is read).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
