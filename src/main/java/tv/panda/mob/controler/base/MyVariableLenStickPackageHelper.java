/*
 * Reads one length-prefixed frame from the stream: a 4-byte length header converted by MathUtil,
 * then exactly that many body bytes. On a short header, an out-of-range length or a read error, it
 * reads and discards the rest of the stream and returns null.
 */
package tv.panda.mob.controler.base;

import android.util.Log;

import com.blanke.xsocket.tcp.client.helper.stickpackage.AbsStickPackageHelper;

import java.io.IOException;
import java.io.InputStream;

import tv.panda.mob.controler.base.utils.MathUtil;

/**
 * 1.数据格式，0~4字节，用于存储INT类型的实际数据长度，后面几字节对应真实数据
 * 2.该类为负责分析、读取粘包数据
 */

public class MyVariableLenStickPackageHelper implements AbsStickPackageHelper {

    @Override
    public byte[] execute(InputStream inputStream) {
        byte[] result = null;

        final byte[] lenbytes = new byte[4];
        int count = 0;
        try {
            int read;
            // Loops because read may return fewer bytes than asked; stops early only at end of
            // stream.
            while (count < 4 && (read = inputStream.read(lenbytes, count, 4 - count)) != -1) {
                count += read;
            }
        } catch (IOException e) {
            e.printStackTrace();
            readAll(inputStream);
            return result;
        }

        if (count != 4) { // 没读完4个字节，异常
            readAll(inputStream);
        }else {
            final int dataLength = MathUtil.bytesToInt(lenbytes, 0); // 读取原始数据长度
            Log.d("StickPackageHelper", "dataLength:" + dataLength);
            // Lengths from 1 to 65535 are accepted; e.g. 0 or 70000 drains the stream instead.
            if (dataLength <= 0 || dataLength > 65535) { // 非法数据长度
                readAll(inputStream);
            } else {
                byte[] resultBytes = new byte[dataLength]; // 存储结果数据
                int len = 0; // 已读取长度
                while (true) {
                    try {
                        int readCount = inputStream.read(resultBytes, len, dataLength - len);
                        // The stream ended before the body was complete, so result stays null and
                        // the partial bytes are dropped.
                        if (readCount == -1) {
                            break; // 数据未读完流已结束
                        }
                        len += readCount;
                    } catch (IOException e) {
                        e.printStackTrace();
                        readAll(inputStream);
                        break;
                    }
                    // result is set only on an exact match, e.g. a 10-byte header needs reads
                    // totalling 10.
                    if (len == dataLength) {
                        result = resultBytes;
                        break; // 读取到的数据长度正好
                    }
                }
            }
        }

        return result;
    }

    /**
     * 读完所有数据
     *
     * @param inputStream 输入流
     */
    private void readAll(InputStream inputStream){
        byte[] tempBytes = new byte[1024]; // 临时存储数据的变量
        while (true) {
            try {
                // Loops until end of stream, so on an open socket this blocks until the peer
                // closes or a read fails.
                int len = inputStream.read(tempBytes); // 把剩下所的数据读完后被丢弃
                if(len == -1) {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
    }
}
