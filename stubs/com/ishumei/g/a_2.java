// Stand-in for the Shumei SDK's payload encryption (com.ishumei.g.a_2): returns Base64 of its input.
package com.ishumei.g;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class a_2 {
    public static String a(String data, String key) {
        return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
