package com.minovex.adsdk;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.common.IEventListener;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.util.AdError;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the SDK's tests: records what the SDK tells an app, and starts it as an app does.
 */
class AdTestSupport {

    /** Every event the SDK sends, in order. Events arrive on the SDK's event thread. */
    static class Events implements IEventListener {
        final List<String> names = new ArrayList<>();
        final List<Bundle> bundles = new ArrayList<>();

        @Override
        public synchronized void sendEvent(String eventName, Bundle bundle) {
            names.add(eventName);
            bundles.add(bundle);
            notifyAll();
        }

        /** Waits for the n-th (from 1) event of that name and returns its bundle. */
        synchronized Bundle await(String name, int n) throws InterruptedException {
            long end = System.currentTimeMillis() + 5000;
            while (true) {
                int seen = 0;
                for (int i = 0; i < names.size(); i++) {
                    if (names.get(i).equals(name) && ++seen == n) {
                        return bundles.get(i);
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    fail("no event " + name + " #" + n + " in " + names);
                }
                wait(left);
            }
        }

        synchronized Bundle await(String name) throws InterruptedException {
            return await(name, 1);
        }

        synchronized int count(String name) {
            int seen = 0;
            for (String n : names) {
                if (n.equals(name)) {
                    seen++;
                }
            }
            return seen;
        }
    }

    /** What a placement's (or a group's) listener hears, as "call:platform" (or "call:adUnitId") strings. */
    static class Calls implements IADListener, IInitListener, Adapter.IAdLoadListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onSuccess() {
            calls.add("init");
        }

        @Override
        public void onSuccess(String adUnitId) {
            calls.add("onSuccess:" + adUnitId);
        }

        @Override
        public void onError(AdError error) {
            calls.add("initError:" + error.name());
        }

        @Override
        public void onError(String platform, AdError error) {
            calls.add("onError:" + platform + ":" + error.name());
        }

        @Override
        public void onADLoaded(String platform) {
            calls.add("onADLoaded:" + platform);
        }

        @Override
        public void onADGroupLoaded(String platform) {
            calls.add("onADGroupLoaded:" + platform);
        }

        @Override
        public void onADShow(String platform) {
            calls.add("onADShow:" + platform);
        }

        @Override
        public void onADClick(String platform) {
            calls.add("onADClick:" + platform);
        }

        @Override
        public void onADClose(String platform) {
            calls.add("onADClose:" + platform);
        }

        @Override
        public void onRewardedVideoCompleted(String platform) {
            calls.add("onRewardedVideoCompleted:" + platform);
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static String asset(String name) throws Exception {
        try (InputStream in = app().getAssets().open(name); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }

    /** Inits the SDK as an app does and makes a visible activity its main activity. */
    static Activity init(String config, Calls calls, Events events) {
        MinovexAd.init(app(), config, false, false, calls, events, false, "");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MinovexAd.setMainActivity(activity);
        return activity;
    }

    /** Runs what the SDK and the stand-ins posted to the main looper until now. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on, running what falls due. */
    static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }
}
