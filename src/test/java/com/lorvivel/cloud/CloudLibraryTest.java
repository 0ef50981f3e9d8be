/*
 * Checks the cloud library against the in-process server: the dispatcher's start and its disk
 * cache, the media calls and their JSON answers, weather parsing, error codes, the dispatcher's
 * choice between cache and network, request ordering, and the Util helpers. setUp resets the
 * singletons and points net_domain at the server before CloudApi.getInstance, so every manager is
 * built for this test's application and server. Media answers arrive through listeners;
 * TestSupport.call waits for them and turns an error into "error CODE" text that the tests
 * compare.
 */
package com.lorvivel.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.lorvivel.TestSupport;
import com.lorvivel.cloud.api.CloudApi;
import com.lorvivel.cloud.base.Cache;
import com.lorvivel.cloud.base.MyRequest;
import com.lorvivel.cloud.media.MediaCloudManager;
import com.lorvivel.cloud.model.WeatherModel;
import com.lorvivel.cloud.util.Util;
import com.lorvivel.cloud.util.WeathJsonParse;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudLibraryTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private CloudApi api;
	private MediaCloudManager media;
	private int port;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		port = TestSupport.server().getPort();
		Settings.System.putString(ctx.getContentResolver(), "net_domain", "127.0.0.1:" + port);
		api = CloudApi.getInstance(ctx);
		media = api.getMediaCloudManager();
	}

	/**
	 * Every successful answer carries code 0; any other code fails here before the caller reads
	 * further fields.
	 */
	private static JSONObject data(String answer) throws Exception {
		JSONObject json = new JSONObject(answer);
		assertEquals(0, json.getInt("code"));
		return json;
	}

	@Test
	public void initStartsTheDispatcherAndClearCacheEmptiesTheDiskCache() {
		// The dispatcher must already be running once CloudApi.getInstance has been called in
		// setUp.
		assertTrue(NetworkDispatcher.getInstance(ctx).isAlive());
		assertNotNull(media);
		Cache cache = NetworkDispatcher.getInstance(ctx).getCache();
		Cache.Entry entry = new Cache.Entry();
		entry.data = "x".getBytes();
		cache.put("k", entry);
		assertEquals("x", new String(cache.get("k").data));
		// clearCache also removes entries put straight into the cache, not only those stored by
		// requests.
		api.clearCache();
		assertNull(cache.get("k"));
	}

	@Test
	public void mediaCallsAreSignedPostsAnsweredByTheServer() throws Exception {
		assertEquals("北京", data(TestSupport.call(media::getRegion)).getJSONObject("data").getString("equipAreaInfo"));
		assertEquals(3, data(TestSupport.call(media::getRegionList)).getJSONArray("data").length());
		JSONObject row = data(TestSupport.call(l -> media.getCCSP("北京", l))).getJSONArray("data").getJSONObject(0);
		String conturl = row.getString("conturl");
		String columnId = row.getString("columnId");
		// The last two arguments pick the slice; with "2" and "3" the server reports a total of 3
		// and the slice starts at item v2.
		JSONObject page = data(TestSupport.call(l -> media.getContent(conturl, "北京", columnId, "2", "3", l)))
				.getJSONObject("data");
		assertEquals(3, page.getInt("total"));
		assertEquals("v2", page.getJSONArray("list").getJSONObject(0).getString("id"));
		// Different filter arguments narrow the same search to one result here and two in the next
		// call; empty strings leave a filter out.
		JSONObject found = data(TestSupport.call(l -> media.searchContent("北京", "消防", "讲座", "2026-11", "", "1", "10", l))).getJSONObject("data");
		assertEquals(1, found.getInt("total"));
		assertEquals(2, data(TestSupport.call(l -> media.searchContent("北京", "社区", "讲座", "", "李明", "1", "10", l))).getJSONObject("data").getInt("total"));
		assertEquals("1.1.0", data(TestSupport.call(l -> media.getWLSJ("dev", "launcher", l))).getJSONObject("data").getString("versionName"));
		// The first upload is left unchecked; the second returns count 2, so the server counts
		// uploads for the same column and date.
		TestSupport.call(l -> media.uploadLanMuStatis("北京", "c9", "2026-12-01", l));
		assertEquals(2, data(TestSupport.call(l -> media.uploadLanMuStatis("北京", "c9", "2026-12-01", l))).getJSONObject("data").getInt("count"));
	}

	@Test
	public void weatherIsAKeyedGetThatWeathJsonParseReads() throws Exception {
		WeatherModel model = WeathJsonParse.getInstance().getWeathModel(TestSupport.call(l -> media.getWeather(l, "101020100", "forecast_v")));
		assertEquals("07", model.getDayWeather());
		assertEquals("12", model.getDayDegree());
		assertEquals("6", model.getNightDegree());
		assertEquals("06:44|18:06", model.getDayNightInterval());
		assertEquals("04", WeathJsonParse.getInstance().getWeathModel(TestSupport.call(l -> media.getWeather(l, "101280101", "forecast_v"))).getDayWeather());
	}

	@Test
	public void errorsMapToTheLibraryCodes() throws Exception {
		// An action path the server does not serve maps to 6002.
		assertEquals("error 6002", TestSupport.call(l -> media.getContent("http://127.0.0.1:" + port + "/tvserver/api/v1/nothing.action", "北京", "", "1", "2", l)));
		// A domain on port 1 maps to 6000.
		Settings.System.putString(ctx.getContentResolver(), "net_domain", "127.0.0.1:1");
		assertEquals("error 6000", TestSupport.call(media::getRegion));
		// An empty net_domain maps to 6004.
		Settings.System.putString(ctx.getContentResolver(), "net_domain", "");
		assertEquals("error 6004", TestSupport.call(l -> media.getCCHD("北京", l)));
	}

	/**
	 * A MyRequest that records which path the dispatcher chose, network or cache, without doing
	 * any I/O.
	 */
	static class Recorder extends MyRequest {
		final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
		final String key;
		final Priority priority;

		Recorder(String key, Priority priority, int sequence) {
			this.key = key;
			this.priority = priority;
			// The sequence breaks ties between equal priorities when requests are sorted.
			setSequence(sequence);
		}

		@Override
		public Priority getPriority() {
			return priority;
		}

		@Override
		public long getMaxAge() {
			return 1000;
		}

		@Override
		public void sendNetworkRequest() {
			paths.add("network");
		}

		@Override
		public void noUpdate(Cache.Entry entry) {
			paths.add("cache " + new String(entry.data));
		}

		@Override
		public String getKey() {
			return key;
		}

		@Override
		public boolean isExpired(Cache.Entry entry) {
			return entry.ttl < System.currentTimeMillis();
		}
	}

	@Test
	public void dispatcherAnswersFreshEntriesFromTheCacheAndSendsTheRest() throws Exception {
		NetworkDispatcher dispatcher = NetworkDispatcher.getInstance(ctx);
		Cache.Entry stale = new Cache.Entry();
		stale.data = "old".getBytes();
		// A ttl one millisecond in the past makes this entry expired under the Recorder's
		// isExpired, so its request must take the network path just like a missing key.
		stale.ttl = System.currentTimeMillis() - 1;
		dispatcher.getCache().put("stale", stale);
		Cache.Entry fresh = new Cache.Entry();
		fresh.data = "new".getBytes();
		fresh.ttl = System.currentTimeMillis() + 60000;
		dispatcher.getCache().put("fresh", fresh);

		Recorder missing = new Recorder("missing", MyRequest.Priority.NORMAL, 1);
		Recorder expired = new Recorder("stale", MyRequest.Priority.NORMAL, 2);
		Recorder cached = new Recorder("fresh", MyRequest.Priority.NORMAL, 3);
		for (Recorder r : Arrays.asList(missing, expired, cached)) {
			dispatcher.addRequest(r);
		}
		// Each request takes exactly one path, so the total reaches 3 once all three are handled.
		TestSupport.idleUntil(() -> missing.paths.size() + expired.paths.size() + cached.paths.size() == 3);
		assertEquals(Arrays.asList("network"), missing.paths);
		assertEquals(Arrays.asList("network"), expired.paths);
		assertEquals(Arrays.asList("cache new"), cached.paths);

		List<Recorder> queue = new ArrayList<Recorder>(Arrays.asList(new Recorder("a", MyRequest.Priority.NORMAL, 5),
				new Recorder("b", MyRequest.Priority.LOW, 1), new Recorder("c", MyRequest.Priority.HIGH, 9),
				new Recorder("d", MyRequest.Priority.NORMAL, 4)));
		// Sorting uses MyRequest's own ordering: higher priority first, then lower sequence first;
		// c is HIGH, d and a are NORMAL with sequences 4 and 5, and b is LOW, which gives cdab.
		Collections.sort(queue);
		StringBuilder order = new StringBuilder();
		for (Recorder r : queue) {
			order.append(r.key);
		}
		assertEquals("cdab", order.toString());
	}

	@Test
	public void utilGivesDeviceIdsAndMd5() {
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		// getDeviceId1 returns the ANDROID_ID set just before it.
		assertEquals("a1b2c3", Util.getDeviceId1(ctx));
		assertNotNull(Util.getDeviceId2(ctx));
		// The expected value is the standard MD5 of "abc" in lowercase hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Util.toMd5("abc"));
	}
}
