package com.pridatra.videolivetv.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Keeps the host activity from onAttach in a field for subclasses; nothing here clears it after
 * detach.
 */
public class BaseFragment extends Fragment {
    protected Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }
}
