// Stand-in for the Google Mobile Ads SDK, not the SDK: marker interface for mediation adapters.
package com.google.android.gms.ads.mediation;

public interface MediationExtrasReceiver {
}
