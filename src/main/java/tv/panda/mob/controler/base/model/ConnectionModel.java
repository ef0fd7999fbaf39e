/*
 * Mutable description of a server endpoint: address, port, socket type, optional name and whether
 * a verification code must be sent with it.
 */
package tv.panda.mob.controler.base.model;

/***
 * 服务连接的对象模型
 * 
 *
 */
public class ConnectionModel {
	private String IP;
	private int port;
	private String name;
	
	private SOCKETTYPE socketType;
	public enum SOCKETTYPE{
		TCP,UDP
	}
	
	/**
	 * Defaults to false; only the longer constructors and setNeedVertify change it.
	 */
	private boolean isNeedVertify = false;//是否需要发送验证码
	private String vertifyCode;

	/**
	 * The two-argument form defaults to TCP with verification off; vertifyCode and name stay null.
	 */
	public ConnectionModel(String IP, int port) {
		this.IP = IP;
		this.port = port;	
		this.socketType = SOCKETTYPE.TCP;
	}
	
	/**
	 * Same as the six-argument form but leaves name null.
	 */
	public ConnectionModel(String IP, int port, SOCKETTYPE socketType, boolean needvertify, String vertifyCode) {
		this.IP = IP;
		this.port = port;	
		this.socketType = socketType;
		this.isNeedVertify = needvertify;
		this.vertifyCode = vertifyCode;
	}
	
	/**
	 * The only constructor that sets name; the others leave it null.
	 */
	public ConnectionModel(String IP, int port, SOCKETTYPE socketType, boolean needvertify, String vertifyCode, String name) {
		this.IP = IP;
		this.port = port;	
		this.socketType = socketType;
		this.isNeedVertify = needvertify;
		this.vertifyCode = vertifyCode;
		this.name = name;
	}

	public String getIP() {
		return IP;
	}

	public void setIP(String iP) {
		IP = iP;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public SOCKETTYPE getSocketType() {
		return socketType;
	}

	public void setSocketType(SOCKETTYPE socketType) {
		this.socketType = socketType;
	}

	public boolean isNeedVertify() {
		return isNeedVertify;
	}

	public void setNeedVertify(boolean isNeedVertify) {
		this.isNeedVertify = isNeedVertify;
	}

	public String getVertifyCode() {
		return vertifyCode;
	}

	public void setVertifyCode(String vertifyCode) {
		this.vertifyCode = vertifyCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
