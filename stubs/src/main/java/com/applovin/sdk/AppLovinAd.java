// Stand-in for the AppLovin SDK, not the SDK: a loaded ad, handed from a load to a show.
package com.applovin.sdk;

public interface AppLovinAd {
}
