package com.minovex.adsdk;

import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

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

        assertEquals("[init]", calls.calls.toString());
        Bundle init = events.await("adsdk_init");
        assertEquals("default", init.getString("configName"));
        assertEquals("1", init.getString("config_version"));
        assertEquals("default", MinovexAd.getConfigName());
        assertEquals("1", MinovexAd.getConfigVersion());
        MinovexAd.isValid("interstitial", false, "");
        assertEquals("not_ready", events.await("adsdk_is_ready").getString("ready_status"));
    }

    @Test
    public void aConfigWithoutPlacementsFailsInit() {
        AdTestSupport.init("{\"configName\":\"x\",\"configVersion\":1,\"placements\":[]}", calls, events);

        assertEquals("[initError:AdsdkInitFail]", calls.calls.toString());
    }
}
