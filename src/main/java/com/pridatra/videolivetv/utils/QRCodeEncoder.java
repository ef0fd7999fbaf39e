/*
 * Renders text as a square QR code bitmap with ZXing by copying the encoder's bit matrix into a
 * pixel array of black and white.
 */
package com.pridatra.videolivetv.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 二维码生成（ZXing）
 */
public class QRCodeEncoder {

    /**
     * 生成边长 size 像素的二维码图片，失败返回 null
     */
    public static Bitmap encode(String content, int size) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
            // The matrix's own width and height are read back, so the pixel array always matches
            // what the writer produced.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row, so the point (x, y) sits at index y * width +
                    // x.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            // RGB_565 carries no alpha, which is enough for two opaque colors.
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.RGB_565);
        } catch (WriterException | IllegalArgumentException e) {
            // An encoding failure or a rejected argument ends in null, so callers must check the
            // result.
            return null;
        }
    }
}
