/*
 * Mutable pair of an integer success value and a command string, both set in the constructor and
 * replaceable by setters.
 */
package tv.panda.mob.controler.base.model;

public class ResponseModel {	
	private int succeed;
	private String cmd;
	
	public ResponseModel(int succeed, String cmd) {
		this.succeed = succeed;
		this.cmd = cmd;
	}

	public int getSucceed() {
		return succeed;
	}
	public void setSucceed(int succeed) {
		this.succeed = succeed;
	}
	public String getCmd() {
		return cmd;
	}
	public void setCmd(String cmd) {
		this.cmd = cmd;
	}
}
