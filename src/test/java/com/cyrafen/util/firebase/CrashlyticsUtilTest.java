/*
 * Checks that each Crashlytics helper call (custom keys of every value type, a log line, a
 * recorded exception and a user id) writes one entry under the "FirebaseCrashlytics" log tag, in
 * call order, where Robolectric's ShadowLog can read it back. It also checks that the native-crash
 * method throws.
 */
package com.cyrafen.util.firebase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class CrashlyticsUtilTest {

    @Test
    public void keysAreStoredAsTextAndLogExceptionAndUserIdReachCrashlytics() {
        CrashlyticsUtil crashlytics = new CrashlyticsUtil();
        IOException exception = new IOException("disk");

        crashlytics.setCustomKey("b", true);
        crashlytics.setCustomKey("d", 1.5d);
        crashlytics.setCustomKey("f", 1.5f);
        crashlytics.setCustomKey("i", 1);
        crashlytics.setCustomKey("l", 2L);
        CrashlyticsUtil.setCustomKey("s", "text");
        CrashlyticsUtil.log("line");
        CrashlyticsUtil.recordException(exception);
        CrashlyticsUtil.setUserId("user");

        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseCrashlytics")) {
            logged.add(item.msg);
        }
        // Each value is written in its Java text form, so the double and the float 1.5 both read
        // 1.5 and the long 2L reads 2.
        assertEquals("[setCustomKey b=true, setCustomKey d=1.5, setCustomKey f=1.5, setCustomKey i=1,"
                + " setCustomKey l=2, setCustomKey s=text, log line, recordException, setUserId user]",
                logged.toString());
        // Index 7, counted from zero, follows the six keys and the log line: the recordException
        // entry carries the very exception object passed in.
        assertSame(exception, ShadowLog.getLogsForTag("FirebaseCrashlytics").get(7).throwable);
        assertThrows(RuntimeException.class, CrashlyticsUtil::testNativeCrash);
    }
}
