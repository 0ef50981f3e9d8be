package com.lorvivel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.download.sdk.DownTask;
import com.lorvivel.cloud.media.MediaCloudListener;

import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubs.MediaCloudServer;

/**
 * What tests, the start and the examples share: the in-process stand-in server, reached through
 * net_domain and the JVM's HTTP proxy setting; a fresh set of the code's singletons for each
 * Robolectric application; waiting on the main looper; a media call's answer; the active
 * network; a download of one of the stand-in's files.
 */
public class TestSupport {
	private static MediaCloudServer server;

	public static synchronized MediaCloudServer server() throws Exception {
		if (server == null) {
			// Port 0 lets the system pick a free port.
			server = MediaCloudServer.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
		}
		return server;
	}

	/** The singletons keep the first context they got; each test's application gets new ones. */
	public static void resetSingletons() throws Exception {
		// Every singleton that keeps a context must be listed. One left out keeps an earlier
		// test's application.
		String[][] fields = {{"com.lorvivel.cloud.api.CloudApi", "instance"}, {"com.lorvivel.cloud.CloudManager", "instance"},
				{"com.lorvivel.cloud.NetworkDispatcher", "instance"}, {"com.lorvivel.cloud.BaseRequestManager", "mRequestQueue"},
				{"com.lorvivel.cloud.media.MediaCloudManager", "instance"}, {"com.lorvivel.cloud.media.MediaCloudManagerImpl", "instance"},
				{"com.lorvivel.cloud.util.Config", "instance"}, {"com.download.sdk.DownloadManagerSdk", "instance"},
				{"com.download.sdk.DownloadManagerSdkImpl", "instance"}};
		for (String[] f : fields) {
			Field field = Class.forName(f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			// A null target sets the static field.
			field.set(null, null);
		}
	}

	/** Runs the main looper until the condition holds; fails after 15 s. */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Background threads post their callbacks to the main looper, and they only run when
			// it is idled.
			shadowOf(Looper.getMainLooper()).idle();
			// The condition is checked before the deadline, so it gets one last look after 15 s.
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// The short sleep lets background threads make progress between idles.
			Thread.sleep(20);
		}
	}

	/** Makes the call and waits for its answer: the response, or "error CODE". */
	public static String call(Consumer<MediaCloudListener> call) throws InterruptedException {
		// An array so the listener can set it. An onResponse(null) leaves it null, and the wait
		// then times out.
		final String[] answer = new String[1];
		call.accept(new MediaCloudListener() {
			@Override
			public void onResponse(String value) {
				answer[0] = value;
			}

			@Override
			public void onError(int code, String message) {
				answer[0] = "error " + code;
			}
		});
		idleUntil(() -> answer[0] != null);
		return answer[0];
	}

	/** A connected active network of the type, ConnectivityManager.TYPE_WIFI or TYPE_MOBILE. */
	public static void network(Context ctx, int type) {
		// Subtype 0, available, connected; this replaces whatever network was active.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** A task downloading the stand-in's file into the app's files folder. */
	public static DownTask task(Context ctx, String file) throws Exception {
		DownTask task = new DownTask();
		task.setSrcUrl("http://127.0.0.1:" + server().getPort() + "/files/" + file);
		// The tests check this file under getFilesDir.
		task.setDestUri(Uri.fromFile(new File(ctx.getFilesDir(), file)));
		task.setTitle(file);
		task.setMimeType("application/vnd.android.package-archive");
		return task;
	}
}
