/*
 * Adds only a debug log entry on creation to BaseFragment's behavior, and onStop defers to the
 * base class.
 */
package com.pridatra.videolivetv.fragments;

import android.os.Bundle;
import android.util.Log;

public class VideoDetailsFragment extends BaseFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("VideoDetailsFragment", "onCreate DetailsFragment");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
