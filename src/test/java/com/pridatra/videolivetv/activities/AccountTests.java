/*
 * Helpers shared by the account tests. startStub points ServerSetting.PROPERTY at a new stub
 * server, and stopStub stops it and clears the property. props counts prop.getmoney calls among
 * the requests the stub received, and waitFor polls a condition for up to 20 seconds.
 */
package com.pridatra.videolivetv.activities;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import stubserver.StubServer;
import tv.panda.network.ServerSetting;

/** The stub server for the account tests, and a bounded wait that runs the main looper */
public class AccountTests {

    public static StubServer startStub() throws Exception {
        StubServer stub = new StubServer().start();
        System.setProperty(ServerSetting.PROPERTY, stub.url());
        return stub;
    }

    public static void stopStub(StubServer stub) {
        stub.stop();
        // Clearing the property keeps later tests from sending requests to a stopped server.
        System.clearProperty(ServerSetting.PROPERTY);
    }

    /** Waits for the user's props that a finished login requests last (prop.getmoney) */
    public static void waitForProps(final StubServer stub, final int count) throws Exception {
        waitFor(() -> props(stub) >= count);
    }

    public static int props(StubServer stub) {
        int count = 0;
        // Counts only requests to the root path whose method parameter is prop.getmoney.
        for (StubServer.Request request : stub.received("/")) {
            count += "prop.getmoney".equals(request.get("method")) ? 1 : 0;
        }
        return count;
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs the tasks posted to the main thread, so callbacks from background work can
            // update what the condition reads.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws, which ends the loop.
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }
}
