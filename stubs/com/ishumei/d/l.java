// Stand-in for the Shumei SDK's cell collector (com.ishumei.d.l): the network operator from this device's TelephonyManager.
package com.ishumei.d;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ishumei.b.d_2;

public class l {
    private static final l instance = new l();

    public static l a() {
        return instance;
    }

    /** cell */
    public String i() {
        try {
            TelephonyManager manager = (TelephonyManager) d_2.a.getSystemService(Context.TELEPHONY_SERVICE);
            return manager.getNetworkOperator() == null ? "" : manager.getNetworkOperator();
        } catch (Exception e) {
            return "";
        }
    }
}
