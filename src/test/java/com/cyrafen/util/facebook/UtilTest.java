/*
 * Checks that the Facebook Util.logEvent passes a non-empty map as a parameters Bundle and an
 * empty map as null parameters, with and without a value, by reading the AppEventsLogger lines in
 * call order.
 */
package com.cyrafen.util.facebook;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void aMapGoesAsParametersAndAnEmptyOneFallsBackToThePlainEvent() {
        Application app = RuntimeEnvironment.getApplication();
        HashMap<String, String> map = new HashMap<>();
        map.put("k", "v");

        Util.logEvent(app, "a", map);
        // An empty map logs parameters=null, not an empty Bundle.
        Util.logEvent(app, "b", new HashMap<>());
        Util.logEvent(app, "c", 1.5, map);
        Util.logEvent(app, "d", 2.5, new HashMap<>());

        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEventsLogger")) {
            logged.add(item.msg);
        }
        // The overload without a value argument logs value=null.
        assertEquals("[logEvent a value=null parameters=Bundle[{k=v}], logEvent b value=null parameters=null,"
                + " logEvent c value=1.5 parameters=Bundle[{k=v}], logEvent d value=2.5 parameters=null]",
                logged.toString());
    }
}
