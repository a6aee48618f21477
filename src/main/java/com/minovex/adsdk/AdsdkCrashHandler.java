/*
 * Process-wide hook for uncaught exceptions. It logs the failing thread and then hands the error
 * to the handler that was installed before it.
 */
package com.minovex.adsdk;

import android.content.Context;

import com.minovex.adsdk.common.util.LogUtil;

public class AdsdkCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = AdsdkCrashHandler.class.getSimpleName();
    private static AdsdkCrashHandler instance;

    private Thread.UncaughtExceptionHandler mDefaultCrashHandler;

    static AdsdkCrashHandler getInstance() {
        if (instance == null) {
            synchronized (AdsdkCrashHandler.class) {
                if (instance == null) {
                    instance = new AdsdkCrashHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Installs itself only when a default handler already exists, so after init there is always a
     * previous handler to forward to.
     */
    public void init(Context context) {
        mDefaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();

        if (mDefaultCrashHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    /**
     * Logs the thread id, thread name and throwable, then defers to the previous handler.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        LogUtil.e(TAG, " thread-id = " + t.getId() + " thread-name = " + t.getName(), e);
        if (mDefaultCrashHandler != null) {
            mDefaultCrashHandler.uncaughtException(t, e);
        }
    }

}
