/*
 * Holds one platform ad object along with its AdType so that destroy() can release it properly.
 * Banners are cast to AdView and native ads to UnifiedNativeAd. Every other type only has its
 * reference dropped.
 */
package com.minovex.adsdk.mediation.admob;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.BaseAd;

class Ad<T> extends BaseAd<T> {
    public Ad(AdType adType) {
        super(adType);
    }

    @Override
    public void destroy() {
        if(getAd() != null) {
            switch (getAdType()){
                case BANNER:
                    ((AdView)getAd()).setAdListener(null);
                    ((AdView)getAd()).destroy();
                    break;
                case NATIVE:
                    ((UnifiedNativeAd)getAd()).destroy();
                    break;
                default:
                    break;
            }
        }

        // This runs for every type, and also when no ad was set, so the wrapper never keeps a
        // reference after destroy.
        setAd(null);
    }
}
