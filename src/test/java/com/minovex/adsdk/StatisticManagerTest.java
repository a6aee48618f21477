/*
 * Drives MinovexAd through loads, shows, clicks and pauses under Robolectric. It then reads the
 * statistics files back with FileUtils.read, or waits for the adsdk_summary event they upload. The
 * helpers keep a fixed order: pause() posts the save, runs it with idleFor, and then waits on the
 * file thread through waitForFiles, which queues a latch task behind earlier file work. unit() and
 * counts() then pick one ad unit out of a saved file. tearDown also waits for that thread before
 * it resets the SDK and the install time.
 */
package com.minovex.adsdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.minovex.adsdk.AdTestSupport.idle;
import static com.minovex.adsdk.AdTestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Statistics, prices and LTV, saved and uploaded as the SDK does it: on pause, on a click, on the
 * one-minute timer and on the next init.
 */
@RunWith(RobolectricTestRunner.class)
// The x-minutes window (StatisticManager) and the load cost (AdGroup) read System.currentTimeMillis;
// instrumenting these two classes puts it on Robolectric's clock, which idleFor moves.
@Config(instrumentedPackages = {"com.minovex.adsdk.StatisticManager", "com.minovex.adsdk.AdGroup"})
public class StatisticManagerTest {
    // These are the file of counters kept until the next init uploads them, and the file used
    // while a config selects the x-minutes window.
    private static final String NEXT_INIT = StatisticManager.ADSDK_STATISTIC_NEXT_INIT_FILE_NAME;
    private static final String X_MINUTES = StatisticManager.ADSDK_STATISTIC_X_MINUTES_FILE_NAME;

    private final AdTestSupport.Calls calls = new AdTestSupport.Calls();
    private final AdTestSupport.Events events = new AdTestSupport.Events();

    @After
    public void tearDown() throws Exception {
        // Lets queued file writes finish before the static SDK is reset for the next test.
        waitForFiles();
        MinovexAd.reset();
        // Undoes the install time set by the LTV test.
        MinovexAd.setInstallTime(-1);
    }

    @Test
    public void pauseSavesTheCountersAndASecondSaveAddsToThem() throws Exception {
        Activity activity = AdTestSupport.init(AdTestSupport.asset("config.json"), calls, events);
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        MinovexAd.load("banner");
        MinovexAd.load("interstitial");
        idle();
        MinovexAd.show("banner", container);
        idle();
        container.getChildAt(0).performClick(); // a click saves at once
        waitForFiles();
        MinovexAd.show("interstitial");
        idle(); // shown, closed and loaded again

        pause();

        assertTrue(new File(AdTestSupport.app().getFilesDir(), "adsdk/" + NEXT_INIT).exists());
        // For the interstitial, one load plus the reload after its close give 2 requests and 2
        // fills, against 1 show, 1 true show and no click.
        assertEquals("2,2,1,1,0", counts(unit(NEXT_INIT, "admob_interstitial")));
        // The click saved at once survives the pause's save, which adds to the stored counts
        // rather than replacing them.
        assertEquals(1, unit(NEXT_INIT, "admob_banner").getLong("click"));
    }

    @Test
    public void theNextInitUploadsTheSavedCountersAndDeletesTheFile() throws Exception {
        AdTestSupport.init(AdTestSupport.asset("config.json"), calls, events);
        MinovexAd.load("interstitial");
        ShadowSystemClock.advanceBy(1200, TimeUnit.MILLISECONDS); // the first load takes 1.2 s
        idle();
        MinovexAd.show("interstitial");
        idle(); // the load after the close answers at once
        pause();
        MinovexAd.reset();

        AdTestSupport.Events next = new AdTestSupport.Events();
        AdTestSupport.init(AdTestSupport.asset("config.json"), calls, next);

        Bundle summary = next.await("adsdk_summary");
        assertEquals("interstitial", summary.getString("placement"));
        assertEquals("admob_interstitial", summary.getString("ad_id"));
        assertEquals("default", summary.getString("configName"));
        assertEquals("1", summary.getString("config_version"));
        assertEquals("2,2,1,1,0", summary.getString("request") + "," + summary.getString("fill") + ","
                + summary.getString("show") + "," + summary.getString("true_show") + "," + summary.getString("click"));
        // The two loads took 1.2 s and 0 s, so 0.6, 1.2 and 0 are their mean, largest and
        // smallest.
        assertEquals("0.6,1.2,0", summary.getString("cost_seconds"));
        waitForFiles();
        // Once the counters are uploaded, the next-init file is deleted.
        assertFalse(new File(AdTestSupport.app().getFilesDir(), "adsdk/" + NEXT_INIT).exists());
    }

