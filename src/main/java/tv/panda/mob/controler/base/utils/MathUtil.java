/*
 * Converts between an int and four bytes in both byte orders. The little-endian pair frames TCP
 * lengths in ClientConnector.sendMessage. Readers take an offset and need at least four bytes from
 * it, or they throw ArrayIndexOutOfBoundsException.
 */
package tv.panda.mob.controler.base.utils;

public class MathUtil {

    /**
     * Little-endian: index 0 holds the lowest byte, so 0x12345678 becomes {0x78, 0x56, 0x34,
     * 0x12}.
     */
    public static byte[] intToBytes(int num) {
        byte[] des = new byte[4];
        des[3] = (byte) ((num >> 24) & 0xFF);
        des[2] = (byte) ((num >> 16) & 0xFF);
        des[1] = (byte) ((num >> 8) & 0xFF);
        des[0] = (byte) (num & 0xFF);
        return des;
    }

    /**
     * Big-endian: 0x12345678 becomes {0x12, 0x34, 0x56, 0x78}.
     */
    public static byte[] intToBytesBigEndian(int num) {
        return new byte[]{(byte) ((num >> 24) & 0xFF),
                (byte) ((num >> 16) & 0xFF),
                (byte) ((num >> 8) & 0xFF),
                (byte) (num & 0xFF)};
    }

    public static int bytesToInt(byte[] bytes, int offset) {
        int addr = bytes[offset] & 0xFF;
        // Each shifted byte is masked after promotion to int, because a negative byte
        // sign-extends; 0x80 << 8 is 0xFFFF8000 until the mask cuts it to 0x8000.
        addr |= ((bytes[offset + 1] << 8) & 0xFF00);
        addr |= ((bytes[offset + 2] << 16) & 0xFF0000);
        addr |= ((bytes[offset + 3] << 24) & 0xFF000000);
        return addr;
    }

    public static int bytesToIntBigEndian(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xff) << 24) |
                ((bytes[offset + 1] & 0xff) << 16) |
                ((bytes[offset + 2] & 0xff) << 8) |
                (bytes[offset + 3] & 0xff);
    }

}
