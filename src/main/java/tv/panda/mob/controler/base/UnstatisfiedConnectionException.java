/*
 * Checked exception with an optional message and no extra fields.
 */
package tv.panda.mob.controler.base;

public class UnstatisfiedConnectionException extends Exception {

	public UnstatisfiedConnectionException() {
		super();
	}

	public UnstatisfiedConnectionException(String errMsg) {
		super(errMsg);
	}
}
