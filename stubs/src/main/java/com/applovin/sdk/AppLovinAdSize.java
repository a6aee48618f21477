// Stand-in for the AppLovin SDK, not the SDK: the banner sizes the adapter picks from.
package com.applovin.sdk;

public enum AppLovinAdSize {
    BANNER, LEADER, MREC
}
