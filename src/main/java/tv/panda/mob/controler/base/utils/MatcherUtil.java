/*
 * Finds each dotted IPv4 address in a string with one regular expression, in order of appearance.
 */
package tv.panda.mob.controler.base.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MatcherUtil {

    private static final Pattern IP = Pattern.compile(
            "\\b((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)\\b");

    /**
     * 取出字符串中的 IPv4 地址，没有时返回 null
     */
    public static List<String> getIPs(String str) {
        if (str == null) {
            return null;
        }
        List<String> ips = new ArrayList<>();
        Matcher m = IP.matcher(str);
        while (m.find()) {
            ips.add(m.group());
        }
        // Null input and no match both return null, never an empty list.
        return ips.isEmpty() ? null : ips;
    }
}
