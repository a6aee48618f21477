package com.minovex.adsdk.common;

import android.os.Bundle;

/**
 * Receives the SDK's analytics events, on the SDK's event thread.
 */
public interface IEventListener {
    void sendEvent(String eventName, Bundle bundle);
}
