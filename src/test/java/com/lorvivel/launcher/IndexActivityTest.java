/*
 * Drives the launcher's home activity under Robolectric against the in-process media server,
 * checking what it shows and which activities, services and dialogs it starts. start sets
 * net_domain, or leaves it unset so the domain chooser appears, then builds the activity through
 * resume and visible. Some tests use startFake, a local HttpServer that answers each path with the
 * fakeRegion or fakeWeather text; it also takes over the JVM proxy port, which tearDown hands back
 * to the shared server. Results arrive asynchronously, so tests idle the main looper until a view
 * or the next started intent shows the expected value.
 */
package com.lorvivel.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lorvivel.TestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private String domain;
	private HttpServer fake;
	/**
	 * Written by the test and read on the fake server's handler thread, hence volatile; a test may
	 * change them between requests.
	 */
	private volatile String fakeRegion;
	private volatile String fakeWeather;
	private ActivityController<IndexActivity> controller;

	@Before
	public void setUp() throws Exception {
		// Fresh singletons for each test; starting the shared server also points the JVM proxy at
		// it.
		TestSupport.resetSingletons();
		domain = "127.0.0.1:" + TestSupport.server().getPort();
	}

	@After
	public void tearDown() throws Exception {
		if (fake != null) {
			fake.stop(0);
			// startFake moved the proxy port to the fake server; restoring it keeps later tests'
			// proxied requests on the shared server.
			System.setProperty("http.proxyPort", Integer.toString(TestSupport.server().getPort()));
		}
	}

	private IndexActivity start(String netDomain) {
		// A null domain leaves net_domain as it is, which is how the chooser test gets the dialog.
		if (netDomain != null) {
			Settings.System.putString(app.getContentResolver(), "net_domain", netDomain);
		}
		// The controller is kept so a test can later pause, stop and destroy the same activity.
		controller = Robolectric.buildActivity(IndexActivity.class).create().start().resume().visible();
		return controller.get();
	}

	private IndexActivity startAndWaitForWeather() throws Exception {
		IndexActivity activity = start(domain);
		// The temperature field stays empty until a weather answer is shown, so a non-empty value
		// marks weather as loaded.
		TestSupport.idleUntil(() -> !text(activity, R.id.home_activity_bottom_temperature_txt).isEmpty());
		return activity;
	}

	private static String text(IndexActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static GridView grid(IndexActivity activity, int id) {
		return (GridView) activity.findViewById(id);
	}

	/** A server of the test's own, as the media cloud (fakeRegion) and, through the proxy, the weather host (fakeWeather). */
	private String startFake() throws Exception {
		fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		fake.createContext("/", ex -> {
			// Paths starting with /data get the weather text and every other path the region text,
			// so one server plays both hosts.
			byte[] body = (ex.getRequestURI().getPath().startsWith("/data") ? fakeWeather : fakeRegion).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		fake.start();
		System.setProperty("http.proxyPort", Integer.toString(fake.getAddress().getPort()));
		return "127.0.0.1:" + fake.getAddress().getPort();
	}

	private static String weather(String bounds) {
		// A two-entry forecast whose first entry has fa 07 and fi set to the given bounds,
		// HH:mm|HH:mm, which the weather tests use to choose the day or the night icon.
		return "{\"f\":{\"f1\":[{\"fa\":\"07\",\"fb\":\"01\",\"fc\":\"20\",\"fd\":\"12\",\"fe\":\"0\",\"ff\":\"0\",\"fg\":\"0\",\"fh\":\"0\",\"fi\":\""
				+ bounds + "\"},{\"fa\":\"00\",\"fb\":\"00\",\"fc\":\"1\",\"fd\":\"1\",\"fe\":\"0\",\"ff\":\"0\",\"fg\":\"0\",\"fh\":\"0\",\"fi\":\"x|y\"}]}}";
	}

	private static int weatherIcon(IndexActivity activity) {
		// Returns the resource id the background was created from, so tests can compare it with
		// R.drawable ids.
		return shadowOf(activity.findViewById(R.id.home_acitivty_top_weather_img).getBackground()).getCreatedFromResId();
	}

	private void key(IndexActivity activity, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		// Idling after the key pair runs whatever the handlers posted, such as an activity start
		// or a focus change.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void installLaunchable(String packageName) {
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		// Registering a MAIN/LAUNCHER filter is what lets the package manager return a launch
		// intent for the package.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	private Intent nextActivity() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void homeScreenShowsTilesAndRedrawsTheClock() throws Exception {
		IndexActivity activity = start(domain);
		GridView middle = grid(activity, R.id.home_activity_grid);
		assertEquals(8, middle.getChildCount());
		assertEquals(4, grid(activity, R.id.home_other).getChildCount());
		View first = middle.getChildAt(0);
		assertEquals("党建资讯", ((TextView) first.findViewById(R.id.home_gird_item_text)).getText().toString());
		assertEquals(R.drawable.home_zixun_focus, shadowOf(first.findViewById(R.id.launcher_item).getBackground()).getCreatedFromResId());
		assertEquals("我的定制", ((TextView) middle.getChildAt(7).findViewById(R.id.home_gird_item_text)).getText().toString());

		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(activity, R.id.home_activity_day_time_txt));
		assertEquals(new SimpleDateFormat("EEEE").format(new Date()), text(activity, R.id.home_activity_week_time_txt));
		((TextView) activity.findViewById(R.id.home_activity_date_time_txt)).setText("");
		// The clock text was blanked first, so a time appearing after 5 s of looper time shows a
		// periodic redraw and not the first one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(text(activity, R.id.home_activity_date_time_txt).matches("\\d\\d:\\d\\d"));
		controller.pause().stop().destroy();
		((TextView) activity.findViewById(R.id.home_activity_date_time_txt)).setText("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// After destroy the blanked clock stays empty, so the redraw stops along with the
		// activity.
		assertEquals("", text(activity, R.id.home_activity_date_time_txt));
	}

	@Test
	public void regionAndWeatherComeFromTheMediaCloud() throws Exception {
		IndexActivity activity = startAndWaitForWeather();
		assertEquals("北京", text(activity, R.id.home_activity_address_txt));
		// The area id from the region answer is saved in the location preferences.
		assertEquals("101010300", app.getSharedPreferences("location", Context.MODE_PRIVATE).getString("location_id", ""));
		assertEquals("多云", text(activity, R.id.home_activity_bottom_weather_txt));
		assertEquals("8℃~-3℃", text(activity, R.id.home_activity_bottom_temperature_txt));
		// Either icon passes because day or night depends on the hour the test runs.
		assertTrue(weatherIcon(activity) == R.drawable.day_weather_01 || weatherIcon(activity) == R.drawable.night_weather_01);
	}

	@Test
	public void weatherIconIsDayWithinTheDayBoundsAndNightOutside() throws Exception {
		String fakeDomain = startFake();
		fakeRegion = "{\"data\":{\"areaId\":\"101020100\",\"equipAreaInfo\":\"上海\"}}";
		// Bounds spanning the whole day give the day icon for almost any hour.
		fakeWeather = weather("00:00|23:59");
		IndexActivity activity = start(fakeDomain);
		TestSupport.idleUntil(() -> activity.findViewById(R.id.home_acitivty_top_weather_img).getBackground() != null);
		assertEquals(R.drawable.day_weather_07, weatherIcon(activity));
		assertEquals("小雨", text(activity, R.id.home_activity_bottom_weather_txt));

		int hour = Integer.parseInt(new SimpleDateFormat("HH").format(new Date()));
		// Bounds on the half of the day without the current hour force the night icon; at 15:00,
		// for example, the day becomes 00:00|11:59.
		fakeWeather = weather(hour < 12 ? "12:00|23:59" : "00:00|11:59");
		// WEATHER_ACTION makes the activity fetch the weather again, picking up the new
		// fakeWeather.
		app.sendBroadcast(new Intent(IndexActivity.WEATHER_ACTION));
		TestSupport.idleUntil(() -> weatherIcon(activity) == R.drawable.night_weather_07);
	}

	@Test
	public void portalAnswersOpenTheBrowser() throws Exception {
		String fakeDomain = startFake();
		// An HTML answer in place of JSON: the activity takes the url parameter from the redirect
		// and opens it with ACTION_VIEW.
		fakeRegion = "<html><script>location.href='http://captive.example/login?arubalp=1&url=http://captive.example/auth'</script></html>";
		start(fakeDomain);
		TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent portal = nextActivity();
		assertEquals(Intent.ACTION_VIEW, portal.getAction());
		assertEquals("http://captive.example/auth", portal.getDataString());

		// Text without a url parameter leads to the fixed portal address, not the address in the
		// text.
		fakeRegion = "redirected to http://gateway.example/";
		// A connectivity change makes the activity request the region again.
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals("http://www.portal.example/", nextActivity().getDataString());
	}

	@Test
	public void regionErrorFallsBackToBeijing() throws Exception {
		// The region call to port 1 fails, yet the weather still loads and the tiles pass 北京 as
		// region.
		IndexActivity activity = start("127.0.0.1:1");
		TestSupport.idleUntil(() -> !text(activity, R.id.home_activity_bottom_temperature_txt).isEmpty());
		assertEquals("8℃~-3℃", text(activity, R.id.home_activity_bottom_temperature_txt));
		grid(activity, R.id.home_activity_grid).performItemClick(null, 1, 1);
		assertEquals("北京", nextActivity().getStringExtra("region"));
	}

	@Test
	public void chooserStoresTheDomainAndFetchesTheRegion() throws Exception {
		IndexActivity activity = start(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The second chooser entry is jdh.media.example; picking it stores the domain and closes
		// the dialog.
		shadowOf(dialog).clickOnItem(1);
		assertEquals("jdh.media.example", Settings.System.getString(app.getContentResolver(), "net_domain"));
		assertFalse(dialog.isShowing());
		TestSupport.idleUntil(() -> text(activity, R.id.home_activity_address_txt).equals("北京"));
		Intent service;
		// Several services may start, so skip ahead to the one carrying the chosen domain.
		do {
			service = shadowOf(app).getNextStartedService();
		} while (!"jdh.media.example".equals(service.getStringExtra("net_domain")));
	}

	@Test
	public void tilesAndColourKeysStartTheMediaApp() throws Exception {
		IndexActivity activity = startAndWaitForWeather();
		// The tile position becomes the media_category extra; the intent also carries the region
		// and the domain.
		grid(activity, R.id.home_activity_grid).performItemClick(null, 3, 3);
		Intent intent = nextActivity();
		assertEquals(new ComponentName("com.lorvivel.media", "com.lorvivel.media.activity.MediaActivity"), intent.getComponent());
		assertEquals("3", intent.getStringExtra("media_category"));
		assertEquals("北京", intent.getStringExtra("region"));
		assertEquals(domain, intent.getStringExtra("net_domain"));

		// Key codes 183, 184, 185 and 186 open media categories 5, 3, 1 and 0.
		int[][] keys = {{183, 5}, {184, 3}, {185, 1}, {186, 0}};
		for (int[] k : keys) {
			key(activity, k[0]);
			assertEquals(Integer.toString(k[1]), nextActivity().getStringExtra("media_category"));
		}
	}

	@Test
	public void configReceiverChangesWhatKey185Opens() throws Exception {
		IndexActivity activity = start(domain);
		// This extra changes the category that key 185 opens from 1 to 2.
		app.sendBroadcast(new Intent(ConfigReceiver.CONFIG_ACTION).putExtra("jiangtang_type", "shenqu"));
		shadowOf(Looper.getMainLooper()).idle();
		key(activity, 185);
		assertEquals("2", nextActivity().getStringExtra("media_category"));
	}

	@Test
	public void bottomTilesOpenTheirTargets() throws Exception {
		IndexActivity activity = start(domain);
		GridView bottom = grid(activity, R.id.home_other);
		bottom.performItemClick(null, 0, 0);
		// Before installLaunchable the first bottom tile's package has no launch intent, so
		// nothing starts.
		assertNull(nextActivity());
		installLaunchable("com.android.rockchip");
		bottom.performItemClick(null, 0, 0);
		assertEquals("com.android.rockchip", nextActivity().getComponent().getPackageName());
		installLaunchable("com.android.settings");
		bottom.performItemClick(null, 1, 1);
		assertEquals("com.android.settings", nextActivity().getComponent().getPackageName());
		bottom.performItemClick(null, 2, 2);
		// The third bottom tile shows a dialog instead of starting an activity.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		bottom.performItemClick(null, 3, 3);
		assertEquals("http://www.portal.example/", nextActivity().getDataString());
	}

	@Test
	public void remoteControlMovesBetweenTheGridsAndZooms() throws Exception {
		IndexActivity activity = start(domain);
		GridView middle = grid(activity, R.id.home_activity_grid);
		GridView bottom = grid(activity, R.id.home_other);
		middle.setSelection(3);
		// Idling applies the selection before the key moves away from it.
		shadowOf(Looper.getMainLooper()).idle();
		key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(4, middle.getSelectedItemPosition());
		// The newly selected tile is scaled to 1.02 and the tile it left returns to 1.0.
		assertEquals(1.02f, middle.getSelectedView().getScaleX(), 0.001f);
		assertEquals(1.0f, middle.getChildAt(3).getScaleX(), 0.001f);
		key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(3, middle.getSelectedItemPosition());

		middle.setSelection(5);
		shadowOf(Looper.getMainLooper()).idle();
		// Down from position 5 moves focus to the bottom grid at its first tile.
		key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(bottom.hasFocus());
		assertEquals(0, bottom.getSelectedItemPosition());
		key(activity, KeyEvent.KEYCODE_DPAD_UP);
		assertTrue(middle.hasFocus());

		key(activity, KeyEvent.KEYCODE_BACK);
		// Back does not close the home screen.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void broadcastsRedrawReloadAndExit() throws Exception {
		IndexActivity activity = startAndWaitForWeather();
		((TextView) activity.findViewById(R.id.home_activity_day_time_txt)).setText("");
		app.sendBroadcast(new Intent(IndexActivity.TIME_ACTION));
		TestSupport.idleUntil(() -> !text(activity, R.id.home_activity_day_time_txt).isEmpty());

		((TextView) activity.findViewById(R.id.home_activity_bottom_temperature_txt)).setText("");
		app.sendBroadcast(new Intent(IndexActivity.WEATHER_ACTION));
		TestSupport.idleUntil(() -> !text(activity, R.id.home_activity_bottom_temperature_txt).isEmpty());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = cm.getActiveNetworkInfo();
		// With no active network the connectivity broadcast must not refresh the region, which is
		// checked after a short wait.
		shadowOf(cm).setActiveNetworkInfo(null);
		((TextView) activity.findViewById(R.id.home_activity_address_txt)).setText("");
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", text(activity, R.id.home_activity_address_txt));
		shadowOf(cm).setActiveNetworkInfo(connected);
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		TestSupport.idleUntil(() -> text(activity, R.id.home_activity_address_txt).equals("北京"));

		// EXIT_ACTION finishes the activity.
		app.sendBroadcast(new Intent(IndexActivity.EXIT_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void resumeStartsBothUpdateServicesWithTheDomain() throws Exception {
		start(domain);
		// resume starts the update and the upgrade packages' services in that order, both with the
		// same action and the domain.
		for (String pkg : new String[] {"com.lorvivel.update", "com.lorvivel.upgrade"}) {
			Intent service = shadowOf(app).getNextStartedService();
			assertEquals(pkg, service.getPackage());
			assertEquals("com.lorvivel.update.service.action", service.getAction());
			assertEquals(domain, service.getStringExtra("net_domain"));
		}
	}
}
