/*
 * Drives a banner through AdBridge, the listener-based entry point, after MinovexAd has been
 * initialised from the asset config. Loading fires group-loaded and then loaded. Showing adds a
 * frame to the activity's content view, anchored bottom-centre with the given bottom margin. A
 * click on the AdView is reported, and hideBanner makes the frame invisible. A second activity
 * then gets a frame of its own.
 */
package com.minovex.adsdk;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.minovex.adsdk.bridge.AdBridge;
import com.minovex.adsdk.bridge.IBridgeListener;
import com.minovex.adsdk.common.util.AdError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdBridgeTest {

    @After
    public void tearDown() {
        // MinovexAd holds static state across tests, and reset lets the next test init again from
        // the start.
        MinovexAd.reset();
    }

    @Test
    public void theBridgeForwardsCallsAndShowsTheBannerAtTheBottom() throws Exception {
        // No Calls object is passed, so this test hears the placement only through the bridge
        // listener registered below.
        Activity activity = AdTestSupport.init(AdTestSupport.asset("config.json"), null, new AdTestSupport.Events());
        List<String> heard = new ArrayList<>();
        AdBridge.setADListener("banner", new IBridgeListener() {
            public void onError(String placementId, AdError error) {
                heard.add("onError");
            }

            public void onADLoaded(String placementId) {
                heard.add("onADLoaded");
            }

            public void onADGroupLoaded(String placementId) {
                heard.add("onADGroupLoaded");
            }

            public void onADShow(String placementId) {
                heard.add("onADShow");
            }

            public void onADClick(String placementId) {
                heard.add("onADClick");
            }

            public void onADClose(String placementId) {
                heard.add("onADClose");
            }

            public void onRewardedVideoCompleted(String placementId) {
                heard.add("onRewardedVideoCompleted");
            }
        });
        MinovexAd.load("banner");
        AdTestSupport.idle();

        // Only the last argument, 30, is checked below, as the frame's bottom margin.
        AdBridge.showBanner("banner", activity, 0, 30);
        AdTestSupport.idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner frame is the content view's last child, added on top of whatever the activity
        // already shows.
        FrameLayout bannerGroup = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bannerGroup.getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, lp.gravity);
        assertEquals(30, lp.bottomMargin);
        assertTrue(bannerGroup.getChildAt(0) instanceof AdView);
        bannerGroup.getChildAt(0).performClick();
        // Group-loaded comes before loaded, and show and click follow in the order they happened.
        assertEquals("[onADGroupLoaded, onADLoaded, onADShow, onADClick]", heard.toString());

        // Hiding keeps the frame in the view tree and only sets it INVISIBLE.
        AdBridge.hideBanner("banner");
        assertEquals(View.INVISIBLE, bannerGroup.getVisibility());

        // A new activity, after a rotation say, gets a container of its own.
        Activity rotated = Robolectric.buildActivity(Activity.class).setup().get();
        MinovexAd.setMainActivity(rotated);
        // The show interval counts wall-clock time, so without setting it to 0 this second show
        // would be held back.
        MinovexAd.setShowInterval(0);
        MinovexAd.load("banner");
        AdTestSupport.idle();
        AdBridge.showBanner("banner", rotated, 0, 30);
        ViewGroup rotatedContent = rotated.findViewById(android.R.id.content);
        // Exactly one child: the new activity's content holds only the banner frame, whose first
        // child is the AdView.
        assertEquals(1, rotatedContent.getChildCount());
        assertTrue(((ViewGroup) rotatedContent.getChildAt(0)).getChildAt(0) instanceof AdView);
    }
}
