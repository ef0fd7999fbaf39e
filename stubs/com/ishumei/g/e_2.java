// Stand-in for the Shumei SDK's string decoder (com.ishumei.g.e_2): hex, then each byte bit-inverted.
package com.ishumei.g;

import java.nio.charset.StandardCharsets;

public class e_2 {
    public static String g(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ~Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
