/*
 * Joins map entries into a query string, encoding keys and values with Uri.encode. Order follows
 * HashMap iteration, and a null or empty map gives an empty string.
 */
package tv.panda.rbi.encoding;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * 参数编码为 k=v&k=v
 */
public class DataEncoder {
    public static String encode(HashMap<String, String> args) {
        StringBuilder sb = new StringBuilder();
        if (args != null) {
            for (Map.Entry<String, String> entry : args.entrySet()) {
                // The separator goes before each pair except the first, so two entries give
                // "a=1&b=2".
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(Uri.encode(entry.getKey())).append("=").append(Uri.encode(entry.getValue()));
            }
        }
        return sb.toString();
    }
}
