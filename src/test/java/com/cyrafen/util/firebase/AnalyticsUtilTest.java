/*
 * Checks the Firebase AnalyticsUtil. An event sent before init must leave no log line. After init
 * each overload must log its name with its Bundle, except that the plain call logs a null Bundle
 * and a null map logs nothing.
 */
package com.cyrafen.util.firebase;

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
public class AnalyticsUtilTest {

    @Test
    public void eventsAreLoggedWithTheirBundleOnlyAfterInit() {
        // Sent before init, so it must produce no FirebaseAnalytics line.
        AnalyticsUtil.logEvent("before");
        HashMap<String, String> properties = new HashMap<>();
        properties.put("1x", "y");

        AnalyticsUtil.init(RuntimeEnvironment.getApplication());
        AnalyticsUtil.logEvent("plain");
        // A key starting with a digit gets an a_ prefix: 7day becomes a_7day and 1x becomes a_1x,
        // while k stays k.
        AnalyticsUtil.logEvent("text", "7day", "v");
        AnalyticsUtil.logEvent("int", "k", 1);
        AnalyticsUtil.logEvent("float", "k", 1.5f);
        AnalyticsUtil.logEvent("long", "k", 2L);
        AnalyticsUtil.logEvent("map", properties);
        // A null map adds no line at all, so "nullMap" is missing from the expected list.
        AnalyticsUtil.logEvent("nullMap", null);

        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            logged.add(item.msg);
        }
        assertEquals("[logEvent plain null, logEvent text Bundle[{a_7day=v}], logEvent int Bundle[{k=1}],"
                + " logEvent float Bundle[{k=1.5}], logEvent long Bundle[{k=2}], logEvent map Bundle[{a_1x=y}]]",
                logged.toString());
    }
}
