/*
 * Robolectric tests of the wallpaper engine. Each test builds a WallpaperHost, then shows,
 * touches, shakes or resizes it while the main looper's clock is advanced by hand. Settings go
 * into the default shared preferences before the host is built or shown again, the points at which
 * these tests expect the engine to read them. Drawing is checked through the shadow canvas: path
 * counts give frames, the first path's shader gives the sky colours, and the description lists the
 * bitmaps drawn. Engine state such as wavePoints and bubbles is read directly from package-visible
 * fields.
 */
package com.evrotia.livewallpaper.wave;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class WaveWallpaperTest {

	/**
	 * Booleans are stored with putBoolean and every other value as a String. commit writes
	 * synchronously, so a host built next reads the new value.
	 */
	static void pref(String key, Object value) {
		Context app = RuntimeEnvironment.getApplication();
		if (value instanceof Boolean) {
			PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, (Boolean) value).commit();
		} else {
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, (String) value).commit();
		}
	}

	/**
	 * Every call returns the same canvas object, so its shadow keeps collecting history until it
	 * is reset.
	 */
	static ShadowLegacyCanvas drawn(WallpaperHost host) {
		return Shadow.extract(host.canvas());
	}

	static int[] skyColors(ShadowLegacyCanvas canvas) {
		// The gradient keeps its colours in mColorLongs as packed long colours. Color.toArgb turns
		// each one back into an ARGB int that can be compared with a row of wavePalette.
		long[] colors = ReflectionHelpers.getField(canvas.getDrawnPathPaint(0).getShader(), "mColorLongs");
		int[] argb = new int[colors.length];
		for (int i = 0; i < colors.length; i++) {
			argb[i] = Color.toArgb(colors[i]);
		}
		return argb;
	}

	/**
	 * end.y of the point at index, which these tests read as the push waiting on it: 0 when
	 * nothing has pushed it.
	 */
	static double impulse(WaveWallpaperEngine engine, int index) {
		return ((WaveSegment) engine.wavePoints.get(index)).end.y;
	}

	@Test
	public void wallpaperDrawsFramesWhileVisible() throws Exception {
		// Scene 2 is noon, which fixes palette row 2 and the day clouds.
		pref("scene", "2");
		WallpaperHost host = new WallpaperHost(false);
		WaveWallpaperEngine engine = host.engine;
		assertEquals(480, host.service.screenWidth);
		// Nine points at width 480, spaced 120 px from x = -240, put the last at -240 + 8 * 120 =
		// 720.
		assertEquals(9, engine.wavePoints.size());
		host.show(true);
		drawn(host).resetCanvasHistory();
		// 50 paths at two a frame make 25 frames in 1000 ms, one every 40 ms.
		host.idle(1000);
		ShadowLegacyCanvas canvas = drawn(host);
		// two paths a frame, sky then water
		assertEquals(50, canvas.getPathPaintHistoryCount());
		assertArrayEquals(engine.wavePalette[2], skyColors(canvas));
		assertTrue(canvas.getDescription().contains("drawable/cloud_day_1"));
		assertTrue(canvas.getDescription().contains("drawable/heart with ColorMatrixColorFilter"));
		// one bubble on the surface's creation, then one every 400 ms
		assertEquals(3, engine.bubbles.size());

		// a random wave point is kicked every second
		host.idle(4000);
		double kicked = 0;
		for (int i = 0; i < engine.wavePoints.size(); i++) {
			// Absolute values, so kicks up and down cannot cancel out in the sum.
			kicked += Math.abs(impulse(engine, i));
		}
		assertNotEquals(0, kicked, 0);

		host.show(false);
		drawn(host).resetCanvasHistory();
		// 400 ms with no paths at all shows that the frame loop stopped, not that it merely
		// slowed.
		host.idle(400);
		assertEquals(0, drawn(host).getPathPaintHistoryCount());
	}

	@Test
	public void pastQuantityTheOldestBubbleBursts() throws Exception {
		pref("bubble_quantity", "2");
		WallpaperHost host = new WallpaperHost(false);
		host.show(true);
		// The run covers spawns at 0, 400, 800 and 1200 ms.
		host.idle(1200);
		// 4 bubbles: the count passed 2 on the 4th spawn, which burst the first
		assertTrue(((WaveParticle) host.engine.bubbles.get(0)).bursting);
		// Only the oldest bubble is marked, and 6 splashes is what a burst is expected to make.
		assertFalse(((WaveParticle) host.engine.bubbles.get(1)).bursting);
		assertEquals(6, ((WaveParticle) host.engine.bubbles.get(0)).splashCount);
	}

	@Test
	public void tapBurstsTheNearestBubbleIntoSplashes() throws Exception {
		WallpaperHost host = new WallpaperHost(false);
		host.show(true);
		WaveParticle bubble = (WaveParticle) host.engine.bubbles.get(0);
		// a tap farther than 150 px bursts nothing
		host.touch(MotionEvent.ACTION_DOWN, bubble.x, bubble.bottomY - 200);
		host.touch(MotionEvent.ACTION_UP, bubble.x, bubble.bottomY - 200);
		assertFalse(bubble.bursting);

		// 100 px to the side on the same row is within range, so the down press alone bursts the
		// bubble, with no up needed.
		host.touch(MotionEvent.ACTION_DOWN, bubble.x + 100, bubble.bottomY);
		assertTrue(bubble.bursting);
		host.idle(40);
		// One 40 ms frame later, the trail holds one entry per splash.
		assertEquals(bubble.splashCount, bubble.trail.size());
		// After 2 s the burst has run its course and the bubble has left the list.
		host.idle(2000);
		assertFalse(host.engine.bubbles.contains(bubble));
	}

	@Test
	public void dragPushesTheWavePointsNearTheFinger() throws Exception {
		WallpaperHost host = new WallpaperHost(false);
		host.show(true);
		// points lie every 120 px from x = -240, on the water at y = 320
		host.touch(MotionEvent.ACTION_DOWN, 240, 280);
		// The finger at x 240 lies on point 4 (-240 + 4 * 120) and crosses the water line. Point
		// 1, at x -120, is 360 px away and stays at 0.
		host.touch(MotionEvent.ACTION_MOVE, 240, 340);
		host.idle(40);
		assertTrue(impulse(host.engine, 4) > 0);
		assertEquals(0, impulse(host.engine, 1), 0);
	}

	@Test
	public void sceneFixesPaletteAndDecoration() throws Exception {
		// Expected bitmap for each scene index: day clouds for 0 to 2, dawn clouds at dusk, and
		// the moon at night.
		String[] decoration = { "cloud_day_1", "cloud_day_1", "cloud_day_1", "cloud_dawn_1", "moon" };
		for (int scene = 0; scene <= 4; scene++) {
			pref("scene", String.valueOf(scene));
			WallpaperHost host = new WallpaperHost(false);
			host.show(true);
			drawn(host).resetCanvasHistory();
			host.idle(40);
			assertEquals(scene, host.engine.scene);
			assertArrayEquals(host.engine.wavePalette[scene], skyColors(drawn(host)));
			assertTrue(drawn(host).getDescription().contains("drawable/" + decoration[scene]));
			// Destroyed each round, so the next host starts fresh and the old engine stops
			// drawing.
			host.destroy();
		}
	}

	@Test
	public void autoSceneFollowsTheHourAndCyclesInPreview() throws Exception {
		// Scene 5 lies past the five fixed scenes and selects the hour-based mode. "no_more" keeps
		// the preview from starting AlertActivity.
		pref("scene", "5");
		pref("no_more", true);
		WallpaperHost host = new WallpaperHost(true);
		host.show(true);
		// The test reads the same clock as the engine, so the values match unless the hour turns
		// between these lines.
		int scene = host.engine.hourToScene[Calendar.getInstance().get(Calendar.HOUR_OF_DAY)];
		assertEquals(scene, host.engine.scene);
		// shown again, it keeps one switch per period
		host.show(false);
		host.show(true);
		// preview switches every 2 s, on the timer's own thread
		Thread.sleep(2500);
		// One switch from s gives (s + 1) % 5, so night (4) wraps to sunrise (0). 2.5 s allows one
		// 2 s switch but not two.
		assertEquals((scene + 1) % 5, host.engine.scene);
	}

	@Test
	public void bubbleSettingsApplyWhenShown() throws Exception {
		WallpaperHost host = new WallpaperHost(false);
		host.show(true);
		// Lets a second bubble spawn under the current style before the style changes.
		host.idle(400);
		pref("bubble_style", "0");
		host.show(false);
		host.show(true);
		for (Object bubble : host.engine.bubbles) {
			// Every bubble must carry an alternate tint after the re-show, including those spawned
			// before.
			assertTrue(contains(host.engine.bubbleTintsAlt, ((WaveParticle) bubble).color));
		}

		pref("bubble_appear", false);
		host.show(false);
		host.show(true);
		host.idle(1000);
		// Bubbles turned off: re-showing leaves none, and a full second spawns none.
		assertEquals(0, host.engine.bubbles.size());
	}

	static boolean contains(int[] tints, int color) {
		for (int tint : tints) {
			if (tint == color) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void shakeJigglesTheWaterWhileOn() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is added to the shadow SensorManager so the engine has one to register
		// with.
		shadowOf(sensors).addSensor(accelerometer);
		pref("gravity_sensitive", true);
		WallpaperHost host = new WallpaperHost(false);
		host.show(true);
		// Showing registers exactly one listener.
		assertEquals(1, shadowOf(sensors).getListeners().size());
		Thread.sleep(5);
		shake(sensors, accelerometer, 300);
		// a reading within 100 ms of the last one is dropped
		shake(sensors, accelerometer, 0);
		double pushed = 0;
		for (int i = 0; i < host.engine.wavePoints.size(); i++) {
			pushed += impulse(host.engine, i);
		}
		// A signed sum that must be exactly 10, so the 300 reading counted and the 0 right after
		// it did not.
		assertEquals(10, pushed, 0);
		// hidden, the accelerometer is let go, and taken again when shown
		host.show(false);
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		host.show(true);
		assertEquals(1, shadowOf(sensors).getListeners().size());
		host.destroy();
		// Destroying the host also releases the listener.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());

		pref("gravity_sensitive", false);
		host = new WallpaperHost(false);
		host.show(true);
		// With the setting off, the new host registers nothing, even when shown.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	/**
	 * Sends the same value on all three axes to every registered listener as one reading with
	 * timestamp 0.
	 */
	static void shake(SensorManager sensors, Sensor accelerometer, float value) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setTimestamp(0).setValues(new float[] { value, value, value }).build());
	}

	static Intent battery(int level) {
		// The scale is fixed at 100, so the level reads as a percentage: battery(50) gives 0.5.
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100);
	}

	@Test
	public void waterLevelFollowsTheBattery() throws Exception {
		// Sticky, so the engine gets this broadcast as soon as it registers its receiver while the
		// host is being built.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(battery(50));
		WallpaperHost host = new WallpaperHost(false);
		// 800 - 800 * 0.5 * 0.6
		assertEquals(560, ((WaveSegment) host.engine.wavePoints.get(0)).y);
		// A normal broadcast reaches BatteryReceiver once the looper idles. 10 percent would give
		// 800 - 800 * 0.1 * 0.6 = 752.
		RuntimeEnvironment.getApplication().sendBroadcast(battery(10));
		host.idle(0);
		// 752 is capped at 90% of the height
		assertEquals(720, ((WaveSegment) host.engine.wavePoints.get(0)).y);
	}

	@Test
	public void resizeRelaysThePointsAndDestroyStopsAll() throws Exception {
		pref("scene", "5");
		WallpaperHost host = new WallpaperHost(false);
		host.show(true);
		// Called directly with an 800 by 480 surface. The spacing becomes 200, from x = -400, so
		// point 8 is at -400 + 8 * 200 = 1200, and the water sits 480 * 0.6 = 288 above the
		// bottom.
		host.engine.onSurfaceChanged(host.engine.getSurfaceHolder(), PixelFormat.RGBX_8888, 800, 480);
		WaveSegment last = (WaveSegment) host.engine.wavePoints.get(8);
		assertEquals(200 * 6, last.x);
		assertEquals(480 - 288, last.y);

		// Taken before destroy, so the check after it reads the same canvas.
		ShadowLegacyCanvas canvas = drawn(host);
		host.destroy();
		canvas.resetCanvasHistory();
		host.idle(400);
		assertEquals(0, canvas.getPathPaintHistoryCount());
		// Destroy is expected to unregister every receiver, the battery one included.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
		try {
			// A cancelled java.util.Timer throws IllegalStateException on schedule, so reaching
			// the throw below means destroy left the timer running.
			host.engine.sceneTimer.schedule(new SceneSwitchTask(host.engine), 1000);
			throw new AssertionError("the scene timer still runs");
		} catch (IllegalStateException cancelled) {
		}
	}
}
