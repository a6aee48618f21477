// Stand-in for the Facebook Audience Network SDK, not the SDK: the native ad's icon view; registerViewForInteraction puts the placeholder icon in it.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AdIconView extends ImageView {
    public AdIconView(Context context) {
        super(context);
    }

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
