/*
 * A single-method contract for turning an encrypted byte block back into plain bytes.
 */
package app.crypto.session;

/**
 * 数据块解码器：解开操作码为3的消息的数据块
 */
public interface Decryptor {

    byte[] decrypt(byte[] data);
}
