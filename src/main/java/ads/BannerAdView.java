package ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.internal.client.k2_2;
import com.google.android.gms.internal.ads.pg0;

/**
 * View group that hosts a single ad view and centers it.
 */
public final class BannerAdView extends ViewGroup {
  private k2_2 adView;

  /**
   * Only the first child is measured. With no visible child, the size comes from getAdSize, or
   * zero if that is unavailable.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    View child = getChildAt(0);
    int width = 0;
    int height = 0;

    if (child != null && child.getVisibility() != GONE) {
      measureChild(child, widthMeasureSpec, heightMeasureSpec);
      width = child.getMeasuredWidth();
      height = child.getMeasuredHeight();
    } else {
      // No visible child, so fall back to the configured ad size.
      AdSize adSize;
      // If getAdSize throws NullPointerException, the size stays zero.
      try {
        adSize = getAdSize();
      } catch (NullPointerException e) {
        pg0.e("Unable to retrieve ad size.", e);
        adSize = null;
      }

      if (adSize != null) {
        Context context = getContext();
        width = adSize.e(context);
        height = adSize.b(context);
      }
    }

    // The result never drops below the suggested minimum size.
    width = Math.max(width, getSuggestedMinimumWidth());
    height = Math.max(height, getSuggestedMinimumHeight());

    // resolveSize keeps the size within an EXACTLY or AT_MOST limit from the parent.
    setMeasuredDimension(View.resolveSize(width, widthMeasureSpec),
        View.resolveSize(height, heightMeasureSpec));
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    View child = getChildAt(0);

    if (child == null || child.getVisibility() == GONE) {
      // There is no child view or it has a GONE visibility so we will not lay it out.
      return;
    }

    int width = right - left;
    int height = bottom - top;

    final int childWidth = child.getMeasuredWidth();
    final int childHeight = child.getMeasuredHeight();
    // Centers the child. For example, width 400 and childWidth 320 give childLeft 40. A child
    // wider than the view gets a negative offset and overflows equally on both sides.
    int childLeft = (width - childWidth) / 2;
    int childTop = (height - childHeight) / 2;

    child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
  }

  /**
   * Returns the ad listener.
   */
  @NonNull
  public AdListener getAdListener() {
    return adView.d();
  }

  /**
   * Returns the ad size.
   */
  @Nullable
  public AdSize getAdSize() {
    return adView.e();
  }

  /**
   * Returns the ad unit ID.
   */
  @NonNull
  public String getAdUnitId() {
    return adView.m();
  }

  /**
   * Sets an {@link AdListener} to observe events such as when the ad has loaded or failed to load.
   */
  public void setAdListener(@NonNull AdListener adListener) {
    adView.t(adListener);
  }

  /**
   * Explicitly set the AdSize to use.
   */
  public void setAdSize(@NonNull AdSize adSize) {
    AdSize[] adSizes = {adSize};
    adView.u(adSizes);
  }

  /**
   * Sets the ad unit ID to use.
   */
  public void setAdUnitId(@NonNull String adUnitId) {
    adView.w(adUnitId);
  }

  protected BannerAdView() {
    super(null);
    adView = new k2_2(this);
  }
}
