/*
 * Loads and shows each placement of the asset config through MinovexAd, as an app does, with admob
 * answering every load. The banner is shown in a container, refreshed and closed. The interstitial
 * keeps its show interval, and the rewarded ad sends its reward events. The native ad binds an app
 * layout, and a splash placement is served by no adapter. Each test starts from an initialised SDK
 * whose content view is one FrameLayout, and resets the SDK afterwards.
 */
package com.minovex.adsdk;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.minovex.adsdk.common.BannerSize;
import com.minovex.adsdk.common.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.minovex.adsdk.AdTestSupport.idle;
import static com.minovex.adsdk.AdTestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Each placement of the asset config, loaded and shown through MinovexAd as an app does.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacementTest {
    private final AdTestSupport.Calls calls = new AdTestSupport.Calls();
    private final AdTestSupport.Events events = new AdTestSupport.Events();
    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUp() throws Exception {
        activity = AdTestSupport.init(AdTestSupport.asset("config.json"), calls, events);
        container = new FrameLayout(activity);
        activity.setContentView(container);
        // Drops the "init" entry so each test sees only its placement's callbacks.
        calls.calls.clear();
    }

    @After
    public void tearDown() {
        MinovexAd.reset();
    }

    private void load(String placementId) {
        MinovexAd.setADListener(placementId, calls);
        MinovexAd.load(placementId);
        idle();
        // The helper asserts the admob load and then clears the list, so later assertions see only
        // what the show causes.
        assertEquals("[onADGroupLoaded:admob, onADLoaded:admob]", calls.calls.toString());
        calls.calls.clear();
    }

    @Test
    public void bannerShowsInItsContainerRefreshesAndCloses() {
        // The size is set before the load so that the loaded banner has it.
        MinovexAd.setBannerSize("banner", BannerSize.HEIGHT_LARGE);
        load("banner");

        MinovexAd.show("banner", container);
        idle();
        AdView banner = (AdView) container.getChildAt(0);
        // HEIGHT_LARGE gives a 250 dp minimum height: 250 px at density 1.0, 500 px at density
        // 2.0.
        assertEquals((int) (250 * activity.getResources().getDisplayMetrics().density), banner.getMinimumHeight());
        banner.performClick();
        assertEquals("[onADShow:admob, onADClick:admob]", calls.calls.toString());

        // The first tick finds the shown banner used up and loads the next; the second shows it.
        // The show interval counts wall-clock time, which the looper's clock does not move.
        MinovexAd.setShowInterval(0);
        idleFor(AdHelper.getInstance().getBannerRefreshSeconds());
        assertTrue(calls.calls.contains("onADLoaded:admob"));
        idleFor(AdHelper.getInstance().getBannerRefreshSeconds());
        AdView refreshed = (AdView) container.getChildAt(0);
        assertNotSame(banner, refreshed);

        MinovexAd.close("banner");
        // close hides the container and leaves the banner in it.
        assertEquals(View.INVISIBLE, container.getVisibility());
        idleFor(3 * AdHelper.getInstance().getBannerRefreshSeconds());
        // While closed, refresh ticks do not swap the banner: after three refresh periods the same
        // view is still shown.
        assertSame(refreshed, container.getChildAt(0));

        calls.calls.clear();
        MinovexAd.destroyShowedBanner("banner");
        refreshed.performClick();
        MinovexAd.destroy("banner");
        MinovexAd.load("banner");
        idle();
        // After destroyShowedBanner the old view's click reaches no listener, and a load after
        // destroy reports nothing to this listener either.
        assertEquals("[]", calls.calls.toString());
    }

    @Test
    public void interstitialShowsClosesReloadsAndKeepsItsShowInterval() throws Exception {
        load("interstitial");
        assertTrue(MinovexAd.isValid("interstitial", false, ""));
        assertEquals("ready", events.await("adsdk_is_ready").getString("ready_status"));

        MinovexAd.show("interstitial");
        idle();
        // The interstitial closes within the same idle, and the close starts a reload, so the
        // listener hears group-loaded and loaded again.
        assertEquals("[onADShow:admob, onADClose:admob, onADGroupLoaded:admob, onADLoaded:admob]", calls.calls.toString());

        // The interval is wall-clock time, and a repeat in the same millisecond is not held back.
        calls.calls.clear();
        // 5 ms of real time passes, still inside the interval, so this show is held back and
        // nothing is heard.
        Thread.sleep(5);
        MinovexAd.show("interstitial");
        idle();
        assertEquals("[]", calls.calls.toString());

        // With the interval at 0, the ad reloaded after the close can be shown at once.
        MinovexAd.setShowInterval(0);
        MinovexAd.show("interstitial");
        idle();
        assertEquals("onADShow:admob", calls.calls.get(0));
    }

    @Test
    public void rewardedReportsTheRewardWithItsEvents() throws Exception {
        load("rewarded");

        MinovexAd.show("rewarded");
        idle();
        assertEquals("[onADShow:admob, onRewardedVideoCompleted:admob, onADClose:admob]",
                calls.calls.subList(0, 3).toString());
        assertEquals("admob_rewarded", events.await("adsdk_rc_received").getString("ad_id"));
        // adsdk_rc_received names the ad unit id, and adsdk_rc_called names the placement.
        assertEquals("rewarded", events.await("adsdk_rc_called").getString("placement"));
    }

    @Test
    public void nativeBindsTheAppLayout() {
        // The layout is registered before the load, for the admob platform of this placement.
        MinovexAd.setLayoutResId("native", "admob", com.minovex.adsdk.mediation.admob.R.layout.adsdk_native_admob);
        load("native");

        MinovexAd.show("native", container);
        idle();
        assertEquals("[onADShow:admob]", calls.calls.toString());
        assertEquals("Stand-in headline", ((TextView) container.findViewById(R.id.adTitleTv)).getText().toString());
        assertEquals("Stand-in body", ((TextView) container.findViewById(R.id.adDescTv)).getText().toString());
        // The title, body and button of the app layout show the loaded ad's headline, body and
        // call-to-action text.
        assertEquals("Install", ((Button) container.findViewById(R.id.adBtn)).getText().toString());

        // Five shown ads are kept: the sixth show destroys the first, and the fifth still clicks.
        MinovexAd.setShowInterval(0);
        // shown[0] is the container from setUp, already showing; the loop loads and shows into
        // five more, six shows in all.
        FrameLayout[] shown = {container, null, null, null, null, null};
        for (int i = 1; i < shown.length; i++) {
            calls.calls.clear();
            load("native");
            shown[i] = new FrameLayout(activity);
            // Each new container is added to the activity's window so that it can show an ad.
            activity.addContentView(shown[i], new FrameLayout.LayoutParams(100, 100));
            MinovexAd.show("native", shown[i]);
            idle();
        }
        calls.calls.clear();
        shown[0].getChildAt(0).performClick();
        // The first shown ad was destroyed by the sixth show, so its view's click reaches no
        // listener.
        assertEquals("[]", calls.calls.toString());
        shown[4].getChildAt(0).performClick();
        assertEquals("[onADClick:admob]", calls.calls.toString());
    }

    @Test
    public void splashIsServedByNoAdapter() throws Exception {
        // setUp already initialised from the asset config; reset clears that so this config takes
        // its place.
        MinovexAd.reset();
        String splash = "{\"configName\":\"s\",\"configVersion\":1,\"placements\":[{\"placementId\":\"splash\","
                + "\"adType\":\"splash\",\"optionAdUnits\":[{\"adUnitId\":\"admob_splash\",\"adUnitPlatform\":\"admob\"}]}]}";
        AdTestSupport.init(splash, calls, events);
        assertTrue(MinovexAd.haveSplash("splash"));
        // haveSplash is true only for a placement whose ad type is splash.
        assertFalse(MinovexAd.haveSplash("banner"));

        MinovexAd.setADListener("splash", calls);
        MinovexAd.load("splash");
        MinovexAd.show("splash", container);
        idle();
        assertTrue(events.await("adsdk_fill_error").getString("error_message").endsWith("ad type not support"));
        // No adapter serves splash: the load fails with an adsdk_fill_error event ending in "ad
        // type not support", and nothing is added to the container.
        assertEquals(0, container.getChildCount());
    }
}
