package com.obsalio.bbclearningenglish;

import android.app.Service;
import android.content.Intent;

import com.obsalio.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in the tests: the stand-in server, the main looper, and the services the app starts.
 */
public final class Host {
    public static StubServer server() {
        return StubServer.start();
    }

    /** Runs the main looper until the condition holds (network replies arrive on it), at most 15 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Runs the next service the app started, the way the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T runStartedService(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("not started: " + type.getSimpleName());
        }
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }
}
