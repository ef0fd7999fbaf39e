/*
 * Class without state whose clear method has an empty body.
 */
package tv.panda.app.model;

/**
 * 用户标记
 */
public class UserFlags {

    public void clear() {
    }
}
