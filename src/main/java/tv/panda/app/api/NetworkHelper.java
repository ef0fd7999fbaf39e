/*
 * Declares building an OkHttpClient for a Context, plus four URL requests that each return a
 * boolean and take a caller-supplied StringBuffer or ByteArrayOutputStream; two of them also take
 * a sign string.
 */
package tv.panda.app.api;

import android.content.Context;

import java.io.ByteArrayOutputStream;

import okhttp3.OkHttpClient;

public interface NetworkHelper {
    OkHttpClient createHttpClient(Context context);

    boolean postSigned(final String url, final String sign, final StringBuffer output);

    boolean getSigned(final String url, final String sign, final StringBuffer output);

    boolean getText(final String url, final StringBuffer output);

    boolean downloadToStream(final String url, final ByteArrayOutputStream out);
}
