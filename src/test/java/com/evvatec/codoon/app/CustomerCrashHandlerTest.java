/*
 * Replaces the default uncaught handler with one that records the exception, installs the app's
 * crash handler over it, and lets a named thread die. It then checks that the same exception was
 * passed on and that the log file names the thread, the exception and a frame of this test.
 */
package com.evvatec.codoon.app;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CustomerCrashHandlerTest {

    @Test
    public void logsTheCrashAndHandsItOn() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        AtomicReference<Throwable> handedOn = new AtomicReference<>();
        // The crash handler installed below must find this handler as the default in order to pass
        // the crash on.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.set(e));
        try {
            Context context = RuntimeEnvironment.getApplication();
            CustomerCrashHandler.getInstance().setCustomCrashHanler(context);
            RuntimeException crash = new IllegalStateException("boom");
            Thread thread = new Thread(() -> {
                throw crash;
            }, "ride-worker");
            thread.start();
            // The uncaught handler runs on the dying thread before the thread ends, so once join
            // returns, both the log and the recorded exception are in place.
            thread.join();

            assertSame(crash, handedOn.get());
            String log = new String(Files.readAllBytes(new File(context.getFilesDir(), CustomerCrashHandler.LOG_FILE).toPath()),
                    StandardCharsets.UTF_8);
            assertTrue(log.contains("ride-worker"));
            assertTrue(log.contains("IllegalStateException: boom"));
            // The lambda body is a method of this class, so the thread's stack trace has a frame
            // naming it.
            assertTrue(log.contains("CustomerCrashHandlerTest"));
        } finally {
            // Restores the default handler so the recording handler does not stay installed for
            // other tests.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
