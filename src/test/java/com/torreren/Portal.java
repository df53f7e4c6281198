package com.torreren;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import server.PortalServer;

/** Starts the portal stand-in in this process and points the JVM's HTTP proxy setting at it. */
public final class Portal {
	public static int port;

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

	/** Asks the sign-in page the WebView loaded for its redirect, and hands that to the WebView's client. */
	public static void followSignIn(WebView web) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		conn.setInstanceFollowRedirects(false);
		String location = conn.getHeaderField("Location");
		System.out.println("sign-in redirects to " + location);
		shadowOf(web).getWebViewClient().onPageStarted(web, location, null);
	}
}
