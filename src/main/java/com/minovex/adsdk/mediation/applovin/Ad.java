package com.minovex.adsdk.mediation.applovin;

import com.applovin.adview.AppLovinAdView;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.BaseAd;

class Ad<T> extends BaseAd<T> {
    public Ad(AdType adType) {
        super(adType);
    }

    /**
     * A banner holds its AppLovinAdView, which is released; other types just drop the ad.
     */
    @Override
    public void destroy() {
        if (getAd() != null && getAdType() == AdType.BANNER) {
            ((AppLovinAdView) getAd()).destroy();
        }

        setAd(null);
    }
}
