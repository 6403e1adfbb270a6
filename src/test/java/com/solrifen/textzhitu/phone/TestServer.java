package com.solrifen.textzhitu.phone;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubserver.CourseServer;

/**
 * Starts the stub course server in-process on a free port and points the "zhitu.server" setting
 * at it, unless the setting already names a server.
 */
public final class TestServer {
	public static CourseServer server;

	public static synchronized void start() throws Exception {
		if (server == null && System.getProperty("zhitu.server") == null) {
			server = new CourseServer(0, new File("stubs/seed.json"));
			System.setProperty("zhitu.server", "http://127.0.0.1:" + server.port());
		}
	}

	/** Runs the main looper until the condition holds: answers arrive from other threads. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static ZhituApplication app() {
		return (ZhituApplication) RuntimeEnvironment.getApplication();
	}
}
