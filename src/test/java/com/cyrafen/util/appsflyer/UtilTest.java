/*
 * Runs the AppsFlyer Util on Robolectric. init must deliver two conversion payloads as JSON text:
 * an organic first launch, then a repeat launch. getUID must return the same non-empty id twice,
 * and logEvent must log its name and value map under the AppsFlyerLib tag. Validating this
 * purchase must end in the failure callback alone.
 */
package com.cyrafen.util.appsflyer;

import android.app.Application;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    /**
     * Each callback appends its data or a marker, so the test can read which calls came and in
     * what order.
     */
    private final List<String> heard = new ArrayList<>();
    private final AppsflyerCallbackListener listener = new AppsflyerCallbackListener() {
        @Override
        public void onInstallConversionDataLoaded(String conversionData) {
            heard.add(conversionData);
        }

        @Override
        public void onInstallConversionFailure(String errorMessage) {
            heard.add("conversionFailure");
        }

        @Override
        public void onAppOpenAttribution(String attributionData) {
            heard.add("appOpen");
        }

        @Override
        public void onAttributionFailure(String errorMessage) {
            heard.add("attributionFailure");
        }

        @Override
        public void onValidateInApp() {
            heard.add("validated");
        }

        @Override
        public void onValidateInAppFailure(String error) {
            heard.add("validateFailure");
        }
    };

    @Test
    public void initReportsConversionAsJsonAndAPurchaseFailsValidation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        Util.init(app, "dev-key", listener, false, true, false);
        // Runs the work queued on the main looper, where the conversion callbacks arrive, before
        // asserting on them.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, heard.size());
        // Both payloads parse as JSON objects, and the first marks an organic first launch.
        assertEquals("Organic", new JSONObject(heard.get(0)).getString("af_status"));
        assertEquals("true", new JSONObject(heard.get(0)).getString("is_first_launch"));
        assertEquals("false", new JSONObject(heard.get(1)).getString("is_first_launch"));

        String uid = Util.getUID(app);
        assertFalse(uid.isEmpty());
        // A second call gives the same id, so the id stays stable within the app.
        assertEquals(uid, Util.getUID(app));

        HashMap<String, Object> values = new HashMap<>();
        values.put("level", 3);
        Util.logEvent(app, "level_up", values);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppsFlyerLib");
        // The map is printed through HashMap.toString, so the single entry reads {level=3}.
        assertEquals("trackEvent level_up {level=3}", logs.get(logs.size() - 1).msg);

        // Cleared so that only the validation's answer is checked.
        heard.clear();
        Util.validateAndTrackIAP(app, "key", "signature", "2020-01-01", "0.99", "sku", new HashMap<>());
        shadowOf(Looper.getMainLooper()).idle();
        // Only onValidateInAppFailure fires; onValidateInApp must not.
        assertEquals("[validateFailure]", heard.toString());
    }
}
