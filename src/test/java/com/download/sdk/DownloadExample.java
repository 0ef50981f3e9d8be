/*
 * Runs the download SDK end to end under Robolectric and prints what happens instead of asserting
 * it. Four tasks start while the active network is mobile, so at first they are only listed.
 * Switching to Wi-Fi lets them run: the first is paused and later resumed, the third is removed,
 * and the fourth, pointed at a file the server lacks, fails. One shared callback writes into the
 * state map, and each wait idles the main looper until that map or the SDK reaches the expected
 * stage.
 */
package com.download.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.lorvivel.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The download library's example, from the in-process stand-in server: tasks wait on a mobile
 * network, then on Wi-Fi two downloads run, one paused and resumed, a third is removed and one
 * from a URL that fails; then the task lists and the status calls. Run: mvn -q test -Dtest=DownloadExample
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadExample {
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * The last reported state per task id: a percent string, "finished" or "failed"; the wait
	 * conditions below read it.
	 */
	private final Map<Long, String> state = new HashMap<Long, String>();

	@Test
	public void run() throws Exception {
		TestSupport.resetSingletons();
		TestSupport.network(ctx, ConnectivityManager.TYPE_MOBILE);
		DownloadManagerSdk sdk = DownloadManagerSdk.getInstance(ctx);
		DownTaskCallback callback = new DownTaskCallback() {
			@Override
			public void onProgress(Long id, int curSize, int totalSize, String percent) {
				// put returns the earlier value, so a line prints only when the percent differs
				// from the last one seen for this id.
				if (!percent.equals(state.put(id, percent))) {
					System.out.println("download " + id + ": " + curSize + "/" + totalSize + " " + percent);
				}
			}

			@Override
			public void onFinish(Long id) {
				if (!"finished".equals(state.put(id, "finished"))) {
					System.out.println("download " + id + ": finished");
				}
			}

			@Override
			public void onFailed(Long id, String reason) {
				if (!"failed".equals(state.put(id, "failed"))) {
					System.out.println("download " + id + ": failed");
				}
			}
		};

		long first = sdk.startTask(TestSupport.task(ctx, "launcher-1.1.0.apk"), callback);
		long second = sdk.startTask(TestSupport.task(ctx, "media-2.0.0.apk"), callback);
		long removed = sdk.startTask(TestSupport.task(ctx, "launcher-1.0.1.apk"), callback);
		long failing = sdk.startTask(TestSupport.task(ctx, "missing.apk"), callback);
		TestSupport.idleUntil(() -> sdk.getAllTasks(null).size() == 4);
		System.out.println("on a mobile network, waiting for Wi-Fi: " + sdk.getAllTasks(null).keySet());
		TestSupport.network(ctx, ConnectivityManager.TYPE_WIFI);
		// Waiting for an event from the first and third tasks makes sure both have begun before
		// one is paused and the other removed.
		TestSupport.idleUntil(() -> state.containsKey(first) && state.containsKey(removed));
		sdk.pauseTask(first);
		sdk.removeTask(removed);
		// A paused task still counts as downloading while a removed one does not, so this holds
		// once the SDK reflects both calls.
		TestSupport.idleUntil(() -> sdk.isDownLoading(first) && !sdk.isDownLoading(removed));
		System.out.println("paused " + first + ", removed " + removed + "; still downloading: " + sdk.isDownLoading(first));
		// Keeps the first task paused long enough for the pause to show in the printed progress.
		Thread.sleep(300);
		sdk.resumeTask(first);
		// Two completed tasks here means the first and second; the removed task is gone and the
		// failing one stays uncompleted.
		TestSupport.idleUntil(() -> "finished".equals(state.get(first)) && "finished".equals(state.get(second)) && "failed".equals(state.get(failing))
				&& sdk.getAllCompletedTasks(null).size() == 2);

		// Passing the callback to the listing calls attaches it to the listed tasks, as
		// DownloadManagerSdkTest checks for a task started without one.
		System.out.println("all tasks:         " + sdk.getAllTasks(callback).keySet());
		System.out.println("completed tasks:   " + sdk.getAllCompletedTasks(callback).keySet());
		System.out.println("uncompleted tasks: " + sdk.getAllUnCompletedTasks(callback).keySet());
		// The removed and failing ids are queried too, to show what the status calls return for
		// tasks that never completed; a null uri skips the size on disk.
		for (long id : new long[] {first, second, removed, failing}) {
			Uri uri = sdk.getUriById(id);
			System.out.println("task " + id + ": downloading " + sdk.isDownLoading(id) + ", completed " + sdk.isDownLoadCompleted(id)
					+ ", uri " + uri + (uri == null ? "" : " (" + new File(uri.getPath()).length() + " bytes on disk)"));
		}
	}
}
