/*
 * Animates a water-surface wallpaper. Each frame, a row of wave segments that reaches past both
 * screen edges is stepped as a damped spring, then painted as a sky gradient above and a water
 * gradient below, with a moon or clouds on top and tinted heart bubbles that float at the surface
 * and burst into splashes. The loop is frameTask posted on handler: it calls drawFrame, addBubble
 * and kickWavePoint and reposts while visible is true. Touch drags feed velocity and lastTouch,
 * which drawWaves turns into pushes on nearby points. Preferences are reread each time the
 * wallpaper is shown.
 */
package com.evrotia.livewallpaper.wave;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.go.livewallpaper.downloadGL.DownloadGuide;
import com.go.livewallpaper.downloadGL.LauncherCheck;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;

/**engine of waves, represents a whole wallpaper.**/
class WaveWallpaperEngine extends WallpaperService.Engine implements GestureDetector.OnGestureListener,
		ShakeListener {

	WaveWallpaperEngine(WaveWallpaperService service) {
		// An Engine is an inner class of WallpaperService, so it must be built against the service
		// instance.
		service.super();
		this.service = service;
		// Field initializers, including tideScale = 1, run before this line, so a screen height of
		// 800 gives 800 - 480 = 320 pixels from the top.
		waterLevelY = service.screenHeight - (int) (service.screenHeight * tideScale * 0.6f);

		damping = 0.75;
		dampingRatio = 1.14;
		tensionFactor = 0.09;

		touchRadius = 200;
		// The division by 60 is integer division and happens before rounding, so a 480-pixel-wide
		// screen gives 8. setUp and resize divide the width by pointCount - 4, so pointCount must
		// exceed 4, which needs a width of at least 300.
		pointCount = Math.round(service.screenWidth / 60);

		bubbleRiseDamping = 1.07;
		bubbleDampingFar = 1.02;

		// Timings are in milliseconds and advance by frameDelay per frame: a new bubble every 10
		// frames, a random wave kick every 25 frames, and a burst that lasts 50 frames.
		frameDelay = 40;
		spawnInterval = 400;
		waveInterval = 1000;
		bubbleLifetime = 2000;
		spawnTimer = 0;
		waveTimer = 0;
		pendingBubbleTicks = 0;
		bubbleQuantity = 25;
		bubbleBaseSize = 15;
		bubbleSplitCount = 6;
		bubbleSize = bubbleBaseSize;

		touching = false;
		dirty = false;

		velocity = new WavePoint(this);
		lastTouch = new WavePoint(this);
		wavePoints = new ArrayList();
		bubbles = new ArrayList();

		// Rows are indexed by scene 0 to 4. Each row must have as many colors as the matching row
		// of waveGradientOffsets, because both go into one LinearGradient.
		wavePalette = new int[][] {
				{ 0xff00a3d6, 0xffffffff },
				{ 0xff0083d5, 0xffffffff },
				{ 0xff026cff, 0xffe2ebfa },
				{ 0xff0f4397, 0xff9282a6, 0xffffee93 },
				{ 0xff001563, 0xff022e4b, 0xff81c8c0 } };

		// These are the water colors per scene. The dusk and night rows list the sky colors in
		// reverse order.
		wavePaletteAlt = new int[][] { { 0xff00a3d6, 0xffffffff },
				{ 0xff0083d5, 0xffffffff }, { 0xff026cff, 0xffe2ebfa },
				{ 0xffffee93, 0xff9282a6, 0xff0f4397 },
				{ 0xff81c8c0, 0xff022e4b, 0xff001563 } };

		// drawBubbles turns a tint's red, green and blue channels into color matrix offsets.
		// bubbleStyle chooses between this array and bubbleTintsAlt.
		bubbleTints = new int[] { 0x9900fff6, 0x99de8fff, 0x9984ff00 };
		bubbleTintCount = bubbleTints.length;

		bubbleTintsAlt = new int[] { 0x99ffffff, 0x990c97c9, 0x99005b90,
				0x990062dc };
		bubbleTintCountAlt = bubbleTintsAlt.length;

		waveGradientOffsets = new float[][] { { 0, 1 }, { 0, 1 },
				{ 0, 1 }, { 0, 0.3f, 1 }, { 0, 0.4f, 1 } };

		waveGradientOffsetsAlt = new float[][] { { 0, 1 }, { 0, 1 },
				{ 0, 1 }, { 0, 0.2f, 1 }, { 0, 0.7f, 1 } };

		// Values 0 to 4 index the palettes. sceneAuto is the preference value that means follow
		// the clock, and sceneDay only selects the day clouds in drawClouds.
		sceneSunrise = 0;
		sceneMorning = 1;
		sceneNoon = 2;
		sceneDusk = 3;
		sceneNight = 4;
		sceneAuto = 5;
		sceneDay = -1;

		// Indexed by HOUR_OF_DAY 0 to 23: hours 0 to 4 and 19 to 23 give night, 5 to 7 sunrise, 8
		// to 11 morning, 12 to 16 noon, and 17 to 18 dusk.
		hourToScene = new int[] { sceneNight, sceneNight, sceneNight,
				sceneNight, sceneNight, sceneSunrise, sceneSunrise,
				sceneSunrise, sceneMorning, sceneMorning, sceneMorning,
				sceneMorning, sceneNoon, sceneNoon, sceneNoon, sceneNoon,
				sceneNoon, sceneDusk, sceneDusk, sceneNight, sceneNight,
				sceneNight, sceneNight, sceneNight };

		scene = 0;
		textSize = 20;

		scratchInts = new int[2];
		scratchFloats = new float[2];

		modeZero = 0;
		modeOne = 1;
		// With modeOne, onVisibilityChanged recolors bubbles from bubbleTints; any other style
		// value uses bubbleTintsAlt.
		bubbleStyle = modeOne;

		bubblesAppear = true;

		// frameTask is created once, so handler.removeCallbacks(frameTask) can find every pending
		// post. The receiver is registered in setUp and unregistered in onDestroy.
		frameTask = new WaveFrameTask(this);
		batteryReceiver = new BatteryReceiver(this);

	}

	/**
	 * Set by onVisibilityChanged and cleared by onSurfaceDestroyed. WaveFrameTask reposts itself
	 * only while this is true.
	 */
	boolean visible = false;
	/**
	 * The handler is created during construction, so frame posts run on the looper of the thread
	 * that built the engine.
	 */
	Handler handler = new Handler();
	private Paint paint = new Paint();
	/**the service this engine serves, also defines display bounds**/
	final WaveWallpaperService service;

	final double damping;
	final double dampingRatio;
	final double tensionFactor;
	final int touchRadius;
	int pointCount;

	final double bubbleRiseDamping;
	final double bubbleDampingFar;

	/** a heart-shaped bitmap drawn for the bubbles **/
	Bitmap heartBitmap;

	final int frameDelay;
	final int spawnInterval;
	final int waveInterval;
	final int bubbleLifetime;
	/**
	 * WaveFrameTask adds frameDelay to these each frame and resets them to 0 when they equal
	 * spawnInterval or waveInterval.
	 */
	int spawnTimer;
	int waveTimer;
	int pendingBubbleTicks;

	/** bubble count above which an existing bubble is burst when a new one is added */
	int bubbleQuantity;
	final int bubbleBaseSize;
	/** number of splashes a burst bubble splits into */
	final int bubbleSplitCount;
	int bubbleSize;
	
	/** resting y coordinate of the water surface, computed from the screen
	 * height and the tide scale.
	 */
	private int waterLevelY;
	/** scale applied to the water level */
	double tideScale = 1;
	
	boolean touching;
	boolean dirty;
	
	/** drag velocity of the last touch gesture, clamped to 40 pixels */
	WavePoint velocity;
	
	/** last touch position **/
	WavePoint lastTouch;
	
	/** points along the water surface **/
	ArrayList wavePoints;
	
	/** list of bubbles**/
	ArrayList bubbles;

	/**
	 * gradient colors of the area above the water, per scene
	 **/
	int[][] wavePalette;
	/** gradient colors of the water, per scene */
	int[][] wavePaletteAlt;
	/** bubble tints for style one */
	int[] bubbleTints;

	/** number of bubble tints for style one */
	final int bubbleTintCount;
	int[] bubbleTintsAlt;
	final int bubbleTintCountAlt;
	float[][] waveGradientOffsets;
	float[][] waveGradientOffsetsAlt;

	final int sceneSunrise;
	final int sceneMorning;
	final int sceneNoon;
	final int sceneDusk;
	final int sceneNight;
	final int sceneAuto;
	final int sceneDay;
	int[] hourToScene;

	/** scene info, depends on time of the day **/
	int scene;

	/**
	 * text size, raised on high resolution screens
	 **/
	int textSize;
	
	/**
	 * timer for switching scene hourly
	 */
	Timer sceneTimer;

	private GestureDetector gestureDetector;
	private ShakeDetector gravitySensor;
	int[] scratchInts;

	float[] scratchFloats;
	final int modeZero;
	final int modeOne;
	int bubbleStyle;
	boolean bubblesAppear;
	private boolean launcherChecked;

	/**
	 * the runnable task to draw a frame and update bubbles, created once at
	 * construction time.
	 */
	final Runnable frameTask;
	/**
	 * broadcast receiver registered for battery changes.
	 */
	private BroadcastReceiver batteryReceiver;

	@Override
	public void onCreate(SurfaceHolder surfaceHolder) {
		super.onCreate(surfaceHolder);
		if (isPreview()) {
			// In preview, AlertActivity opens unless the no_more preference is true. NEW_TASK is
			// needed to start an activity from a service context.
			SharedPreferences p = service.getSharedPreferences("com.evrotia.livewallpaper.wave_preferences", Context.MODE_PRIVATE);
			boolean noMore = p.getBoolean("no_more", false);
			if(!noMore){
				Intent intent = new Intent(service, AlertActivity.class); 
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				service.startActivity(intent);		
			}
		}
		setTouchEventsEnabled(true);
		// setUp builds the wave segments that resize and drawWaves index into, so it must run
		// before any surface callback.
		setUp();
		// prepare source for draw
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes what the engine started: the frame loop, the battery receiver registered in
		// setUp, and any scene timer from applyPreferences.
		handler.removeCallbacks(frameTask);
		service.unregisterReceiver(batteryReceiver);
		if (null != sceneTimer) {
			sceneTimer.cancel();
		}
			
	}

	@Override
	public void onOffsetsChanged(float xOffset, float yOffset, 
			float xStep, float yStep, int xPixels, int yPixels) {
		super.onOffsetsChanged(xOffset, yOffset, xStep, yStep, xPixels, yPixels);
	}

	@Override
	public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format,
			int width, int height) {
		super.onSurfaceChanged(surfaceHolder, format, width, height);
		resize(width, height);
	}

	@Override
	public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
		super.onSurfaceCreated(surfaceHolder);
		// Seeds one bubble when bubbles are on, then starts the frame loop.
		if (bubblesAppear) {
			addBubble();
		}
		handler.postDelayed(frameTask, frameDelay);
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
		super.onSurfaceDestroyed(surfaceHolder);
		// drawFrame sets this flag true on every drawn frame; it is cleared here as the surface
		// goes away.
		DownloadGuide.drawing = false;
		visible = false;
		handler.removeCallbacks(frameTask);

	}

	// gesture handling
	@Override
	public void onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		this.visible = visible;
		// When hidden, the frame loop and the shake sensor stop. When shown, every preference is
		// reread, existing bubbles are recolored, frameTask is posted again, and the launcher
		// check runs once per engine.
		if (!visible) {
			handler.removeCallbacks(frameTask);
			// the accelerometer is taken again when shown, if gravity_sensitive is on
			if (null != gravitySensor) {
				gravitySensor.stopListening();
			}
		} else {
			// reload preferences
			SharedPreferences p = service.getSharedPreferences("com.evrotia.livewallpaper.wave_preferences", Context.MODE_PRIVATE);
			applyPreferences(p);
			// Numbers are stored as strings, so a non-numeric value makes Integer.valueOf throw
			// NumberFormatException.
			bubbleQuantity = Integer
					.valueOf(p.getString("bubble_quantity", "25"));
			bubbleSize = Integer
					.valueOf(p.getString("bubble_size", "35"));
			if (service.screenHeight > 480) {
				bubbleSize += 5;
			}

			//1 bubble style

			bubbleStyle = Integer.valueOf(p.getString("bubble_style", "1"));
			// Each bubble gets a fresh random tint index plus its own position, reduced modulo the
			// tint count to stay in range. For example, a draw of 2 at position 3 with 3 tints
			// gives 5 % 3 = 2.
			int bubbleCount = bubbles.size();
			if (this.bubbleStyle == modeOne) {
				for (int i = 0; i < bubbleCount; i++) {
					((WaveParticle) bubbles.get(i)).color = bubbleTints[((int) (Math
							.random()
							* bubbleTintCount) + i) % bubbleTintCount];
				}
			} else {
				for (int i = 0; i < bubbleCount; i++) {
					((WaveParticle) bubbles.get(i)).color = bubbleTintsAlt[((int) (Math
							.random()
							* bubbleTintCountAlt) + i) % bubbleTintCountAlt];
				}
			}

			//2, bubble visibility
			bubblesAppear = p.getBoolean("bubble_appear", true);
			if (!bubblesAppear) {
				// Clearing also drops bubbles that are bursting, and WaveFrameTask stops spawning
				// while bubblesAppear is false.
				bubbles.clear();
			}

			//3, register orientation sensor
			if (p.getBoolean("gravity_sensitive", false)) {
				if (null != gravitySensor) {
					gravitySensor.startListening();
				}
			} else {
				if (null != gravitySensor) {
					gravitySensor.stopListening();
				}
			}

			// Posting again cannot pile up runs, because WaveFrameTask removes every pending
			// frameTask post before it reposts itself.
			handler.postDelayed(frameTask, frameDelay);
			if (!this.launcherChecked) {
				// If the launcher is installed, a broadcast asks it to hide the theme icon without
				// killing the process; otherwise a download guide is shown.
				if (LauncherCheck.isLauncherInstalled(service)) {
					Intent hideIcon = new Intent(
							"com.go.livewallpaper.action.hide_theme_icon");
					hideIcon.putExtra("isKillProcess", false);
					hideIcon.putExtra("thisPkgName", service.getPackageName());
					service.sendBroadcast(hideIcon);
				} else {
					DownloadGuide.showGuide( service.getApplicationContext(), service.getApplicationContext().getPackageName(), GOLauncherGuider.class.getName());
				}
				this.launcherChecked = true;
			}
		}
	}

	/**
	 * setup fields and organize required data
	 */
	private void setUp() {
		// drawBubbles scales this bitmap by its width to fit each bubble's radius.
		heartBitmap = BitmapFactory.decodeResource(service.getResources(), 
				R.drawable.heart);
		paint.setAntiAlias(true);
		gestureDetector = new GestureDetector(this);
		int x, y;

		/*** generate wave start points and init wave end points at starting line **/
		for (int i = 0; i <= pointCount; i++) {
			// The loop makes pointCount + 1 segments, spaced width / (pointCount - 4) apart and
			// starting two spacings left of the screen. Width 480 and pointCount 8 give a spacing
			// of 120 and x from -240 to 720, so both end segments sit off screen.
			WaveSegment w = new WaveSegment(this);
			x = service.screenWidth / (pointCount - 4) * (i - 2);
			y = waterLevelY;
			w.x = x;
			w.y = y;
			// resize later moves start to the real rest position. control.y starts as a small
			// random speed below 3, and index 10 is the divisor drawWaves applies to the spring
			// force.
			w.start = new WavePoint(this, 0, service.screenHeight* 0.5);
			w.control = new WavePoint(this, 0, Math.random() * 3);
			w.end = new WavePoint(this);
			w.index=10;
			wavePoints.add(w);

		}

		/**register battery level receiver**/
		service.registerReceiver(batteryReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));

		/** register gravity sensor **/
		gravitySensor = new ShakeDetector(service
				.getApplicationContext(), this);

	}

	final void drawFrame() {
		SurfaceHolder surfaceHolder = this.getSurfaceHolder();
		// lockCanvas returns null when the surface cannot be drawn, and the frame is then skipped.
		// Waves are painted first because their two paths cover the whole screen, then the sky
		// decoration, then bubbles on top. The finally block posts the canvas even when a draw
		// step throws.
		Canvas c = surfaceHolder.lockCanvas();

		if (c != null) {
			try {
				DownloadGuide.drawing = true;
				c.drawColor(Color.WHITE);
				drawWaves(c);
				drawScene(c);
				drawBubbles(c);
			} catch (Exception e) {
				return;
			} finally {
				surfaceHolder.unlockCanvasAndPost(c);
			}
		}
	}

	/** add a new bubble; once there are too many bubbles, the first one not
	 * yet bursting is burst.
	 */
	final void addBubble() {
		// Once the count exceeds bubbleQuantity, the earliest-added bubble that is not already
		// bursting starts its burst. It leaves the list only after bubbleLifetime, so with a limit
		// of 25 the list can briefly hold more than 26.
		if (bubbles.size() > this.bubbleQuantity) {
			WaveParticle bubble;
			for (int i = 0; i < bubbles.size(); i++) {
				bubble = (WaveParticle) bubbles.get(i);
				if (!bubble.bursting) {
					// splashCount is the number of splashes drawBubbles creates for this burst.
					bubble.splashCount = bubbleSplitCount;
					bubble.bursting = true;
					break;
				}
			}
		}
		WaveParticle bubble = new WaveParticle(this);
		bubbles.add(bubble);
	}

	/** push a random wave point by a random offset within the given buffer. */
	void kickWavePoint(int buffer) {

		// The offset is an integer from -buffer to buffer - 1, so a buffer of 6 gives -6 to 5. It
		// goes into end.y, which drawWaves adds to the point's speed on the next frame and then
		// decays.
		int index = (int) (Math.random() * wavePoints.size());
		WaveSegment w = (WaveSegment) wavePoints.get(index);
		int offset = (int) (Math.random() * (2 * buffer) - buffer);
		if (w != null) {
			// jiggle wavepoint
			w.end.y += offset;
		}
	}

	private double distance(WavePoint p1, WavePoint p2) {
		double x = p1.x - p2.x;
		double y = p1.y - p2.y;
		return Math.sqrt(x * x + y * y);
	}

	private WaveSegment nearestWavePoint(WavePoint ref) {
		double dist;
		// Only distances under 1000 pixels can win, so if every segment is farther away the first
		// segment is returned. Distances are truncated to whole pixels when kept.
		int minDist = 1000, index = 0;

		int pointCount = wavePoints.size();
		WaveSegment segment;
		WavePoint point;
		for (int i = 0; i < pointCount; i++) {
			segment = (WaveSegment) wavePoints.get(i);
			point = new WavePoint(this, segment.x, segment.y);
			dist = distance(point, ref);
			if (dist < minDist) {
				minDist = (int) dist;
				index = i;
			}
		}

		return ((WaveSegment) wavePoints.get(index));

	}

	/**interface method implementations here **/ 
	@Override
	public boolean onDown(MotionEvent e) {
		touching = true;
		WaveParticle bubble;
		// The bubble anchor (x, bottomY) nearest the raw touch position is marked bursting, but
		// only if it lies within 150 pixels.
		float bubbleDist = 1000;
		int bubbleIndex = 0;
		int length = bubbles.size();
		for (int i = 0; i < length; i++) {
			bubble = (WaveParticle) bubbles.get(i);
			float dist = (float) distance(new WavePoint(this, bubble.x,
					bubble.bottomY), new WavePoint(this, e.getRawX(), e
					.getRawY()));
			if (dist < bubbleDist) {
				bubbleDist = dist;
				bubbleIndex = i;
			}
		}
		if (bubbles.size() > 0 && bubbleDist < 150) {

			((WaveParticle) bubbles.get(bubbleIndex)).bursting = true;
		}

		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		followTouch(e2);

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		followTouch(e2);

		return false;
	}

	/** drag velocity follows the touch: per-axis delta from the previous touch, clamped to [-40, 40]. */
	private void followTouch(MotionEvent e) {
		// For example, a previous x of 100 and a new x of 170 give a delta of 70, which is clamped
		// to 40. The value persists between gestures until drawWaves decays it.
		velocity.x = Math.max(Math.min(e.getRawX() - lastTouch.x, 40), -40);
		velocity.y = Math.max(Math.min(e.getRawY() - lastTouch.y, 40), -40);
		lastTouch.x = e.getRawX();
		lastTouch.y = e.getRawY();
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * draw water modules upon the canvas given
	 */
	private void drawWaves(Canvas c) {
		// The spring model steps every segment except the first and last, which stay at rest off
		// screen. Two paths are built from the same curve: wavePath closes along the top of the
		// screen for the sky, and waveInvert closes along the bottom for the water.
		Path wavePath = new Path();
		Path waveInvert = new Path();
		WavePoint w;

		WaveSegment startSegment;
		startSegment = (WaveSegment)wavePoints.get(0);
		wavePath.moveTo(startSegment.x, startSegment.y);
		waveInvert.moveTo(startSegment.x, startSegment.y);

		int x, y;
		int pCount = wavePoints.size();
		for (int i = 1; i < pCount - 1; i++) {
			WaveSegment midSegment, preSegment, nexSegment;
			midSegment = (WaveSegment) wavePoints.get(i);
			preSegment = (WaveSegment) wavePoints.get(i - 1);
			nexSegment = (WaveSegment) wavePoints.get(i + 1);
			// figure out new height for wavepoint.

			int fixedHeight = 0;
			// fixedHeight is an int, so each += truncates. A point at y 300 with neighbors at 290
			// and 300 and rest at 300 gets 0.75 * 10 = 7.5, kept as 7, and 7 / 10 = 0, so
			// differences this small exert no force.
			fixedHeight += damping * (midSegment.y - preSegment.y);
			fixedHeight += damping * (midSegment.y - nexSegment.y);
			fixedHeight += 0.05 * (midSegment.y - midSegment.start.y);
			fixedHeight /= midSegment.index;

			// control.y acts as the point's speed. It gains the pending kick in end.y minus the
			// spring force, then both shrink by dampingRatio each frame, and the speed moves y.
			midSegment.control.y +=  midSegment.end.y  - fixedHeight;


			midSegment.control.y /= dampingRatio;
			midSegment.end.y /= dampingRatio;
			midSegment.y += midSegment.control.y;

			w = new WavePoint(this, midSegment.x, midSegment.y);

			// Only points within touchRadius of the last touch feel the drag, scaled by how close
			// the point's rest position is. A distance of 100 and a velocity.y of 40 add 0.5 *
			// 0.09 * 40 = 1.8 to end.y. velocity decays once per point in range.
			if (distance(lastTouch, w) < touchRadius) {
				double dist = distance(lastTouch, new WavePoint(this,midSegment.start.x,midSegment.start.y));

				velocity.x *= 0.98;
				velocity.y *= 0.98;
				midSegment.end.y += (1 - dist / touchRadius) * tensionFactor * velocity.y;
			}

			// Each curve uses the previous segment as its control and ends halfway to the current
			// segment, which smooths the line. The midpoints use integer division.
			wavePath.quadTo(preSegment.x, preSegment.y, 
					preSegment.x + (midSegment.x - preSegment.x) / 2,
					preSegment.y + (midSegment.y - preSegment.y) / 2);
			x = preSegment.x + (midSegment.x - preSegment.x) / 2;
			y = preSegment.y + (midSegment.y - preSegment.y) / 2;

			waveInvert.quadTo(preSegment.x, preSegment.y, x, y);
		}
		WaveSegment lastPoint = (WaveSegment)wavePoints.get(wavePoints.size() - 1);
		WaveSegment firstPoint = (WaveSegment) wavePoints.get(0);
		wavePath.lineTo(lastPoint.x, lastPoint.y);
		wavePath.lineTo(service.screenWidth, 0);
		wavePath.lineTo(0, 0);
		wavePath.lineTo(firstPoint.x, firstPoint.y);
		waveInvert.lineTo(lastPoint.x, lastPoint.y);
		waveInvert.lineTo(service.screenWidth, service.screenHeight);
		waveInvert.lineTo(0, service.screenHeight);
		waveInvert.lineTo(firstPoint.x, firstPoint.y);
		// minY and maxY are the highest and lowest surface points. The sky gradient therefore runs
		// from the top down to the lowest dip, and the water gradient from the highest crest to
		// the bottom. scene must be 0 to 4 to index the palettes.
		int maxY = 0;
		int minY = service.screenHeight;
		for (int i = 0; i < pCount; i++) {
			WaveSegment midPoint;
			midPoint = (WaveSegment) wavePoints.get(i);
			if (midPoint.y < minY) {
				minY = midPoint.y;
			}
			if (midPoint.y > maxY) {
				maxY = midPoint.y;
			}
		}
		paint.reset();
		paint.setAntiAlias(true);
		LinearGradient gradient = new LinearGradient(service.screenWidth *0.5f, 0, 
				service.screenWidth * 0.5f, maxY,
				this.wavePalette[scene],
				waveGradientOffsets[scene], Shader.TileMode.CLAMP);
		paint.setShader(gradient);
		c.drawPath(wavePath, paint);

		// draw invert
		paint.reset();
		paint.setAntiAlias(true);
		gradient = new LinearGradient(service.screenWidth *0.5f, minY, service.screenWidth * 0.5f, 
				service.screenHeight,
				this.wavePaletteAlt[scene],
				waveGradientOffsetsAlt[scene], Shader.TileMode.CLAMP);
		paint.setShader(gradient);
		c.drawPath(waveInvert, paint);
	}

	/**
	 * draw trapped bubbles beneath the water, and bursting bubbles above the
	 * water surface.
	 * 
	 * @param c
	 */
	private void drawBubbles(Canvas c) {
		WaveSegment secs = null;
		WavePoint ref;
		WaveParticle bubble;
		paint.reset();
		paint.setAntiAlias(true);

		for (int i = 0; i < bubbles.size(); i++) {
			bubble = (WaveParticle) bubbles.get(i);
			ref = new WavePoint(this, bubble.x, bubble.bottomY);
			secs = nearestWavePoint(ref);
			// y grows downward, so bottomY > secs.y means the bubble is under the surface. There
			// it is damped by 1.07 and pushed up by 0.01 of its depth per step; depth 200 and step
			// 2 give -1. Above the surface it is damped by 1.02 and pulled down by 1 / step.
			bubble.velocity.y /= bubble.bottomY > secs.y ? bubbleRiseDamping : bubbleDampingFar;
			bubble.velocity.y += (secs.y > bubble.bottomY ? 1 / bubble.step : -1 * 0.01
					* (bubble.bottomY - secs.y) / bubble.step);
			bubble.bottomY += bubble.velocity.y;

			// Edge bounces only set the sign of the x speed, so a bubble past an edge keeps
			// heading back in. After the decay by 1.04, the speed is kept at no less than 0.8 /
			// step in size, so bubbles keep drifting; a speed of exactly 0 turns positive.
			if (bubble.x > service.screenWidth - bubble.baseRadius
					) {
				bubble.velocity.x = -Math.abs(bubble.velocity.x);
			}
			if (bubble.x < bubble.baseRadius) {

				bubble.velocity.x = Math.abs(bubble.velocity.x);
			}
			bubble.velocity.x /= 1.04;
			bubble.velocity.x = bubble.velocity.x < 0 ? Math.min(
					bubble.velocity.x, -0.8 / bubble.step) : Math.max(
					bubble.velocity.x, 0.8 / bubble.step);
			bubble.x+=bubble.velocity.x;
			if (bubble.bursting) {
				// counter gains frameDelay per frame, so with 40 and 2000 a burst lasts 50 frames.
				// After a removal, i is decremented so that the bubble shifted into this slot is
				// not skipped.
				bubble.counter += frameDelay;
				if (bubble.counter >= bubbleLifetime) {
					bubbles.remove(i);
					i--;

				} else {
					bubble.velocity.x /= 1.15;
					bubble.velocity.y /= 1.05;
					// Splashes are added until the trail holds splashCount. Their x and bottomY
					// are offsets from the bubble and start at 0.
					while (bubble.trail.size() < bubble.splashCount) {
						WaveParticle born = new WaveParticle(this);
						born.x = 0;
						born.bottomY = 0;
						// The radius falls in [0, splashCount). Velocity x falls in [-10, 10) and y in
						// [0, 10).
						born.radius = (int) (Math.random() * bubble.splashCount);
						born.velocity = new WavePoint(this, Math.random() * 20
								- 10, Math.random() * 10);
						bubble.trail.add(born);
					}
					int length = bubble.trail.size();
					for (int j = 0; j < length; j++) {
						WaveParticle splash = (WaveParticle) bubble.trail
								.get(j);

						// Each frame a splash moves by its speed, loses x speed, gains 0.4 of
						// downward speed and shrinks by 1.1. It is drawn at the bubble position
						// plus its offset.
						splash.x += splash.velocity.x;
						splash.bottomY += splash.velocity.y;
						splash.velocity.x /= 1.1;
						splash.velocity.y += 0.4;

						splash.radius /= 1.1;

						int tx = bubble.x + splash.x;
						int ty = bubble.bottomY + splash.bottomY;
						Matrix matrix = new Matrix();
						// Scaling by 2 * radius over the bitmap width makes the heart 2 * radius
						// wide. postTranslate follows postScale, so the position is not scaled.
						float scale = splash.radius * 2f
								/ heartBitmap.getWidth();
						matrix.postScale(scale, scale);

						matrix.postTranslate(tx, ty);
						// The matrix keeps each channel, adds the tint channel minus 255, and
						// leaves alpha alone. White heart pixels therefore become exactly the
						// tint: a tint with no red gives red 255 + (0 - 255) = 0. Darker pixels
						// come out darker.
						float[] tint = {
								1,
								0,
								0,
								0,
								Color.red(bubble.color) - 255,
								0,
								1,
								0,
								0,
								Color.green(bubble.color) - 255,
								0,
								0,
								1,
								0,
								Color.blue(bubble.color) - 255,
								0, 0, 0, 1, 0

								};
						ColorMatrix colorMatrix = new ColorMatrix(tint);
						ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
						paint.setColorFilter(filter);
						c.drawBitmap(this.heartBitmap, matrix, paint);
						// Clearing the filter keeps it off the shared paint for the next draw.
						paint.setColorFilter(null);
					}
				}
			} else {
				Matrix matrix = new Matrix();
				float scale = bubble.baseRadius * 2f / heartBitmap.getWidth();
				matrix.postScale(scale, scale);

				matrix.postTranslate(bubble.x, bubble.bottomY);
				float[] tint = {
						1,
						0,
						0,
						0,
						Color.red(bubble.color) - 255,
						0,
						1,
						0,
						0,
						Color.green(bubble.color) - 255,
						0,
						0,
						1,
						0,
						Color.blue(bubble.color) - 255,
						0, 0, 0, 1, 0

						};
				ColorMatrix colorMatrix = new ColorMatrix(tint);
				ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
				paint.setColorFilter(filter);
				c.drawBitmap(this.heartBitmap, matrix, paint);
				paint.setColorFilter(null);
			}
		}
	}

	/**
	 * draw the sky decoration of the current scene
	 */
	private void drawScene(Canvas c) {
		// Night draws the moon, dusk draws the dawn clouds, and every other scene draws the day
		// clouds.
		switch (scene) {
		case 4:
			drawMoon(c);
			break;
		case 3:
			drawClouds(c, sceneSunrise);
			break;
		default:
			// clouds for the other scenes
			drawClouds(c, sceneDay);
		}


		paint.reset();
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.MONOSPACE);

	}

	private void drawMoon(Canvas c) {
		Bitmap moonBitmap = ((BitmapDrawable) this.service.getResources()
				.getDrawable(R.drawable.moon)).getBitmap();
		
		paint.reset();

		// The moon's top-left corner moves with the screen height. A height of 800 gives x = -(196
		// - 40) = -156 and y = -(210 - 88) = -122, so the bitmap starts partly off the top-left.
		int x = -(196 - service.screenHeight / 20);
		int y = -(210 - service.screenHeight / 9);

		c.drawBitmap(moonBitmap, x, y, paint);
	}

	private void drawClouds(Canvas c, int TOD) {
		Bitmap cloud1 = null;
		Bitmap cloud2 = null;
		Resources res = service.getResources();
		// Only sceneSunrise and sceneDay select bitmaps. Any other value draws nothing.
		if (TOD == sceneSunrise) {
			cloud1 = ((BitmapDrawable) res.getDrawable(R.drawable.cloud_dawn_1))
					.getBitmap();
			cloud2 = ((BitmapDrawable) res.getDrawable(R.drawable.cloud_dawn_2))
					.getBitmap();
		} else if (sceneDay == TOD) {
			cloud1 = ((BitmapDrawable) res.getDrawable(R.drawable.cloud_day_1))
					.getBitmap();
			cloud2 = ((BitmapDrawable) res.getDrawable(R.drawable.cloud_day_2))
					.getBitmap();

		}

		// The rectangles are fixed pixel positions. The left cloud needs a height of at least 480,
		// and the upper and right clouds need a width of at least 480.
		if (cloud1 != null) {
			paint.reset();
			// large screen
			if (service.screenHeight >= 480) {
				// leftCloud
				c.drawBitmap(cloud1, null, new Rect(57, 140, 57 + 86, 140 + 66),
						paint);
				
			}
			if (service.screenWidth >= 480) {
				// upper cloud
				c.drawBitmap(cloud1, null, new Rect(300, 30, 300 + 100,
						30 + 70), paint);
				// right cloud
				c.drawBitmap(cloud1, null, new Rect(400, 30 - 40, 400 + 100,
						30 + 70), paint);
			}
		}

		// The two cloud2 copies are drawn at every screen size; the first starts 18 pixels left of
		// the screen.
		if (cloud2 != null) {
			paint.reset();

			c.drawBitmap(cloud2, null, new Rect(-18, 0, -18 + 170, 0 + 90),
					paint);
			// mid cloud
			c.drawBitmap(cloud2, null, new Rect(140, 54, 140 + 115, 54 + 75),
					paint);

		}

	
	}

	/**basic utils goes here**/
	void resize(int width, int height) {
		service.screenWidth = width;
		service.screenHeight = height;
		// With height 800 and tideScale 1 this gives 320. With tideScale 0.1 it would give 752,
		// which the 0.9 cap lowers to 720.
		waterLevelY = height - (int) (height * tideScale * 0.6);
		if (waterLevelY > service.screenHeight * 0.9) {
			waterLevelY = (int) (service.screenHeight * 0.9);
		}

		int pCount = wavePoints.size();
		for (int i = 0; i < pCount; i++) {
			WaveSegment segment = null;
			segment = (WaveSegment) wavePoints.get(i);
			// pointCount keeps its construction-time value, so the spacing follows setUp with the
			// new width. start becomes the new rest position that the 0.05 pull in drawWaves
			// returns the point to; control and end keep their values.
			segment.x = width / (pointCount - 4) * (i - 2);
			segment.y = waterLevelY;
			segment.start.x = segment.x;
			segment.start.y = segment.y;
		}
		if (service.screenHeight > 480) {
			textSize = 30;
		}
	}

	private void applyPreferences(SharedPreferences p) {
		// The default of 5 equals sceneAuto and means follow the clock. Any other value becomes
		// the scene directly and must be 0 to 4 to index the palettes.
		int sc = Integer.valueOf(p.getString("scene", "5"));
		if (sc == sceneAuto) {
			Calendar cal = Calendar.getInstance();
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			this.scene = hourToScene[hour];

			// SceneSwitchTask runs every hour, or every 2 seconds in preview, where it cycles the
			// five scenes. Its first run comes one period after scheduling, on the Timer's own
			// thread.
			int period = 3600000;
			SceneSwitchTask timeTask = new SceneSwitchTask(this);
			if (isPreview()) {
				period = 2000;
			}
			// one switching task per timer, however often the wallpaper is shown
			if (null == sceneTimer) {
				sceneTimer = new Timer();
				sceneTimer.schedule(timeTask, period, period);
			}
		} else {
			if (null != sceneTimer) {
				sceneTimer.cancel();
				// a cancelled timer cannot schedule again
				sceneTimer = null;
			}
			this.scene = sc;
		}
	}

	@Override
	public void onShake() {
		// One random segment is pushed 10 pixels down through end.y, the same input kickWavePoint
		// uses. onVisibilityChanged starts or stops gravitySensor according to the
		// gravity_sensitive preference.
		int index = (int) (Math.random() * wavePoints.size());
		WaveSegment w = (WaveSegment) wavePoints.get(index);
		if (w != null) {
			// jiggle wavepoint
			w.end.y += 10;
		}

	}

}
