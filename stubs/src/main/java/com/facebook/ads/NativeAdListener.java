// Stand-in for the Facebook Audience Network SDK, not the SDK: the native ad's extra callback.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
