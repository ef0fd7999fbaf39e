/*
 * Wraps the Universal Image Loader singleton so a caller shows an image from a URI in one call.
 * Each call builds fresh display options: the view is reset before loading, memory and disk
 * caching are on, bitmaps use RGB_565, and a placeholder and a fade-in are optional.
 */
package com.pridatra.videolivetv.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class ImageLoader {
    public static void displayImage(ImageView imageView, String uri, boolean fadeIn, int defaultImgId) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565);
        // A non-positive id skips the placeholder, so 0 means no image while loading, for an empty
        // URI or on failure.
        if (defaultImgId > 0) {
            builder.showImageOnLoading(defaultImgId).showImageForEmptyUri(defaultImgId).showImageOnFail(defaultImgId);
        }

        DisplayImageOptions options;

        if (fadeIn) {
            // The fade-in lasts 1000 ms.
            options = builder.displayer(new FadeInBitmapDisplayer(1000)).build();
        } else {
            options = builder.build();
        }

        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(uri, imageView, options);
    }
}
