/*
 * Splits a "host:port" string into its parts while keeping the original text in raw.
 */
package tv.panda.dm.data.chat;

public class ChatAddr {

    public String host = "";
    public int port = 0;
    public String raw = "";

    public ChatAddr(String addr) {
        raw = addr;
        parse(addr);
    }

    public void parse(String addr) {
        String tmp[] = addr.split(":");
        if (tmp.length == 2) {
            host = tmp[0];
            port = Integer.parseInt(tmp[1]);
        }
    }
}
