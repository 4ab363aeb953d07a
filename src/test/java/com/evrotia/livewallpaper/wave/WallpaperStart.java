// The start under Robolectric (not a test: surefire runs it only when named with -Dtest).
// wallpaper: the host binds and shows the wallpaper, in preview with -Dpreview=true, lets it run
// for -Dseconds=N (3 by default) and prints what it drew and its state.
// launcherIcon: opens MyThemes and prints the offer that it shows.
package com.evrotia.livewallpaper.wave;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadow.api.Shadow;

/**
 * Runs the wallpaper as a demo on the same 480 by 800 screen as the tests and reports on standard
 * output. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class WallpaperStart {
	/**
	 * Labels for scene numbers 0 to 4, looked up by engine.scene in the report.
	 */
	static final String[] SCENES = { "sunrise", "morning", "noon", "dusk", "night" };

	@Test
	public void wallpaper() throws Exception {
		// Boolean.getBoolean reads the system property "preview" and gives false when it is unset.
		WallpaperHost host = new WallpaperHost(Boolean.getBoolean("preview"));
		host.show(true);
		ShadowLegacyCanvas canvas = Shadow.extract(host.canvas());
		// Cleared after showing, so the counts below cover only the timed run.
		canvas.resetCanvasHistory();
		// in real time, as the scene timer runs on its own thread
		for (int ms = 0; ms < 1000 * Integer.getInteger("seconds", 3); ms += 40) {
			// Steps of 40 ms: the default of 3 seconds makes 75 steps, each advancing the looper's
			// clock and then sleeping the same time on the wall clock.
			host.idle(40);
			Thread.sleep(40);
		}
		WaveWallpaperEngine engine = host.engine;
		System.out.println("wallpaper " + host.service.screenWidth + "x" + host.service.screenHeight
				+ (engine.isPreview() ? ", in preview" : ""));
		Map<String, Integer> bitmaps = new TreeMap<>();
		// Each "drawable/name" in the description counts as one draw of that bitmap; for example,
		// a cloud drawn in all 75 frames maps to 75. The TreeMap prints the names sorted.
		Matcher drawn = Pattern.compile("drawable/(\\w+)").matcher(canvas.getDescription());
		while (drawn.find()) {
			bitmaps.merge(drawn.group(1), 1, Integer::sum);
		}
		// Halved because each frame draws two paths, sky then water, as WaveWallpaperTest checks.
		System.out.println("drew " + canvas.getPathPaintHistoryCount() / 2 + " frames of sky and water; bitmaps: "
				+ bitmaps);
		int active = 0;
		// The bubbles come out as Object, hence the cast for each one.
		for (Object bubble : engine.bubbles) {
			active += ((WaveParticle) bubble).bursting ? 1 : 0;
		}
		// The water level is the y of the first wave point, counted from the top, so a larger
		// number means lower water.
		System.out.println("scene " + engine.scene + " (" + SCENES[engine.scene] + "), water level "
				+ ((WaveSegment) engine.wavePoints.get(0)).y + ", bubbles " + engine.bubbles.size()
				+ " (" + active + " bursting)");
		// Started activities are drained from the queue, while the broadcast list below is read
		// without removing anything.
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			System.out.println("started " + intent.getComponent().getShortClassName());
		}
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			System.out.println("broadcast " + intent.getAction());
		}
	}

	@Test
	public void launcherIcon() {
		MyThemes themes = Robolectric.setupActivity(MyThemes.class);
		// The standard message view exists only once the dialog is shown, which onCreate has done
		// by now.
		TextView message = themes.exitDialog.findViewById(android.R.id.message);
		System.out.println("MyThemes shows: \"" + message.getText() + "\" ["
				+ themes.exitDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).getText() + "]");
	}
}
