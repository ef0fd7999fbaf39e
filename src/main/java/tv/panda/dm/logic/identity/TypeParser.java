package tv.panda.dm.logic.identity;

import android.text.TextUtils;

public class TypeParser {

    // maps a vip_cate value to its category: empty 0, qishi 1, fashi 2, mushi 3, anything else 4
    public static int parseType(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        } else {
            // Matching is case-sensitive, so "Fashi" gives 4. A null value also gives 0, since
            // TextUtils.isEmpty treats null as empty.
            switch (value) {
                case "fashi":
                    return 2;
                case "mushi":
                    return 3;
                case "qishi":
                    return 1;
                default:
                    return 4;
            }
        }
    }
}
