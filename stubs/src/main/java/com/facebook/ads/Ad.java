// Stand-in for the Facebook Audience Network SDK, not the SDK: what every ad answers about its own state.
package com.facebook.ads;

public interface Ad {
    void destroy();

    boolean isAdInvalidated();
}
