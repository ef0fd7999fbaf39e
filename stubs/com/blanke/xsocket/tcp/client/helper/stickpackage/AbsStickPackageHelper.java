// Stand-in for XAndroidSocket's AbsStickPackageHelper (com.blanke.xsocket, not on any registry here):
// reads one message from the stream; null means the stream can't be read any more.
package com.blanke.xsocket.tcp.client.helper.stickpackage;

import java.io.InputStream;

public interface AbsStickPackageHelper {
    byte[] execute(InputStream is);
}
