/*
 * A headless, retained fragment that starts activities for results and delivers each result once
 * to the callback stored under its request code.
 */
package com.cyrafen.asyncactivityresult;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

public class AsyncActivityEmptyFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mCallbacks across activity recreation, so a result arriving
        // after a rotation still finds its callback.
        setRetainInstance(true);
    }

    public void startForResult(Intent intent, int requestCode, AsyncActivityAdapter.Callback callback) {
        // A second request with the same code replaces the earlier callback, which then never
        // fires.
        mCallbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Removing the entry makes each callback fire at most once; results with unregistered
        // codes are ignored.
        AsyncActivityAdapter.Callback callback = mCallbacks.remove(requestCode);
        if (callback != null)
            callback.onActivityResult(requestCode, resultCode, intent);
    }

    private HashMap<Integer, AsyncActivityAdapter.Callback> mCallbacks = new HashMap<Integer, AsyncActivityAdapter.Callback>();
}
