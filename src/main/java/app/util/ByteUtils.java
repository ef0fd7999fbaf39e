/*
 * Converts Java short, int and long values to and from big-endian byte arrays using ByteBuffer,
 * and the packet classes use it for their numeric fields. The readers take bytes from buf starting
 * at offset and throw ArrayIndexOutOfBoundsException when fewer bytes than the type's width
 * remain.
 */
package app.util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteUtils {
	/**
	 * E.g. {0x01, 0x02} at offset 0 gives 0x0102 = 258; a set high bit in the first byte gives a
	 * negative value.
	 */
	public static short bytesToShort(byte[] buf, int offset) {
		ByteBuffer buff = ByteBuffer.allocate(2);
		buff.order(ByteOrder.BIG_ENDIAN); // 设置字节数为大字节,高位字节在前,Intel为小字节,高位在后
		buff.put(buf[offset]);
		buff.put(buf[offset + 1]);
		return buff.getShort(0);
	}

	public static byte[] intToBytes(int myInt) {
		ByteBuffer buff = ByteBuffer.allocate(4);
		buff.order(ByteOrder.BIG_ENDIAN); // 设置字节数为大字节,高位字节在前,Intel为小字节,高位在后
		buff.putInt(myInt);
		((Buffer) buff).flip();
		// array() returns the whole backing array, so the flip does not change the result.
		return buff.array();
	}

	public static byte[] longToBytes(long myLong) {
		ByteBuffer buff = ByteBuffer.allocate(8);
		buff.order(ByteOrder.BIG_ENDIAN); // 设置字节数为大字节,高位字节在前,Intel为小字节,高位在后
		buff.putLong(myLong);
		((Buffer) buff).flip();
		return buff.array();
	}

	public static byte[] shortToBytes(short myShort) {
		ByteBuffer buff = ByteBuffer.allocate(2);
		buff.order(ByteOrder.BIG_ENDIAN); // 设置字节数为大字节,高位字节在前,Intel为小字节,高位在后
		buff.putShort(myShort);
		((Buffer) buff).flip();
		return buff.array();
	}

	public static long bytesToLong(byte[] buf, int offset) {
		ByteBuffer buff = ByteBuffer.allocate(8);
		buff.order(ByteOrder.BIG_ENDIAN); // 设置字节数为大字节,高位字节在前,Intel为小字节,高位在后
		buff.put(buf[offset]);
		buff.put(buf[offset + 1]);
		buff.put(buf[offset + 2]);
		buff.put(buf[offset + 3]);
		buff.put(buf[offset + 4]);
		buff.put(buf[offset + 5]);
		buff.put(buf[offset + 6]);
		buff.put(buf[offset + 7]);
		return buff.getLong(0);
	}

	public static int bytesToInt(byte[] buf, int offset) {
		ByteBuffer buff = ByteBuffer.allocate(4);
		buff.order(ByteOrder.BIG_ENDIAN); // 设置字节数为大字节,高位字节在前,Intel为小字节,高位在后
		buff.put(buf[offset]);
		buff.put(buf[offset + 1]);
		buff.put(buf[offset + 2]);
		buff.put(buf[offset + 3]);
		return buff.getInt(0);
	}

}
