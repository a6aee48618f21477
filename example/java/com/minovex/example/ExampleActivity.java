/*
 * Reads config.json from the app's assets as one string and passes it to the ad SDK's init, with a
 * printing init listener and a printing event callback. onCreate then sets the main activity and,
 * for each of three placement ids, registers a PrintingListener before starting that placement's
 * load. Each listener shows its placement from inside its first onADLoaded. The banner goes into
 * the activity's FrameLayout, and the other two ids use the show call that takes no view.
 */
package com.minovex.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.minovex.adsdk.MinovexAd;
import com.minovex.adsdk.common.IADListener;
import com.minovex.adsdk.common.IInitListener;
import com.minovex.adsdk.common.util.AdError;

import java.io.InputStream;
import java.util.Scanner;

/**
 * An app's use of the SDK: init with the bundled config, then load a banner, an interstitial and
 * a rewarded ad and show each once it is loaded. Every callback and event is printed.
 */
public class ExampleActivity extends Activity {
    /**
     * The activity's whole content view, and the container that the banner placement is shown in.
     */
    private FrameLayout bannerContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bannerContainer = new FrameLayout(this);
        setContentView(bannerContainer);

        // readAsset runs synchronously here, so a missing or unreadable config.json throws out of
        // onCreate before init is ever called.
        MinovexAd.init(getApplication(), readAsset("config.json"), false, false, new IInitListener() {
            @Override
            public void onSuccess() {
                System.out.println("init: success");
            }

            @Override
            public void onError(AdError error) {
                System.out.println("init: " + error + " " + error.getMsg());
            }
        }, (name, bundle) -> System.out.println("event: " + name + " " + bundle), false, "");
        MinovexAd.setMainActivity(this);
        // Each placement gets its listener before its load starts, so the load's callbacks have a
        // listener to reach.
        for (String placementId : new String[]{"banner", "interstitial", "rewarded"}) {
            MinovexAd.setADListener(placementId, new PrintingListener(placementId));
            MinovexAd.load(placementId);
        }
    }

    private String readAsset(String name) {
        try (InputStream in = getAssets().open(name); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \\A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token. An empty file makes next() throw NoSuchElementException, which
            // the catch below wraps.
            return scanner.useDelimiter("\\A").next();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * An inner class so it can reach bannerContainer. There is one instance per placement id, each
     * with its own shown flag.
     */
    private class PrintingListener implements IADListener {
        private final String placementId;
        /**
         * Set on the first load, so any later onADLoaded for this placement only prints.
         */
        private boolean shown;

        PrintingListener(String placementId) {
            this.placementId = placementId;
        }

        private void print(String call, String platform) {
            System.out.println(placementId + ": " + call + " (" + platform + ")");
        }

        @Override
        public void onADLoaded(String platform) {
            print("loaded", platform);
            if (shown) {
                return;
            }
            shown = true;
            // Only the id "banner" uses the overload that takes a container.
            if (placementId.equals("banner")) {
                MinovexAd.show(placementId, bannerContainer);
            } else {
                MinovexAd.show(placementId);
            }
        }

        @Override
        public void onError(String platform, AdError error) {
            print("error " + error + " " + error.getMsg(), platform);
        }

        @Override
        public void onADGroupLoaded(String platform) {
            print("group loaded", platform);
        }

        @Override
        public void onADShow(String platform) {
            print("shown", platform);
        }

        @Override
        public void onADClick(String platform) {
            print("clicked", platform);
        }

        @Override
        public void onADClose(String platform) {
            print("closed", platform);
        }

        @Override
        public void onRewardedVideoCompleted(String platform) {
            print("reward earned", platform);
        }
    }
}