    @Test
    public void aSaveWithoutATimedLoadLeavesTheNextTimedLoadAsTheMinimum() throws Exception {
        AdTestSupport.init(AdTestSupport.asset("config.json"), calls, events);
        pause(); // nothing loaded yet: the stored minimum is 0
        MinovexAd.resume();
        MinovexAd.load("interstitial");
        ShadowSystemClock.advanceBy(1200, TimeUnit.MILLISECONDS);
        idle();
        pause();

        // This holds 1200, the 1.2 s load in milliseconds, not the 0 stored by the first save.
        assertEquals(1200, unit(NEXT_INIT, "admob_interstitial").getLong("min_cost_seconds_statistic"));
    }

    @Test
    public void xMinutesModeCollectsCountsAndUploadsThemOnceTheWindowHasPassed() throws Exception {
        // A summary_report of "2" makes counts go to the x-minutes file; the assertion below shows
        // that no next-init file is written.
        AdTestSupport.init(rewardedConfig("\"summary_report\":\"2\","), calls, events);
        MinovexAd.setShowInterval(0);
        MinovexAd.load("rewarded");
        idle();
        MinovexAd.show("rewarded");
        idle();
        idleFor(60); // the timer's first save starts the window
        waitForFiles();
        MinovexAd.show("rewarded");
        idle();
        idleFor(60); // one minute in, the counts collect
        waitForFiles();
        // One load and a reload after each of two shows give 3 requests and 3 fills, with 2 shows
        // and 2 true shows.
        assertEquals("3,3,2,2,0", counts(unit(X_MINUTES, "r1")));
        assertFalse(new File(AdTestSupport.app().getFilesDir(), "adsdk/" + NEXT_INIT).exists());

        idleFor(60); // two minutes in, the window has passed

        Bundle summary = events.await("adsdk_summary");
        assertEquals("r1", summary.getString("ad_id"));
        assertEquals("3,3,2,2,0", summary.getString("request") + "," + summary.getString("fill") + ","
                + summary.getString("show") + "," + summary.getString("true_show") + "," + summary.getString("click"));
        waitForFiles();
        // After the upload, the x-minutes file stays, holding an empty placements array.
        assertEquals(0, new JSONObject((String) FileUtils.read(X_MINUTES)).getJSONArray("placements").length());
    }

    @Test
    public void setAdConfigPriceSetsUnitPricesAndAnEmptyPriceReadsTheSavedOnes() throws Exception {
        AdTestSupport.init(AdTestSupport.asset("config.json"), calls, events);
        // Prices are in hundredths: ecpm 250 and cpc 30 become 2.5 and 0.3. The banner entry names
        // platform facebook, so it does not match the AdMob banner unit, whose ecpm stays 0.
        MinovexAd.setAdConfigPrice("[{\"id\":\"admob_interstitial\",\"platform\":\"admob\",\"ecpm\":250,\"cpc\":30},"
                + "{\"id\":\"admob_banner\",\"platform\":\"facebook\",\"ecpm\":900,\"cpc\":90}]");
        pause();
        assertEquals(2.5, unit(NEXT_INIT, "admob_interstitial").getDouble("ecpm"), 0);
        assertEquals(0.3, unit(NEXT_INIT, "admob_interstitial").getDouble("cpc"), 0);
        assertEquals(0, unit(NEXT_INIT, "admob_banner").getDouble("ecpm"), 0);
        // Both entries are saved, and their prices are already converted.
        JSONArray saved = new JSONArray((String) FileUtils.read(StatisticManager.ADSDK_STATISTIC_AD_PRICE_FILE_NAME));
        assertEquals(2, saved.length());
        assertEquals(2.5, saved.getJSONObject(0).getDouble("ecpm"), 0);
        MinovexAd.reset();

        AdTestSupport.init(AdTestSupport.asset("config.json"), calls, events);
        // An empty price string reads the saved file instead, on the file thread.
        MinovexAd.setAdConfigPrice("");
        waitForFiles(); // the saved prices are read and set
        pause();

        assertEquals(2.5, unit(NEXT_INIT, "admob_interstitial").getDouble("ecpm"), 0);
        assertEquals(0.3, unit(NEXT_INIT, "admob_interstitial").getDouble("cpc"), 0);
    }

