/*
 * Declares three string getters: version, channel and platform.
 */
package tv.panda.app.api;

public interface ServerConfig {
    String getVersion();
    String getChannel();
    String getPlatform();
}
