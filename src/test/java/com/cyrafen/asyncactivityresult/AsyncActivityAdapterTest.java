/*
 * Checks on Robolectric that two adapters on one activity each start their intent for result. Each
 * result must reach the callback once with its own request code, a repeated result must be
 * dropped, and both adapters must share one fragment.
 */
package com.cyrafen.asyncactivityresult;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AsyncActivityAdapterTest {

    @Test
    public void aResultReachesItsCallbackOnceAndAdaptersShareOneFragment() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new ArrayList<>();
        AsyncActivityAdapter.Callback callback = (requestCode, resultCode, intent) ->
                results.add(requestCode + ":" + resultCode + ":" + intent.getStringExtra("x"));

        ShadowActivity shadow = shadowOf(activity);
        new AsyncActivityAdapter(activity).startForResult(new Intent("first"), 7, callback);
        Intent first = shadow.getNextStartedActivityForResult().intent;
        new AsyncActivityAdapter(activity).startForResult(new Intent("second"), 8, callback);
        Intent second = shadow.getNextStartedActivityForResult().intent;
        // RESULT_OK is -1 and RESULT_CANCELED is 0, which is why the expected list reads 7:-1:a
        // and 8:0:b.
        shadow.receiveResult(first, Activity.RESULT_OK, new Intent().putExtra("x", "a"));
        // A second result for the first request must not reach the callback, so "again" is absent
        // from the expected list.
        shadow.receiveResult(first, Activity.RESULT_OK, new Intent().putExtra("x", "again"));
        shadow.receiveResult(second, Activity.RESULT_CANCELED, new Intent().putExtra("x", "b"));

        // A single fragment after two adapters shows that the second reused the one the first
        // added.
        assertEquals(1, activity.getFragmentManager().getFragments().size());
        assertEquals("[7:-1:a, 8:0:b]", results.toString());
    }
}
