// Stand-in for the Shumei SDK's global application context holder (com.ishumei.b.d_2).
package com.ishumei.b;

import android.content.Context;

public class d_2 {
    public static Context a;
}
