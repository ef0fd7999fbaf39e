package tv.panda.app.api;

public interface ServerConfig {
    String getApiHost();
    String getUploadHost();
    String getStaticHost();
}
