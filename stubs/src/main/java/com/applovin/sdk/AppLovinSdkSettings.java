// Stand-in for the AppLovin SDK, not the SDK: keeps the test-ads and verbose settings, nothing acts on them.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private boolean testAdsEnabled;
    private boolean verboseLogging;

    public void setTestAdsEnabled(boolean enabled) {
        testAdsEnabled = enabled;
    }

    public void setVerboseLogging(boolean enabled) {
        verboseLogging = enabled;
    }
}
