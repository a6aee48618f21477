/*
 * Exercises MinovexAd's lifecycle. Init from the asset config reports success to the listener and
 * in an adsdk_init event. Pause holds auto-loading until resume, and reset lets a second init use
 * a new config name. The crash handler installed at init logs uncaught exceptions and passes them
 * on. A config with no placements fails init.
 */
package com.minovex.adsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MinovexAdTest {
    private final AdTestSupport.Calls calls = new AdTestSupport.Calls();
    private final AdTestSupport.Events events = new AdTestSupport.Events();

    @After
    public void tearDown() {
        MinovexAd.reset();
    }

    @Test
    public void initFromTheAssetConfigBuildsPlacementsAndReportsSuccess() throws Exception {
        AdTestSupport.init(AdTestSupport.asset("config.json"), calls, events);

        // Calls serves as the init listener; its no-argument onSuccess records "init".
        assertEquals("[init]", calls.calls.toString());
        Bundle init = events.await("adsdk_init");
        assertEquals("default", init.getString("configName"));
        assertEquals("1", init.getString("config_version"));
        assertEquals("no", init.getString("config_online"));
        assertTrue(MinovexAd.isRelease()); // not a debug build
        assertEquals("default", MinovexAd.getConfigName());
        assertEquals("1", MinovexAd.getConfigVersion());
        MinovexAd.isValid("interstitial", false, "");
        // No load was made, so the interstitial reports not_ready; the isValid call itself sends
        // the adsdk_is_ready event.
        assertEquals("not_ready", events.await("adsdk_is_ready").getString("ready_status"));
    }

    @Test
    public void pauseHoldsAutoLoadingUntilResumeAndResetLetsANewConfigIn() throws Exception {
        AdTestSupport.init(AdTestSupport.asset("config.json"), calls, events);
        MinovexAd.setADListener("interstitial", calls);
        ConnectivityManager cm = (ConnectivityManager) AdTestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The offline load fails, leaving the placement to auto-load later; the network is
        // restored before that retry so it can succeed.
        AdTestSupport.offline();
        MinovexAd.load("interstitial");
        AdTestSupport.idle();
        shadowOf(cm).setActiveNetworkInfo(network);
        calls.calls.clear();

        MinovexAd.pause();
        // Three auto-load periods pass on the looper clock, and the paused SDK makes no load in
        // that time.
        AdTestSupport.idleFor(3 * AdHelper.getInstance().getAdAutoLoadSeconds());
        assertEquals("[]", calls.calls.toString());
        MinovexAd.resume();
        // A single idle is enough, because resume starts the held load without waiting out another
        // period.
        AdTestSupport.idle();
        assertEquals("[onADGroupLoaded:admob, onADLoaded:admob]", calls.calls.toString());

        MinovexAd.reset();
        // After reset, init accepts a config whose name differs from the first.
        AdTestSupport.init(AdTestSupport.asset("config.json").replace("\"default\"", "\"second\""), calls, events);
        assertEquals("second", MinovexAd.getConfigName());
    }

    @Test
    public void theCrashHandlerLogsAnUncaughtExceptionAndPassesItOn() throws Exception {
        List<Throwable> passedOn = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // This handler must be in place before init, because it is the one the SDK's handler
        // forwards to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        try {
            AdTestSupport.init(AdTestSupport.asset("config.json"), calls, events);
            RuntimeException crash = new RuntimeException("boom");
            // The handler is called directly instead of crashing a thread, so the test keeps
            // running.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            assertEquals(Collections.singletonList(crash), passedOn);
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AdsdkCrashHandler");
            assertSame(crash, logs.get(logs.size() - 1).throwable);
        } finally {
            // The default handler is shared by the whole JVM, so it is put back for later tests.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void aConfigWithoutPlacementsFailsInit() {
        AdTestSupport.init("{\"configName\":\"x\",\"configVersion\":1,\"placements\":[]}", calls, events);

        // With no placements, init calls onError(AdError) with AdsdkInitFail, which Calls records
        // as initError.
        assertEquals("[initError:AdsdkInitFail]", calls.calls.toString());
    }
}
