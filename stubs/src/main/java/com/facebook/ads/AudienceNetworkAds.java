// Stand-in for the Facebook Audience Network SDK, not the SDK: start-up, which always succeeds and tells its listener on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class AudienceNetworkAds {
    /** Application contexts that finished start-up, so each (test) application starts uninitialized. */
    private static final Set<Context> initialized = Collections.newSetFromMap(new WeakHashMap<>());

    private AudienceNetworkAds() {
    }

    public static boolean isInitialized(Context context) {
        return initialized.contains(context.getApplicationContext());
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder(context.getApplicationContext());
    }

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public static final class InitResult {
        private InitResult() {
        }

        /**
         * Always true here, and the message is always "initialized"; the real SDK can report a
         * failed start-up with its reason.
         */
        public boolean isSuccess() {
            return true;
        }

        public String getMessage() {
            return "initialized";
        }
    }

    public static final class InitSettingsBuilder {
        private final Context appContext;
        private InitListener listener;

        private InitSettingsBuilder(Context appContext) {
            this.appContext = appContext;
        }

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        public void initialize() {
            new Handler(Looper.getMainLooper()).post(() -> {
                initialized.add(appContext);
                if (listener != null) {
                    listener.onInitialized(new InitResult());
                }
            });
        }
    }
}
