// Stand-in for the Shumei SDK's system property collector (com.ishumei.d.k): this device's values of the properties it reads.
package com.ishumei.d;

import java.util.HashMap;

public class k {
    private static final k instance = new k();
    private static final String[] KEYS = {"gsm.sim.state", "gsm.network.type", "sys.usb.state", "net.dns1", "net.eth0.gw", "net.gprs.local-ip"};

    public static k a() {
        return instance;
    }

    /** system properties that have a value */
    public HashMap<String, String> b() {
        HashMap<String, String> props = new HashMap<>();
        try {
            java.lang.reflect.Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            for (String key : KEYS) {
                String value = (String) get.invoke(null, key);
                if (value != null && !value.isEmpty()) {
                    props.put(key, value);
                }
            }
        } catch (Exception e) {
        }
        return props;
    }
}
