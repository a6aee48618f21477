// Stand-in for the AppLovin SDK, not the SDK: hears clicks on an ad.
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
