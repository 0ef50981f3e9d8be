/*
 * Checks the download SDK against the in-process server under Robolectric: a download's bytes and
 * callbacks, pause and resume, removal, the status calls, waiting on a mobile network, and the
 * task lists. Each test starts from fresh singletons on Wi-Fi, so tasks can run at once unless a
 * test switches the network first. Tests either poll with TestSupport.idleUntil or sleep and then
 * read the engine's byte count and status through DownloadManagerSdkImpl.getBytesAndStatus.
 */
package com.download.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.lorvivel.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerSdkTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private DownloadManagerSdk sdk;

	@Before
	public void setUp() throws Exception {
		// Clearing the singletons first makes getInstance bind to this test's application and not
		// to a context from an earlier test.
		TestSupport.resetSingletons();
		TestSupport.network(ctx, ConnectivityManager.TYPE_WIFI);
		sdk = DownloadManagerSdk.getInstance(ctx);
	}

	/** The stand-in's file bytes: byte i is i % 251. */
	private static void assertFileComplete(File file, int size) throws Exception {
		// Rebuilds the server's byte pattern, so the comparison catches a short file as well as
		// bytes written at the wrong offset; for size 131072 the last byte is 131071 % 251 = 49.
		byte[] expected = new byte[size];
		for (int i = 0; i < size; i++) {
			expected[i] = (byte) (i % 251);
		}
		assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
	}

	static class Recorder implements DownTaskCallback {
		final List<String> events = new ArrayList<String>();

		@Override
		public void onProgress(Long id, int curSize, int totalSize, String percent) {
			events.add("progress " + percent);
		}

		@Override
		public void onFinish(Long id) {
			events.add("finish");
		}

		@Override
		public void onFailed(Long id, String reason) {
			events.add("failed");
		}
	}

	@Test
	public void startTaskDownloadsTheFileReportingProgressAndFinish() throws Exception {
		Recorder callback = new Recorder();
		long id = sdk.startTask(TestSupport.task(ctx, "launcher-1.0.1.apk"), callback);
		TestSupport.idleUntil(() -> callback.events.contains("finish"));
		// At least one progress event strictly between 0% and 100% must arrive, so progress is
		// reported during the transfer and not only at its ends.
		assertTrue(callback.events.stream().anyMatch(e -> e.startsWith("progress ") && !e.equals("progress 0%") && !e.equals("progress 100%")));
		assertTrue(sdk.isDownLoadCompleted(id));
		assertFileComplete(new File(ctx.getFilesDir(), "launcher-1.0.1.apk"), 131072);
	}

	@Test
	public void pausedDownloadStopsAndGoesOnAfterResumeWhileRemoveDropsTheTask() throws Exception {
		long id = sdk.startTask(TestSupport.task(ctx, "launcher-1.1.0.apk"), null);
		// Pausing right after start keeps the 262144-byte file from finishing before the checks
		// below.
		sdk.pauseTask(id);
		Thread.sleep(500);
		DownStatus paused = DownloadManagerSdkImpl.getInstance(ctx).getBytesAndStatus(id);
		assertEquals(com.download.engine.DownloadManager.STATUS_PAUSED, paused.mStatus);
		// Fewer bytes than the full 262144 shows the pause took hold before the end.
		assertTrue(paused.mCurrentBytes < 262144);
		Thread.sleep(200);
		// The byte count must be unchanged 200 ms later, so nothing is written while paused.
		assertEquals(paused.mCurrentBytes, DownloadManagerSdkImpl.getInstance(ctx).getBytesAndStatus(id).mCurrentBytes);
		sdk.resumeTask(id);
		TestSupport.idleUntil(() -> sdk.isDownLoadCompleted(id));
		// The whole file must match after resume, so the bytes written before the pause are kept
		// in place.
		assertFileComplete(new File(ctx.getFilesDir(), "launcher-1.1.0.apk"), 262144);

		long removed = sdk.startTask(TestSupport.task(ctx, "media-2.0.0.apk"), null);
		// The task must be listed before removeTask, so the later wait shows the removal taking it
		// out of the list.
		TestSupport.idleUntil(() -> sdk.getAllTasks(null).containsKey(removed));
		sdk.removeTask(removed);
		TestSupport.idleUntil(() -> !sdk.getAllTasks(null).containsKey(removed));
		// Gives any running transfer time to stop before checking that no file is left behind.
		Thread.sleep(300);
		assertFalse(sdk.isDownLoading(removed));
		assertFalse(new File(ctx.getFilesDir(), "media-2.0.0.apk").exists());
	}

	@Test
	public void statusCallsAnswerFromTheEngine() throws Exception {
		long id = sdk.startTask(TestSupport.task(ctx, "launcher-1.0.1.apk"), null);
		assertTrue(sdk.isDownLoading(id));
		// Before completion the SDK gives no uri; afterwards the uri is the destination file.
		assertNull(sdk.getUriById(id));
		TestSupport.idleUntil(() -> sdk.isDownLoadCompleted(id));
		assertFalse(sdk.isDownLoading(id));
		assertEquals(Uri.fromFile(new File(ctx.getFilesDir(), "launcher-1.0.1.apk")), sdk.getUriById(id));
		// Ids -1 and 99 answer null or false from every status call here.
		assertNull(sdk.getUriById(-1));
		assertFalse(sdk.isDownLoading(99));
		assertFalse(sdk.isDownLoading(-1));
		assertFalse(sdk.isDownLoadCompleted(-1));
		assertNull(DownloadManagerSdkImpl.getInstance(ctx).getBytesAndStatus(-1));
	}

	@Test
	public void tasksWaitForWifiThenListAsCompletedOrFailed() throws Exception {
		// Switching to mobile before starting makes the engine hold the tasks instead of running
		// them.
		TestSupport.network(ctx, ConnectivityManager.TYPE_MOBILE);
		long done = sdk.startTask(TestSupport.task(ctx, "launcher-1.0.1.apk"), null);
		Recorder failedCallback = new Recorder();
		long failed = sdk.startTask(TestSupport.task(ctx, "missing.apk"), failedCallback);
		TestSupport.idleUntil(() -> sdk.getAllTasks(null).size() == 2);
		Thread.sleep(300);
		DownStatus waiting = DownloadManagerSdkImpl.getInstance(ctx).getBytesAndStatus(done);
		// A task held for Wi-Fi reports STATUS_PAUSED with zero bytes, and still counts as
		// downloading, as the failing task shows next.
		assertEquals(com.download.engine.DownloadManager.STATUS_PAUSED, waiting.mStatus);
		assertEquals(0, waiting.mCurrentBytes);
		assertTrue(sdk.isDownLoading(failed));

		TestSupport.network(ctx, ConnectivityManager.TYPE_WIFI);
		// On Wi-Fi the good task completes and the missing file produces onFailed.
		TestSupport.idleUntil(() -> sdk.isDownLoadCompleted(done) && failedCallback.events.contains("failed"));
		assertFalse(sdk.isDownLoadCompleted(failed));
		// A failed task is neither downloading nor completed, and is listed among the uncompleted
		// tasks.
		assertFalse(sdk.isDownLoading(failed));
		TestSupport.idleUntil(() -> sdk.getAllCompletedTasks(null).size() == 1);
		assertTrue(sdk.getAllCompletedTasks(null).containsKey(done));
		assertEquals(1, sdk.getAllUnCompletedTasks(null).size());
		assertTrue(sdk.getAllUnCompletedTasks(null).containsKey(failed));
	}

	@Test
	public void listingAttachesItsCallbackToTasksStartedWithout() throws Exception {
		long id = sdk.startTask(TestSupport.task(ctx, "media-2.0.0.apk"), null);
		Recorder attached = new Recorder();
		// Passing attached to getAllTasks gives the task, started with a null callback, a callback
		// that then receives its finish event.
		TestSupport.idleUntil(() -> sdk.getAllTasks(attached).containsKey(id));
		assertEquals("media-2.0.0.apk", sdk.getAllTasks(null).get(id).getTitle());
		TestSupport.idleUntil(() -> attached.events.contains("finish"));
	}
}
