/*
 * Declares a formatted log call and a start call that takes a URL, both returning int, and nests
 * the CdnVendor enum.
 */
package tv.panda.app.api.provider.cdn;

public interface StatLogger {

    int logFormat(String format, Object... args);

    int start(String url);

    enum CdnVendor {
        XINGYU("xingyu"),
        TENGXUN("tengxun"),
        WANGSU("wangsu"),
        JINSHAN("jinshan");

        /**
         * Each constant's lowercase string, set by the enum constructor.
         */
        private String code;

        CdnVendor(String str) {
            code = str;
        }
    }
}
