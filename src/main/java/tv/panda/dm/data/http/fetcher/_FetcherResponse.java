/*
 * Envelope of every API reply: error number, message, auth sequence and typed data. errno starts
 * at -1, so a reply lacking it fails the errno 0 check in fetch.
 */
package tv.panda.dm.data.http.fetcher;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;

public class _FetcherResponse<U> {

    public int errno = -1;
    public String errmsg = "";
    public U data;
    public String authseq = "";

    /**
     * 是否显示错误提示.
     *
     * @return true 显示； false 不显示.
     */
    public boolean canShowErrorTips() {
        // Errors 200, 210 and 313 stay silent; any other errno, including 0, returns true.
        return errno != 200 &&
                errno != 210 &&
                errno != 313;
    }

    /**
     * 这里不反射，手动读取错误信息，data 字段直接跳过.
     */
    public void read(JsonReader reader) throws IOException {
        // Fields are matched by name without regard to case; a JSON null, the data value and
        // unknown keys are all skipped, leaving the defaults in place.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if ("errno".equalsIgnoreCase(name) && reader.peek() != JsonToken.NULL) {
                errno = reader.nextInt();
            } else if ("errmsg".equalsIgnoreCase(name) && reader.peek() != JsonToken.NULL) {
                errmsg = reader.nextString();
            } else if ("authseq".equalsIgnoreCase(name) && reader.peek() != JsonToken.NULL) {
                authseq = reader.nextString();
            } else if ("data".equalsIgnoreCase(name) && reader.peek() != JsonToken.NULL) {
                reader.skipValue();
            } else {
                reader.skipValue();
            }
        }
    }
}
