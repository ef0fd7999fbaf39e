// Stand-in for the Shumei (数美) anti-fraud SDK class SmAntiFraud, under the obfuscated name the app calls (com.ishumei.f.a_2).
package com.ishumei.f;

import android.content.Context;
import android.util.Base64;

import com.ishumei.b.d_2;

import java.nio.charset.StandardCharsets;

public class a_2 {
    private static String config = "";

    /** SmOption: organization id and option flag */
    public static class c_2 {
        private String organization;
        private boolean flag;

        public void a(String organization) {
            this.organization = organization;
        }

        public void a(boolean flag) {
            this.flag = flag;
        }
    }

    /** create: keeps the application context for the collectors */
    public static void a(Context context, c_2 option) {
        d_2.a = context.getApplicationContext();
    }

    /** keeps the saved cloud config */
    public static void b(String cloudConfig) {
        config = cloudConfig == null ? "" : cloudConfig;
    }

    /** encodes a fingerprint request: Base64 of the input */
    public static String a(String data) {
        return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
