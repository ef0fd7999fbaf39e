/*
 * Keeps an app id and a secret in private fields that only the constructor sets.
 */
package tv.panda.app.credential;

public class AppCredentials {
    private String appId;
    private String secret;

    public AppCredentials(String id, String secret) {
        appId = id;
        this.secret = secret;
    }
}
