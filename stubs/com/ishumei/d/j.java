// Stand-in for the Shumei SDK's boot collector (com.ishumei.d.j): the boot time of this device.
package com.ishumei.d;

import android.os.SystemClock;

public class j {
    private static final j instance = new j();

    public static j a() {
        return instance;
    }

    /** boot time (ms) */
    public long c() {
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }
}
