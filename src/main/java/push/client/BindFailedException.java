/*
 * Checked exception raised when the server rejects a bind, carrying the server's result code.
 */
package push.client;

public class BindFailedException extends Exception {

    public String result;

    public BindFailedException(String s, String result) {
        super(s);
        this.result = result;
    }
}
