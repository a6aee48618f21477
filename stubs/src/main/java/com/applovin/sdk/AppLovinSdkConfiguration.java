// Stand-in for the AppLovin SDK, not the SDK: what a finished start-up hands its listener.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
