/*
 * Drives the launcher's home activity through Robolectric's create, start, resume and visible
 * steps against the local server from TestSupport, then reports what the screen shows. The order
 * is fixed: singletons are reset and net_domain is written before the activity is built, so both
 * are in place when its create step runs. The test then waits on the temperature text, prints the
 * labelled fields and both grids' titles, and renders the window into a PNG.
 */
package com.lorvivel.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lorvivel.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The launcher's start, with Robolectric as its host: the stand-in server in-process, net_domain
 * and the HTTP proxy pointed at it, IndexActivity created, started, resumed and shown; prints what
 * the home screen shows and writes target/launcher.png. Run: mvn -q test -Dtest=LauncherStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart {
	@Test
	public void start() throws Exception {
		TestSupport.resetSingletons();
		int port = TestSupport.server().getPort();
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), "net_domain", "127.0.0.1:" + port);
		IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).create().start().resume().visible().get();
		// The temperature field is the readiness signal, so every print below runs only after it
		// has text.
		TestSupport.idleUntil(() -> text(activity, R.id.home_activity_bottom_temperature_txt).length() > 0);

		System.out.println("address:     " + text(activity, R.id.home_activity_address_txt));
		System.out.println("date:        " + text(activity, R.id.home_activity_day_time_txt));
		System.out.println("time:        " + text(activity, R.id.home_activity_date_time_txt));
		System.out.println("weekday:     " + text(activity, R.id.home_activity_week_time_txt));
		System.out.println("weather:     " + text(activity, R.id.home_activity_bottom_weather_txt));
		System.out.println("temperature: " + text(activity, R.id.home_activity_bottom_temperature_txt));
		// getChildCount counts only the item views the GridView has laid out, not every adapter
		// entry, so off-screen items are not listed.
		System.out.println("middle grid: " + titles((GridView) activity.findViewById(R.id.home_activity_grid)));
		System.out.println("bottom grid: " + titles((GridView) activity.findViewById(R.id.home_other)));

		View root = activity.getWindow().getDecorView();
		// The qualifiers give a 960×540 dp screen, which at mdpi is 960×540 pixels. A view that is
		// not yet laid out has zero size, and createBitmap would then throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// Drawing fills the bitmap with real pixels only because the class runs in NATIVE graphics
		// mode.
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws if target
		// does not exist.
		File png = new File("target/launcher.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot:  " + png.getAbsolutePath());
	}

	private static String text(IndexActivity activity, int id) {
		// If the id is missing, findViewById returns null and this throws.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String titles(GridView grid) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < grid.getChildCount(); i++) {
			// The separator is skipped only before the first title.
			sb.append(i == 0 ? "" : ", ").append(((TextView) grid.getChildAt(i).findViewById(R.id.home_gird_item_text)).getText());
		}
		return sb.toString();
	}
}
