/*
 * Lets a caller start an activity and get its result in a callback instead of overriding
 * onActivityResult. A headless fragment attached to the given activity receives the result. The
 * constructor finds or adds that fragment once per activity, and both startForResult overloads
 * hand the request to it.
 */
package com.cyrafen.asyncactivityresult;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;

public class AsyncActivityAdapter {
    public interface Callback {
        void onActivityResult(int requestCode, int resultCode, Intent intent);
    }

    private static final String TAG = "AsyncActivityAdapter";

    public AsyncActivityAdapter(Activity activity) {
        mEmptyFragment = getFragment(activity);
    }

    /**
     * The fragment must already be attached when this runs, since its host activity is where the
     * shared fragment is looked up or added.
     */
    public AsyncActivityAdapter(Fragment fragment) {
        this(fragment.getActivity());
    }

    private AsyncActivityEmptyFragment mEmptyFragment;

    /**
     * Reuses the fragment tagged TAG if the activity has one; otherwise adds it and runs the
     * pending transaction at once, so it is attached before startForResult asks it to launch
     * anything.
     */
    private AsyncActivityEmptyFragment getFragment(Activity activity) {
        AsyncActivityEmptyFragment fragment = findFragment(activity);
        if (fragment == null) {
            fragment = new AsyncActivityEmptyFragment();
            FragmentManager fragmentManager = activity.getFragmentManager();
            fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        return fragment;
    }

    private AsyncActivityEmptyFragment findFragment(Activity activity) {
        return (AsyncActivityEmptyFragment) activity.getFragmentManager().findFragmentByTag(TAG);
    }

    public void startForResult(Intent intent, int requestCode, Callback callback) {
        mEmptyFragment.startForResult(intent, requestCode, callback);
    }

    public void startForResult(Class<?> cls, int requestCode, Callback callback) {
        // Builds an explicit intent with the fragment's host activity as the context.
        startForResult(new Intent(mEmptyFragment.getActivity(), cls), requestCode, callback);
    }
}
