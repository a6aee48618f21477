/*
 * Runs a repeating one-minute timer on the main thread that calls AdHelper.saveStatistic. register
 * starts or restarts the timer, pause cancels it and blocks further runs, and resume restarts it
 * only after a pause. Saving continues while the set exists, even after every placement has
 * unregistered.
 */
package com.minovex.adsdk;

import android.os.Handler;
import android.os.Looper;

import com.minovex.adsdk.common.util.LogUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * 粒度为placement的定时器
 */

class AdTimerStatistic {
    private static final String TAG = "ADSDK_AdTimerStatistic";
    private static Handler timerHandler = new Handler(Looper.getMainLooper());
    private Set<PlacementAdUnits> placementAdUnitsList;
    private boolean isPause = false;

    /**
     * One minute in milliseconds, the delay between saves.
     */
    static final int SAVE_TIME_DELAY = 1 * 60 * 1000; // 1min

    private Runnable uploadRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isPause) {
                if (placementAdUnitsList != null) {
                    LogUtil.i(TAG, "start  upload");
                    AdHelper.getInstance().saveStatistic();
                    // Re-arms the timer, which makes the save repeat every minute.
                    start();
                }
            }
        }
    };

    private void start() {
        // Removing any pending run first keeps a single timer queued, even when register is called
        // many times.
        timerHandler.removeCallbacks(uploadRunnable);
        timerHandler.postDelayed(uploadRunnable, SAVE_TIME_DELAY);
    }

    public void register(PlacementAdUnits placementAdUnits) {
        LogUtil.i(TAG, "register: " + placementAdUnits.getPlacementId());
        if (placementAdUnitsList == null) {
            placementAdUnitsList = new HashSet<>();
        }

        placementAdUnitsList.add(placementAdUnits);
        start();
    }

    public void unregister(PlacementAdUnits placementAdUnits) {
        if (placementAdUnitsList != null && placementAdUnitsList.contains(placementAdUnits)) {
            placementAdUnitsList.remove(placementAdUnits);
        }
    }

    public void pause() {
        LogUtil.i(TAG, "pause");
        timerHandler.removeCallbacks(uploadRunnable);
        isPause = true;
    }

    public void resume() {
        LogUtil.i(TAG, "resume");
        // Restarts only after a pause, so an extra resume does not reset the countdown.
        if (isPause) {
            isPause = false;
            start();
        }
    }
}
