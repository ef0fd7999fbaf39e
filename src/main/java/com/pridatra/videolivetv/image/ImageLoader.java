package com.pridatra.videolivetv.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.a.a.b.c.b_2;
import com.a.a.b.c_2;
import com.a.a.b.d_2;

public class ImageLoader {
    public static void displayImage(ImageView imageView, String uri, boolean cache, int defaultImgId) {
        c_2.a_2 builder = new c_2.a_2().a(true).b(true).c(true).a(Bitmap.Config.RGB_565);
        if (defaultImgId > 0) {
            builder.a(defaultImgId).b(defaultImgId).c(defaultImgId);
        }

        c_2 options;

        if (cache) {
            options = builder.a(new b_2(1000)).a();
        } else {
            options = builder.a();
        }

        d_2.a().a(uri, imageView, options);
    }
}
