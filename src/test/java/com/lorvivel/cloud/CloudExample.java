/*
 * Drives the cloud library against the in-process server and prints each answer, as a runnable
 * walkthrough and not a set of assertions. The media calls go through TestSupport.call, which
 * idles the main looper until a listener answer arrives; the first call is made before net_domain
 * is set, to show the error path. The weather answer is parsed with WeathJsonParse. RegionRequest
 * then goes to the NetworkDispatcher twice: the first pass calls the network and stores the answer
 * in the dispatcher's cache under "region", and the second is answered from that fresh entry.
 */
package com.lorvivel.cloud;

import android.content.Context;
import android.provider.Settings;

import com.lorvivel.TestSupport;
import com.lorvivel.cloud.api.CloudApi;
import com.lorvivel.cloud.base.Cache;
import com.lorvivel.cloud.base.MyRequest;
import com.lorvivel.cloud.media.MediaCloudListener;
import com.lorvivel.cloud.media.MediaCloudManager;
import com.lorvivel.cloud.model.WeatherModel;
import com.lorvivel.cloud.util.WeathJsonParse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

/**
 * The cloud library's example, against the in-process stand-in server: the media calls, the
 * weather, a call without a domain, and a MyRequest on the NetworkDispatcher answered first from
 * the network, then from the disk cache. Run: mvn -q test -Dtest=CloudExample
 */
@RunWith(RobolectricTestRunner.class)
public class CloudExample {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void run() throws Exception {
		TestSupport.resetSingletons();
		int port = TestSupport.server().getPort();
		CloudApi api = CloudApi.getInstance(ctx);
		MediaCloudManager media = api.getMediaCloudManager();

		call("getRegion without a domain", media::getRegion);
		// The library reads the server host from the net_domain entry in Settings.System, so from
		// here on calls go to the local server's port.
		Settings.System.putString(ctx.getContentResolver(), "net_domain", "127.0.0.1:" + port);
		call("getRegion", media::getRegion);
		String menu = call("getCCSP (column menu)", l -> media.getCCSP("北京", l));
		// The first entry of the column menu carries the URL that getContent needs, so the content
		// call depends on this answer.
		String conturl = new JSONObject(menu).getJSONArray("data").getJSONObject(0).getString("conturl");
		call("getContent 1-2", l -> media.getContent(conturl, "北京", "community", "1", "2", l));
		call("searchContent 讲座", l -> media.searchContent("北京", "社区", "讲座", "", "", "1", "10", l));
		call("uploadDiaoBoStatis", l -> media.uploadDiaoBoStatis("北京", "v1", "10:00", "10:30", "0", "1800", l));
		String weather = call("getWeather", l -> media.getWeather(l, "101010300", "forecast_f"));
		WeatherModel model = WeathJsonParse.getInstance().getWeathModel(weather);
		System.out.println("  parsed: weather " + model.getDayWeather() + ", " + model.getDayDegree() + "~" + model.getNightDegree()
				+ ", day " + model.getDayNightInterval());

		RegionRequest request = new RegionRequest(media);
		NetworkDispatcher.getInstance(ctx).addRequest(request);
		// answers counts network and cache answers alike, so waiting for 1 and then 2 keeps the
		// two passes in order.
		TestSupport.idleUntil(() -> request.answers == 1);
		NetworkDispatcher.getInstance(ctx).addRequest(request);
		TestSupport.idleUntil(() -> request.answers == 2);
		// clearCache empties the dispatcher's disk cache, so looking up the request's key
		// afterwards prints true.
		api.clearCache();
		System.out.println("cache cleared: " + (NetworkDispatcher.getInstance(ctx).getCache().get(request.getKey()) == null));
	}

	private static String call(String name, Consumer<MediaCloudListener> call) throws Exception {
		String answer = TestSupport.call(call);
		System.out.println(name + " -> " + answer);
		return answer;
	}

	/** The caller's side of MyRequest: the device's region, kept a minute in the disk cache. */
	static class RegionRequest extends MyRequest {
		private final MediaCloudManager media;
		/**
		 * The number of answers so far, from the network or from the cache; the waits in run poll
		 * it.
		 */
		volatile int answers;

		RegionRequest(MediaCloudManager media) {
			this.media = media;
		}

		@Override
		public long getMaxAge() {
			return 60000;
		}

		@Override
		public String getKey() {
			return "region";
		}

		@Override
		public boolean isExpired(Cache.Entry entry) {
			// An entry is expired once its ttl, an absolute time in milliseconds, lies in the
			// past.
			return entry.ttl < System.currentTimeMillis();
		}

		@Override
		public void sendNetworkRequest() {
			media.getRegion(new MediaCloudListener() {
				@Override
				public void onResponse(String value) {
					Cache.Entry entry = new Cache.Entry();
					// ttl is stored as now plus getMaxAge, matching the comparison in isExpired:
					// an entry stored at time t stays fresh until t + 60000.
					entry.ttl = System.currentTimeMillis() + getMaxAge();
					entry.data = value.getBytes();
					// Storing the answer under getKey is what lets the second pass find it in the
					// cache.
					NetworkDispatcher.getInstance(null).getCache().put(getKey(), entry);
					System.out.println("MyRequest from the network -> " + value);
					answers++;
				}

				@Override
				public void onError(int code, String message) {
					// Errors count as answers too, so the waits in run end either way.
					System.out.println("MyRequest error " + code);
					answers++;
				}
			});
		}

		@Override
		public void noUpdate(Cache.Entry entry) {
			System.out.println("MyRequest from the disk cache -> " + new String(entry.data));
			answers++;
		}
	}
}
