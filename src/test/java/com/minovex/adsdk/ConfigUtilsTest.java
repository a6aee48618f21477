/*
 * Checks the ConfigUtils and NetworkUtil helpers that read the install day, the AppsFlyer media
 * source and the network state. Each test writes the shared preferences another library would
 * keep, or changes connectivity, and then reads the helper's answer.
 */
package com.minovex.adsdk;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The install day, media source and network state the config and price requests carry.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigUtilsTest {
    private final Context context = AdTestSupport.app();

    @Test
    public void aNewUserIsOnDayOneOnTheInstallDay() {
        // -1 stands for no install time recorded yet.
        assertEquals(-1, ConfigUtils.getLiveDay(context));

        ConfigUtils.initInstallTime(context);

        // The install day itself counts as day 1.
        assertEquals(1, ConfigUtils.getLiveDay(context));
    }

    @Test
    public void anOldUserCountsFromFirebasesFirstOpen() {
        ConfigUtils.setConfigVersion(context, "3");
        ConfigUtils.initInstallTime(context);
        // With a config version already stored, the user is taken as existing, and with no
        // first-open time to copy the day stays -1.
        assertEquals(-1, ConfigUtils.getLiveDay(context));

        // Firebase keeps the first open in its own preferences.
        context.getSharedPreferences("com.google.android.gms.measurement.prefs", Context.MODE_PRIVATE).edit()
                .putLong("first_open_time", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(30)).commit();
        ConfigUtils.initInstallTime(context);

        // The expected 2 fits whole elapsed days plus one: 30 hours is one full day, so day 2.
        assertEquals(2, ConfigUtils.getLiveDay(context));
    }

    @Test
    public void theMediaSourceComesFromAppsFlyersStoredAttribution() {
        assertNull(ConfigUtils.getAFMediaSource(context));

        // AppsFlyer keeps the install's attribution as JSON in its own preferences.
        attribution("{\"af_status\":\"Non-organic\",\"media_source\":\"googleadwords_int\"}");
        assertEquals("googleadwords_int", ConfigUtils.getAFMediaSource(context));
        attribution("{\"af_status\":\"Organic\"}");
        // An organic install has no media source, so the result is null.
        assertNull(ConfigUtils.getAFMediaSource(context));
        attribution("{media_source");
        // Malformed JSON gives null rather than an exception.
        assertNull(ConfigUtils.getAFMediaSource(context));
    }

    @Test
    public void theNetworkIsConnectedUntilItGoesOffline() {
        // Robolectric starts with an active network.
        assertTrue(NetworkUtil.isNetWorkConnected(context));

        AdTestSupport.offline();

        assertFalse(NetworkUtil.isNetWorkConnected(context));
    }

    private void attribution(String json) {
        // commit writes at once, so the next read already sees this value.
        context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE).edit().putString("attributionId", json).commit();
    }
}
