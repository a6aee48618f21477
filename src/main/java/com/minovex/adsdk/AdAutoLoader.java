/*
 * Reloads every registered placement on a repeating timer driven by a handler on the main looper.
 * register adds a placement and restarts the countdown, and each run reloads all placements and
 * schedules the next run. pause cancels the pending run, and resume runs it at once and so
 * restarts the cycle.
 */
package com.minovex.adsdk;

import android.os.Handler;
import android.os.Looper;

import com.minovex.adsdk.common.util.LogUtil;

import java.util.HashSet;
import java.util.Set;

class AdAutoLoader {
    private static final String TAG = "ADSDK_AdAutoLoader";
    /**
     * Static, so every loader instance posts to the same main-thread queue, while each loader
     * removes only its own runnable.
     */
    private static Handler autoLoadHandler = new Handler(Looper.getMainLooper());
    private Set<PlacementAdUnits> placementAdUnitsList;
    private Runnable autoLoadRunnable = new Runnable() {
        @Override
        public void run() {
            if (isPause || placementAdUnitsList == null) {
                return;
            }

            LogUtil.i(TAG, "start auto load");
            // With no network the load is skipped but the timer is still rescheduled below, so
            // loading resumes on a later tick.
            if (AdHelper.isNetWorkConnected()) {
                for (PlacementAdUnits adUnits : placementAdUnitsList) {
                    adUnits.innerLoad(true);
                }
            }

            start();
        }
    };
    private boolean isPause = false;

    private void start() {
        // Removing first keeps at most one pending run of this runnable, so repeated register
        // calls reset the delay and do not stack timers.
        autoLoadHandler.removeCallbacks(autoLoadRunnable);
        autoLoadHandler.postDelayed(autoLoadRunnable, AdHelper.getInstance().getAdAutoLoadSeconds() * 1000);
    }

    public void register(PlacementAdUnits placementAdUnits) {
        LogUtil.i(TAG, "register: " + placementAdUnits.getPlacementId());

        if (null == placementAdUnitsList) {
            placementAdUnitsList = new HashSet<>();
        }
        placementAdUnitsList.add(placementAdUnits);
        start();
    }

    public void unregister(PlacementAdUnits placementAdUnits) {

        // Removing the last placement does not cancel the timer; later runs iterate an empty set
        // until pause.
        if (placementAdUnitsList != null && placementAdUnitsList.contains(placementAdUnits)) {
            placementAdUnitsList.remove(placementAdUnits);
        }
    }

    public void pause() {
        LogUtil.i(TAG, "pause");
        autoLoadHandler.removeCallbacks(autoLoadRunnable);
        isPause = true;
    }

    public void resume() {
        LogUtil.i(TAG, "resume");
        if (isPause) {
            isPause = false;
            // Only acts after pause, so a resume without a prior pause does not add an extra
            // timer.
            autoLoadHandler.post(autoLoadRunnable);
        }
    }
}
