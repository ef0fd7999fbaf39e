/*
 * Contract for a startup step that sets itself up from a Context.
 */
package com.pridatra.videolivetv.init;

import android.content.Context;

public interface AppInitializer {
    void initialize(Context context);
}
