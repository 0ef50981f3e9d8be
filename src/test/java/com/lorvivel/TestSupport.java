package com.lorvivel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubs.MediaCloudServer;

/**
 * What tests, the start and the examples share: the in-process stand-in server, reached through
 * net_domain and the JVM's HTTP proxy setting; a fresh set of the code's singletons for each
 * Robolectric application; and waiting on the main looper.
 */
public class TestSupport {
	private static MediaCloudServer server;

	public static synchronized MediaCloudServer server() throws Exception {
		if (server == null) {
			server = MediaCloudServer.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
		}
		return server;
	}

	/** The singletons keep the first context they got; each test's application gets new ones. */
	public static void resetSingletons() throws Exception {
		String[][] fields = {{"com.lorvivel.cloud.api.CloudApi", "instance"}, {"com.lorvivel.cloud.CloudManager", "instance"},
				{"com.lorvivel.cloud.NetworkDispatcher", "instance"}, {"com.lorvivel.cloud.BaseRequestManager", "mRequestQueue"},
				{"com.lorvivel.cloud.media.MediaCloudManager", "instance"}, {"com.lorvivel.cloud.media.MediaCloudManagerImpl", "instance"},
				{"com.lorvivel.cloud.util.Config", "instance"}, {"com.download.sdk.DownloadManagerSdk", "instance"},
				{"com.download.sdk.DownloadManagerSdkImpl", "instance"}};
		for (String[] f : fields) {
			Field field = Class.forName(f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/** Runs the main looper until the condition holds; fails after 15 s. */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