    @Test
    public void pricedShowsAddToTheLtvAndCrossingALimitSendsOneEvent() throws Exception {
        MinovexAd.setInstallTime(System.currentTimeMillis()); // installed today: day bucket 3
        // The limits are 0.05 and 0.5, so the first show's 0.05 reaches the lower one.
        AdTestSupport.init(rewardedConfig("\"ltv_report_limit\":[0.05,0.5],"), calls, events);
        MinovexAd.setAdConfigPrice("[{\"id\":\"r1\",\"platform\":\"admob\",\"ecpm\":5000,\"cpc\":0}]");
        MinovexAd.setShowInterval(0);
        MinovexAd.load("rewarded");
        idle();
        pause(); // the first save starts the stored LTV at 0
        MinovexAd.resume();
        MinovexAd.show("rewarded"); // one show at ecpm 50 is worth 0.05
        idle();
        pause();
        MinovexAd.resume();
        MinovexAd.show("rewarded");
        idle();
        pause();

        // Two shows at 0.05 each give 0.1, which lies between the limits, so only the lower limit
        // has been crossed.
        assertEquals(0.1, new JSONObject((String) FileUtils.read(LTVManager.ADSDK_STATISTIC_LTV_FILE_NAME)).getDouble("ltv"), 1e-9);
        assertEquals("0.05", events.await("grt_al_3_502").getString("ad_ltv"));
        // Events arrive in order, so once this one is in, any second LTV event would be too.
        MinovexAd.isValid("rewarded", false, "");
        events.await("adsdk_is_ready");
        assertEquals(1, events.count("grt_al_3_502"));
    }

    private static String rewardedConfig(String settings) {
        // The settings text goes straight before placements, so it must end with a comma, as the
        // callers' do.
        return "{\"configName\":\"stats\",\"configVersion\":3," + settings
                + "\"placements\":[{\"placementId\":\"rewarded\",\"adType\":\"rewarded\","
                + "\"optionAdUnits\":[{\"adUnitId\":\"r1\",\"adUnitPlatform\":\"admob\"}]}]}";
    }

    /** Pauses as an app does, runs the save it posts and waits for the file work. */
    private static void pause() throws InterruptedException {
        MinovexAd.pause();
        // idleFor(1) runs the save that pause posted to the main looper.
        idleFor(1);
        waitForFiles();
    }

    /** Waits until the file thread has run everything handed to it so far. */
    private static void waitForFiles() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The latch task goes to the same executor as the file work.
        ExecutorUtils.runExecutorService(done::countDown);
        assertTrue("file work still running", done.await(5, TimeUnit.SECONDS));
    }

    /** The stored counts of one unit in a statistics file. */
    private static JSONObject unit(String fileName, String adUnitId) throws Exception {
        JSONArray placements = new JSONObject((String) FileUtils.read(fileName)).getJSONArray("placements");
        for (int i = 0; i < placements.length(); i++) {
            JSONObject placement = placements.getJSONObject(i);
            // Each placement object's first key holds its units as a JSON array in string form.
            JSONArray units = new JSONArray(placement.getString(placement.keys().next()));
            for (int j = 0; j < units.length(); j++) {
                if (adUnitId.equals(units.getJSONObject(j).getString("adUnitId"))) {
                    return units.getJSONObject(j);
                }
            }
        }
        // fail throws, so the null return is never reached.
        fail("no " + adUnitId + " in " + fileName);
        return null;
    }

    /** request,fill,show,true_show,click */
    private static String counts(JSONObject unit) throws Exception {
        // The request count is stored as request_statistic, and the others under their own names.
        return unit.getLong("request_statistic") + "," + unit.getLong("fill") + "," + unit.getLong("show") + ","
                + unit.getLong("true_show") + "," + unit.getLong("click");
    }
}
