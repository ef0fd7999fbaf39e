/*
 * Binds Java to the native riven library: the library loads once with the class, the constructor
 * keeps the native handle returned by create, and the other methods are native calls on that
 * instance.
 */
package tv.panda.dm.riven;

import android.util.Log;

public class Riven {
    static {
        System.loadLibrary("riven");
        Log.e("Riven", "Load riven > " + getVersion());
    }
    private long m_ptr = 0;

    public Riven(Object handler) {
        m_ptr = create(handler);
    }

    protected native long create(Object handler);

    protected native int release();

    public native int init(String roomId, String userId, String[] addrs, String islb, String rid, String authorization,
            String platform, String version, String ts, String sign);

    public native int start();

    public native int stop();

    public native int setTimeoutPing(int timeout);
    public native int setTimeoutReconn(float timeout);
    public native String getAllIpString();

    public static native String getVersion();

    @Override
    protected void finalize() throws Throwable {
        try {
            // Runs when the collector finalizes the object; the finally still calls super.finalize
            // if release throws.
            release();
        } finally {
            super.finalize();
        }
    }

    public long getPtr() {
        return m_ptr;
    }
}
