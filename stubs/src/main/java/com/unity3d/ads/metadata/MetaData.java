// Stand-in for the Unity Ads SDK, not the SDK: keeps consent metadata; commit stores it, nothing acts on it.
package com.unity3d.ads.metadata;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MetaData {
    private static final String TAG = "MetaData";
    private static final Map<String, Object> committed = new HashMap<>();

    private final Map<String, Object> entries = new HashMap<>();

    public MetaData(Context context) {
    }

    public void set(String key, Object value) {
        entries.put(key, value);
    }

    public void commit() {
        Log.i(TAG, "commit: " + entries);
        committed.putAll(entries);
    }
}
