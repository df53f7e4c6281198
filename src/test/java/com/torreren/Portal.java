package com.torreren;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import server.PortalServer;

/** Starts the portal stand-in in this process and points the JVM's HTTP proxy setting at it. */
public final class Portal {
	private static int port;

	public static synchronized void start() throws Exception {
		if (port == 0) {
			port = PortalServer.start(0).getAddress().getPort();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Points the proxy setting at a port where nothing listens. */
	public static void unreachable() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1");
	}

	/** Runs the main looper until the condition holds, as replies arrive from other threads. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
		}
		fail("timed out");
	}
}
