// Stand-in for the Facebook Audience Network SDK, not the SDK: the empty ad choices view placed in a native layout.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdOptionsView extends View {
    public AdOptionsView(Context context, NativeAd nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }
}
