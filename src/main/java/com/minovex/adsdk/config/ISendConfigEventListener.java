/*
 * Takes one analytics event name with its Bundle of parameters per call.
 */
package com.minovex.adsdk.config;

import android.os.Bundle;

public interface ISendConfigEventListener {
    void sendEvent(String eventName, Bundle bundle);
}
