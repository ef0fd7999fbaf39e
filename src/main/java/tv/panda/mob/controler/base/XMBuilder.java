/*
 * Holds one constant derived by Encryptor.MD5Encoding at class load.
 */
package tv.panda.mob.controler.base;

import tv.panda.mob.controler.base.utils.Encryptor;

/***
 * 消息构建类
 * 
 */
public class XMBuilder { 
	public static final String		BROADCAST_VERIFY        = Encryptor.MD5Encoding("Northwind");
}
