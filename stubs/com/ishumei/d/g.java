// Stand-in for the Shumei SDK's location collector (com.ishumei.d.g): the last known location of this device, "latitude,longitude", or empty.
package com.ishumei.d;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.ishumei.b.d_2;

public class g {
    private static final g instance = new g();

    public static g a() {
        return instance;
    }

    /** gps */
    public String b() {
        try {
            LocationManager manager = (LocationManager) d_2.a.getSystemService(Context.LOCATION_SERVICE);
            Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            return location == null ? "" : location.getLatitude() + "," + location.getLongitude();
        } catch (Exception e) {
            return "";
        }
    }
}
