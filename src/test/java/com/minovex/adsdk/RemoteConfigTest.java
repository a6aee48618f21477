/*
 * Runs AdConfig under Robolectric against a ConfigServer that serves files from a temporary
 * folder. It checks which configs reach the config change listener and in what order, and what
 * gets cached, stored, sent as events and carried by the request. setUp writes the served config
 * and prices before it starts the server, and tearDown stops the server and clears the static SDK
 * state. Each test builds through builder(), registers the recording listener in request(), then
 * pumps the main looper with waitUntil until the callbacks it expects have arrived.
 */
package com.minovex.adsdk;

import android.os.Bundle;

import com.minovex.adsdk.config.AdConfig;
import com.minovex.adsdk.config.ISendConfigEventListener;
import com.minovex.adsdk.network.AdApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import configserver.ConfigServer;

import static com.minovex.adsdk.AdTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    /**
     * Version 2 and name "remote", with one interstitial placement holding one AdMob unit. It is
     * served by the server and also written as a prior cache, so a test can tell a remote or
     * cached config from the asset's, which is named "default".
     */
    private static final String REMOTE_CONFIG = "{\"configName\":\"remote\",\"configVersion\":2,\"placements\":[{"
            + "\"placementId\":\"interstitial\",\"adType\":\"interstitial\",\"optionAdUnits\":[{"
            + "\"adUnitId\":\"admob_interstitial\",\"adUnitPlatform\":\"admob\",\"adUnitPriority\":1}]}]}";

    /** The events AdConfig sends, recorded like the SDK's. */
    static class ConfigEvents extends AdTestSupport.Events implements ISendConfigEventListener {
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ConfigEvents events = new ConfigEvents();
    /** Configs the listener got, as "local:configName" or "remote:configName". */
    private final List<String> configs = new ArrayList<>();
    private ConfigServer server;
    private File appFolder;

    @Before
    public void setUp() throws Exception {
        // The folder carries the package name that the builder's AdApi sends as "app". A request
        // for another package, as in the third test, is expected to fail with bundle_not_found.
        appFolder = folder.newFolder("com.minovex.adsdk");
        write("config.json", REMOTE_CONFIG);
        // Prices are given in hundredths: ecpm 400 and cpc 10 are expected on the unit as 4.0 and
        // 0.1.
        write("price.json", "[{\"id\":\"admob_interstitial\",\"platform\":\"admob\",\"ecpm\":400,\"cpc\":10}]");
        server = ConfigServer.start(0, folder.getRoot());
    }

    @After
    public void tearDown() {
        server.stop();
        // MinovexAd and AdHelper.initListener are static, so they are cleared here to keep one
        // test's SDK from reaching the next.
        MinovexAd.reset();
        AdHelper.initListener = null;
    }

    @Test
    public void updateFirstDeliversTheLocalThenTheNewerRemoteConfigAndCachesIt() throws Exception {
        request(builder());

        waitUntil(() -> configs.size() == 2);
        // The asset config, named "default", arrives first as local; the server's config then
        // arrives as remote.
        assertEquals("[local:default, remote:remote]", configs.toString());
        File cache = new File(app().getFilesDir(), "minovex_ad_config.json");
        assertEquals("remote", new JSONObject(new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8)).getString("configName"));
        assertEquals("2", ConfigUtils.getConfigVersion(app()));
        assertEquals("remote", ConfigUtils.getConfigName(app()));
        assertEquals("unknown", events.await("user_info").getString("user_channel"));
        assertTrue(updateStatus(1).containsKey("success"));
        // The interceptor's headers and query parameters reached the server.
        assertEquals("com.minovex.adsdk", server.getLastHeaders().getFirst("app"));
        assertEquals("1", server.getLastHeaders().getFirst("apiVersion"));
        List<String> query = Arrays.asList(server.getLastQuery().split("&"));
        // config_version=0 because nothing was stored before this request. containsAll ignores the
        // order and any other parameters.
        assertTrue(query.toString(), query.containsAll(Arrays.asList(
                "config_version=0", "app=com.minovex.adsdk", "platform=Android", "media_source=unknown")));
    }

    @Test
    public void remoteFirstWithoutUpdateLoadsTheCacheAndOfflineMakesNoRequest() throws Exception {
        // What an earlier run left: the server's config cached, with its version and name.
        write(new File(app().getFilesDir(), "minovex_ad_config.json"), REMOTE_CONFIG);
        ConfigUtils.setConfigVersion(app(), "2");
        ConfigUtils.setConfigName(app(), "remote");

        // With version 2 already stored, the request is expected to end as no_update, and the
        // cache alone is delivered, once, as local.
        request(builder().setLoadStrategy(AdConfig.Builder.FLAG_REMOTE_PRIORITY));
        assertTrue(updateStatus(1).containsKey("no_update"));
        waitUntil(() -> configs.size() == 1);
        assertEquals("[local:remote]", configs.toString());

        // Read whole, though a character spans the 1024-byte mark.
        String name = new String(new char[600]).replace('\0', '\u00e9');
        write(new File(app().getFilesDir(), "minovex_ad_config.json"), REMOTE_CONFIG.replace("\"remote\"", "\"" + name + "\""));
        // Offline, user_info stays at the one the first request sent, while the listener still
        // receives the rewritten cache as local.
        AdTestSupport.offline();
        request(builder().setLoadStrategy(AdConfig.Builder.FLAG_REMOTE_PRIORITY));
        waitUntil(() -> configs.size() == 2);
        assertEquals("local:" + name, configs.get(1));
        assertEquals(1, events.count("user_info"));
    }

    @Test
    public void failedRequestsSendTheFailEventAndRemoteFirstFallsBackToTheAsset() throws Exception {
        // The stand-in puts the file's text after "data":, so this later status is the one read.
        write("config.json", "null, \"status\": {\"code\": 3, \"message\": \"config off\"}");
        request(builder().setLoadStrategy(AdConfig.Builder.FLAG_REMOTE_PRIORITY));
        assertEquals("config off", updateStatus(1).getString("fail"));
        waitUntil(() -> configs.size() == 1);

        // Same server, but with an unknown package name and no debug URL, so the request reaches
        // the server and is refused.
        AdConfig.Builder noApp = new AdConfig.Builder(app())
                .setAdApi(new AdApi.Builder(app()).setBaseUrl(server.getBaseUrl()).setVersionName("1.0").setPackageName("no.such.app").build())
                .setSendConfigEventListener(events)
                .setLoadStrategy(AdConfig.Builder.FLAG_REMOTE_PRIORITY);
        request(noApp);
        assertEquals("bundle_not_found", updateStatus(2).getString("fail"));
        waitUntil(() -> configs.size() == 2);

        // A stopped server makes the request itself fail; it still yields a fail status, the third
        // one.
        server.stop();
        request(builder().setLoadStrategy(AdConfig.Builder.FLAG_REMOTE_PRIORITY));
        assertTrue(updateStatus(3).containsKey("fail"));
        waitUntil(() -> configs.size() == 3);
        // Under remote priority, each of the three failures falls back to the asset, as this test
        // wrote no cache.
        assertEquals("[local:default, local:default, local:default]", configs.toString());
    }

    @Test
    public void forceLocalReadsOnlyTheAssetAndMakesNoRequest() throws Exception {
        write(new File(app().getFilesDir(), "minovex_ad_config.json"), REMOTE_CONFIG);

        request(builder().forceLocalAdConfig());

        waitUntil(() -> configs.size() == 1);
        request(builder().forceLocalAdConfig().setLoadStrategy(AdConfig.Builder.FLAG_REMOTE_PRIORITY));
        waitUntil(() -> configs.size() == 2);
        assertEquals("[local:default, local:default]", configs.toString());
        // No user_info event and no query on the server show that neither build made a request,
        // despite the cache written above.
        assertEquals(0, events.count("user_info"));
        assertNull(server.getLastQuery());
    }

    @Test
    public void initAfterRequestSetsTheServerPricesOnTheUnitsAndAFailedPriceCallAnEmptyOne() throws Exception {
        AdConfig adConfig = builder().build();
        AdTestSupport.Calls calls = new AdTestSupport.Calls();
        adConfig.addConfigChangeListener((isLocal, config) ->
                MinovexAd.init(app(), config, false, false, calls, new AdTestSupport.Events(), false, ""));
        adConfig.request();

        waitUntil(() -> calls.calls.size() == 1);
        // Prices arrive after init, so the unit's ecpm is polled; the 400 in price.json becomes
        // 4.0.
        waitUntil(() -> interstitialUnit().ecpm == 4.0);
        assertEquals(0.1, interstitialUnit().cpc, 1e-9);
        assertEquals("[init]", calls.calls.toString());

        // Without a price the SDK falls back to the prices it saved from the last answer.
        assertTrue(new File(appFolder, "price.json").delete());
        // A second init, now with no price.json to serve, must still give the unit ecpm 4.0 from
        // the saved answer.
        MinovexAd.reset();
        AdTestSupport.init(AdTestSupport.asset("config.json"), calls, new AdTestSupport.Events());
        waitUntil(() -> interstitialUnit().ecpm == 4.0);
    }

    /** As an app sets it up. Robolectric's app has no versionName, which the interceptor sends. */
    private AdConfig.Builder builder() {
        return new AdConfig.Builder(app())
                .setAdApi(new AdApi.Builder(app()).setBaseUrl(server.getBaseUrl()).setBaseDebugUrl(server.getBaseUrl())
                        .setVersionName("1.0").build())
                .setSendConfigEventListener(events);
    }

    private void request(AdConfig.Builder builder) {
        AdConfig adConfig = builder.build();
        adConfig.addConfigChangeListener((isLocal, config) -> {
            try {
                configs.add((isLocal ? "local:" : "remote:") + new JSONObject(config).getString("configName"));
            } catch (Exception e) {
                // A config that is not JSON or has no configName is recorded as the exception's
                // text, so the string assertions show it instead of the listener throwing.
                configs.add(e.toString());
            }
        });
        adConfig.request();
    }

    /** The n-th config_update_status event, once the main looper has run AdConfig's answer. */
    private Bundle updateStatus(int n) throws InterruptedException {
        waitUntil(() -> events.count("config_update_status") >= n);
        return events.await("config_update_status", n);
    }

    /** The interstitial placement's AdMob unit in the SDK now running. */
    @SuppressWarnings("unchecked")
    private static AdUnit interstitialUnit() {
        try {
            // placementAdUnitsMap is private, so it is read by reflection from the AdHelper
            // singleton. A missing interstitial placement ends in a NullPointerException, not the
            // AssertionError below.
            Field field = AdHelper.class.getDeclaredField("placementAdUnitsMap");
            field.setAccessible(true);
            return ((Map<String, PlacementAdUnits>) field.get(AdHelper.getInstance())).get("interstitial").adUnits.get(0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most 5 s of background work. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Wall-clock deadline: each pass idles the main looper, checks the condition, and sleeps
        // 10 ms so background threads can finish. fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            AdTestSupport.idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 5 s");
            }
            Thread.sleep(10);
        }
    }

    private void write(String name, String text) throws Exception {
        write(new File(appFolder, name), text);
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
