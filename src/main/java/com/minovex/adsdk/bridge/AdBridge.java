/*
 * Bridge for outside callers: it forwards placement callbacks to an IBridgeListener and shows
 * banners in one static FrameLayout added over the activity's content. The container sits at the
 * bottom or top, centred, with margins kept clear of the display cutout. hideBanner() closes the
 * placement and hides the container, and showBanner() reuses the container for the same activity.
 */
package com.minovex.adsdk.bridge;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.minovex.adsdk.MinovexAd;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.common.util.AdError;

public class AdBridge {
    private static ViewGroup bannerViewGroup;
    public static void setADListener(String placementId, IBridgeListener listener) {
        // Each callback checks the listener for null, so a null listener registers a handler that
        // does nothing.
        MinovexAd.setADListener(placementId, new IADListener() {
            @Override
            public void onError(String placementId, AdError error) {
                if (listener != null) {
                    listener.onError(placementId, error);
                }
            }

            @Override
            public void onADLoaded(String placementId) {
                if (listener != null) {
                    listener.onADLoaded(placementId);
                }
            }

            @Override
            public void onADGroupLoaded(String placementId) {
                if (listener != null) {
                    listener.onADGroupLoaded(placementId);
                }
            }

            @Override
            public void onADShow(String placementId) {
                if (listener != null) {
                    listener.onADShow(placementId);
                }
            }

            @Override
            public void onADClick(String placementId) {
                if (listener != null) {
                    listener.onADClick(placementId);
                }
            }

            @Override
            public void onADClose(String placementId) {
                if (listener != null) {
                    listener.onADClose(placementId);
                }
            }

            @Override
            public void onRewardedVideoCompleted(String placementId) {
                if (listener != null) {
                    listener.onRewardedVideoCompleted(placementId);
                }
            }
        });
    }

    /**
     * The container is created once per activity. Position and margin apply only on the first call
     * for that activity, and later calls reuse that layout.
     */
    public static void showBanner(String placementId, Activity activity, int position, int margin) {
        // The container is rebuilt when none exists or when the activity is a different one,
        // compared by identity with the container's context.
        if (bannerViewGroup == null || bannerViewGroup.getContext() != activity) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            Insets safeInsets = getSafeInsets(activity);
            lp.leftMargin = safeInsets.left;
            lp.rightMargin = safeInsets.right;
            // Position 0 means bottom, and any other value means top.
            if (position == 0) {
                lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                // The margin is at least the cutout inset. With a bottom inset of 80, a margin of
                // 20 becomes 80, while a margin of 100 stays 100.
                margin = margin <= safeInsets.bottom ? safeInsets.bottom : margin;
                lp.bottomMargin = margin;
            } else {
                lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                margin = margin <= safeInsets.top ? safeInsets.top : margin;
                lp.topMargin = margin;
            }
            bannerViewGroup = new FrameLayout(activity);
            activity.addContentView(bannerViewGroup, lp);
        }
        // Needed because hideBanner() leaves the container INVISIBLE rather than removing it.
        bannerViewGroup.setVisibility(View.VISIBLE);
        MinovexAd.show(placementId, bannerViewGroup);
    }

    /**
     * All fields default to 0, which means no inset on that side.
     */
    private static class Insets {
        int top = 0;
        int bottom = 0;
        int left = 0;
        int right = 0;
    }

    @TargetApi(Build.VERSION_CODES.P)
    private static Insets getSafeInsets(Activity activity) {
        Insets insets = new Insets();
        // Display cutouts exist from API 28 onward, so older devices get zero insets.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return insets;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return insets;
        }
        // Can be null, for example before the decor view is attached. In that case no margin is
        // added.
        WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
        if (windowInsets == null) {
            return insets;
        }
        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
        if (displayCutout == null) {
            return insets;
        }
        insets.top = displayCutout.getSafeInsetTop();
        insets.left = displayCutout.getSafeInsetLeft();
        insets.bottom = displayCutout.getSafeInsetBottom();
        insets.right = displayCutout.getSafeInsetRight();
        return insets;
    }

    public static void hideBanner(String placementId) {
        // The container is hidden rather than removed, so a later showBanner() for the same
        // activity reuses it with its first layout.
        MinovexAd.close(placementId);
        if (bannerViewGroup != null) {
            bannerViewGroup.setVisibility(View.INVISIBLE);
        }
    }
}
