package com.minovex.adsdk;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applovin.adview.AppLovinAdView;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.Platform;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.mediation.admob.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The other networks' formats (PlacementTest covers AdMob's), the waterfall and its limits.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationTest {
    private final AdTestSupport.Calls calls = new AdTestSupport.Calls();
    private final AdTestSupport.Events events = new AdTestSupport.Events();

    @After
    public void tearDown() {
        MinovexAd.reset();
    }

    /** One placement per ad type, named after it, with one unit "<prefix><adType>" of the platform. */
    private static String config(String platform, String prefix, String... adTypes) {
        StringBuilder placements = new StringBuilder();
        for (String adType : adTypes) {
            if (placements.length() > 0) {
                placements.append(',');
            }
            placements.append(String.format("{\"placementId\":\"%s\",\"adType\":\"%s\",\"optionAdUnits\":"
                    + "[{\"adUnitId\":\"%s%s\",\"adUnitPlatform\":\"%s\",\"adUnitPriority\":1}]}",
                    adType, adType, prefix, adType, platform));
        }
        return "{\"configName\":\"m\",\"configVersion\":1,\"placements\":[" + placements + "]}";
    }

    /** Two containers on the activity's window: [0] for the banner, [1] for the native ad. */
    private static ViewGroup[] containers(Activity activity) {
        LinearLayout root = new LinearLayout(activity);
        ViewGroup[] containers = {new FrameLayout(activity), new FrameLayout(activity)};
        root.addView(containers[0]);
        root.addView(containers[1]);
        activity.setContentView(root);
        return containers;
    }

    /** Registers a listener for the placement, loads it and lets the network answer. */
    private static AdTestSupport.Calls load(String placementId) {
        AdTestSupport.Calls placement = new AdTestSupport.Calls();
        MinovexAd.setADListener(placementId, placement);
        MinovexAd.load(placementId);
        AdTestSupport.idle();
        return placement;
    }

    private static void show(String placementId) {
        MinovexAd.show(placementId);
        AdTestSupport.idle();
    }

    /** Shows in the container, then clicks the network's view in it. */
    private static void showAndClick(String placementId, ViewGroup container) {
        MinovexAd.show(placementId, container);
        AdTestSupport.idle();
        container.getChildAt(0).performClick();
    }

    @Test
    public void facebookLoadsAndShowsBannerInterstitialRewardedAndNative() {
        Activity activity = AdTestSupport.init(config("facebook", "f_", "banner", "interstitial", "rewarded", "native"), calls, events);
        ViewGroup[] containers = containers(activity);
        MinovexAd.setLayoutResId("native", "facebook", R.layout.adsdk_native_facebook);

        // What follows the close (the adapter reloads the same ad in place) is not this test's.
        AdTestSupport.Calls interstitial = load("interstitial");
        show("interstitial");
        assertEquals("[onADGroupLoaded:facebook, onADLoaded:facebook, onADShow:facebook, onADClose:facebook]",
                interstitial.calls.subList(0, 4).toString());

        AdTestSupport.Calls rewarded = load("rewarded");
        show("rewarded");
        assertEquals("[onADGroupLoaded:facebook, onADLoaded:facebook, onADShow:facebook, "
                + "onRewardedVideoCompleted:facebook, onADClose:facebook]", rewarded.calls.subList(0, 5).toString());

        AdTestSupport.Calls banner = load("banner");
        showAndClick("banner", containers[0]);
        assertEquals("[onADGroupLoaded:facebook, onADLoaded:facebook, onADShow:facebook, onADClick:facebook]",
                banner.calls.toString());

        AdTestSupport.Calls nativeAd = load("native");
        showAndClick("native", containers[1]);
        assertEquals("[onADGroupLoaded:facebook, onADLoaded:facebook, onADShow:facebook, onADClick:facebook]",
                nativeAd.calls.toString());
        assertEquals("Stand-in advertiser", ((TextView) containers[1].findViewById(R.id.adTitleTv)).getText().toString());
    }

    @Test
    public void applovinLoadsAndShowsBannerInterstitialAndRewarded() {
        Activity activity = AdTestSupport.init(config("applovin", "l_", "banner", "interstitial", "rewarded"), calls, events);
        ViewGroup[] containers = containers(activity);

        AdTestSupport.Calls interstitial = load("interstitial");
        show("interstitial");
        assertEquals("[onADGroupLoaded:applovin, onADLoaded:applovin, onADShow:applovin, onADClose:applovin, "
                + "onADGroupLoaded:applovin, onADLoaded:applovin]", interstitial.calls.toString());

        AdTestSupport.Calls rewarded = load("rewarded");
        show("rewarded");
        assertEquals("[onADGroupLoaded:applovin, onADLoaded:applovin, onADShow:applovin, "
                + "onRewardedVideoCompleted:applovin, onADClose:applovin, "
                + "onADGroupLoaded:applovin, onADLoaded:applovin]", rewarded.calls.toString());

        AdTestSupport.Calls banner = load("banner");
        showAndClick("banner", containers[0]);
        assertEquals("[onADGroupLoaded:applovin, onADLoaded:applovin, onADShow:applovin, onADClick:applovin]",
                banner.calls.toString());

        // The shown view refreshes itself after the next banner has loaded: its failure leaves that one alone.
        load("banner");
        AdTestSupport.offline();
        ((AppLovinAdView) containers[0].getChildAt(0)).loadNextAd();
        AdTestSupport.idle();
        assertTrue(MinovexAd.isValid("banner", false, ""));
    }

    @Test
    public void unityLoadsAndShowsInterstitialAndRewarded() {
        // Unity Ads keeps its state for the whole JVM: a shown placement is never ready again, so
        // these unit ids are used by no other test; and once started it reports to the adapter that
        // started it, so this must be the only test that starts it.
        AdTestSupport.init(config("unity", "mediation_u_", "interstitial", "rewarded"), calls, events);

        AdTestSupport.Calls interstitial = load("interstitial");
        show("interstitial");
        assertEquals("[onADGroupLoaded:unity, onADLoaded:unity, onADShow:unity, onADClose:unity]",
                interstitial.calls.toString());

        AdTestSupport.Calls rewarded = load("rewarded");
        show("rewarded");
        assertEquals("[onADGroupLoaded:unity, onADLoaded:unity, onADShow:unity, onRewardedVideoCompleted:unity, "
                + "onADClose:unity]", rewarded.calls.toString());
    }

    @Test
    public void aFormatTheNetworkDoesNotServeFailsWithAdTypeNotSupport() throws Exception {
        AdTestSupport.init(config("applovin", "n_", "native"), calls, events);

        assertEquals("[onError:applovin:AdgroupAllFail]", load("native").calls.toString());
        Bundle failed = events.await("adsdk_fill_error");
        assertEquals("applovin", failed.getString("platform"));
        assertEquals("15_ad type not support", failed.getString("error_message"));
    }

    @Test
    public void aSerialPlacementMovesOnToTheNextUnitWhenTheFirstFails() throws Exception {
        AdTestSupport.init("{\"configName\":\"m\",\"configVersion\":1,\"placements\":["
                + "{\"placementId\":\"serial\",\"adType\":\"interstitial\",\"parallel\":false,\"optionAdUnits\":["
                + "{\"adUnitId\":\"s_facebook\",\"adUnitPlatform\":\"facebook\",\"adUnitPriority\":1},"
                + "{\"adUnitId\":\"s_admob\",\"adUnitPlatform\":\"admob\",\"adUnitPriority\":2}]}]}", calls, events);
        ConnectivityManager cm = (ConnectivityManager) AdTestSupport.app().getSystemService(Application.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        AdTestSupport.Calls serial = new AdTestSupport.Calls();
        MinovexAd.setADListener("serial", serial);

        // AdMob, first by priority, answers while offline; the network is back for Facebook.
        AdTestSupport.offline();
        MinovexAd.load("serial");
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(cm).setActiveNetworkInfo(network);
        AdTestSupport.idle();

        assertEquals("[onADGroupLoaded:facebook, onADLoaded:facebook]", serial.calls.toString());
        Bundle failed = events.await("adsdk_fill_error");
        assertEquals("admob", failed.getString("platform"));
        assertTrue(failed.getString("error_message").startsWith("10_network error"));
        show("serial");
        assertEquals("onADShow:facebook", serial.calls.get(2));
    }

    @Test
    public void aGroupAnswersTheListenerOfTheLoadAndNamesTheUnitThatHoldsTheAd() {
        Activity activity = AdTestSupport.init(config("admob", "g_", "interstitial"), calls, events);

        // Held back by its fail count, the unit fails this load, not an earlier one.
        AdUnit counted = AdUnit.getAdUnit(AdType.NATIVE, "g", "g_counted", Platform.APPLOVIN, 1, null);
        counted.setFailCount(3);
        AdGroup held = new AdGroup("held", Collections.singletonList(counted));
        AdTestSupport.Calls earlier = new AdTestSupport.Calls();
        for (int i = 0; i < 3; i++) {
            held.load(activity, earlier, null);
        }
        AdTestSupport.Calls last = new AdTestSupport.Calls();
        held.load(activity, last, null);
        assertEquals("[onError:g_counted:AdgroupAllFail]", last.calls.toString());

        // The lower unit fails while the top one holds an ad: the success names the top one.
        AdUnit top = AdUnit.getAdUnit(AdType.INTERSTITIAL, "g", "g_top", Platform.ADMOB, 2, null);
        AdUnit low = AdUnit.getAdUnit(AdType.INTERSTITIAL, "g", "g_low", Platform.ADMOB, 1, null);
        AdGroup group = new AdGroup("group", Arrays.asList(top, low));
        AdTestSupport.Calls loads = new AdTestSupport.Calls();
        group.load(activity, loads, null);
        AdTestSupport.idle();
        group.onError("g_low", AdError.NoFill);
        assertEquals("[onSuccess:g_top, onSuccess:g_top]", loads.calls.toString());
    }

    @Test
    public void failCountsAndTheTimeoutHoldBackAUnit() throws Exception {
        AdTestSupport.init("{\"configName\":\"m\",\"configVersion\":1,\"autoLoadSeconds\":600,\"placements\":["
                + "{\"placementId\":\"counted\",\"adType\":\"native\",\"optionAdUnits\":"
                + "[{\"adUnitId\":\"c_applovin\",\"adUnitPlatform\":\"applovin\",\"adUnitPriority\":1}]},"
                + "{\"placementId\":\"silent\",\"adType\":\"interstitial\",\"parallel\":false,\"optionAdUnits\":["
                + "{\"adUnitId\":\"t_facebook\",\"adUnitPlatform\":\"facebook\",\"adUnitPriority\":2},"
                + "{\"adUnitId\":\"t_admob\",\"adUnitPlatform\":\"admob\",\"adUnitPriority\":1}]}],"
                + "\"platformCfg\":[{\"platform\":\"applovin\",\"failCounts\":3}]}", calls, events);

        // After three counted failures the unit is held back (failWaitPeriod, 300 s by default, is
        // wall-clock time): the fourth load makes no request and fails at once.
        for (int i = 0; i < 3; i++) {
            load("counted");
        }
        assertEquals("[onError:applovin:AdgroupAllFail]", load("counted").calls.toString());
        MinovexAd.isValid("counted", false, "");
        events.await("adsdk_is_ready");
        assertEquals(3, events.count("adsdk_fill_error"));

        // A unit whose answer never comes (destroyed while loading) keeps the group busy for 60 s,
        // then the waterfall moves on.
        MinovexAd.load("silent");
        MinovexAd.destroy("silent");
        AdTestSupport.idle();
        AdTestSupport.Calls silent = load("silent");
        AdTestSupport.idleFor(59);
        assertEquals("[onError:facebook:AdIsLoading]", silent.calls.toString());
        AdTestSupport.idleFor(1);
        assertEquals("[onError:facebook:AdIsLoading, onADGroupLoaded:admob, onADLoaded:admob]", silent.calls.toString());
    }
}
