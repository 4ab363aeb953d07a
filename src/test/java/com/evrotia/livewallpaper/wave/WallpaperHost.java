// Test host stand-in: does the system's part for the wallpaper under Robolectric. It binds
// WaveWallpaperService, attaches an engine as the wallpaper manager would, and shows, hides,
// touches and draws it.
package com.evrotia.livewallpaper.wave;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.display.DisplayManagerGlobal;
import android.os.Binder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.DisplayInfo;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Plays the wallpaper manager's side of the binder connection. The service calls attachEngine on
 * it, which supplies the IWallpaperEngine that the host uses to show, hide and touch the engine.
 */
class WallpaperHost extends IWallpaperConnection.Stub {
	final ServiceController<WaveWallpaperService> controller;
	final WaveWallpaperService service;
	/**
	 * system is the wrapper the service hands back, and engine is the WaveWallpaperEngine inside
	 * it.
	 */
	IWallpaperEngine system;
	WaveWallpaperEngine engine;

	WallpaperHost(boolean preview) throws Exception {
		// The default display's state is unknown here, and the engine would stay invisible.
		DisplayInfo info = DisplayManagerGlobal.getInstance().getDisplayInfo(Display.DEFAULT_DISPLAY);
		info.committedState = Display.STATE_ON;
		// Writes the edited info back through the shadow's changeDisplay, reached by reflection,
		// so later reads of the default display see it as on.
		ReflectionHelpers.callInstanceMethod(Shadow.extract(DisplayManagerGlobal.getInstance()), "changeDisplay",
				ClassParameter.from(int.class, Display.DEFAULT_DISPLAY), ClassParameter.from(DisplayInfo.class, info));
		// create() runs the service's onCreate, so screenWidth and screenHeight are set before any
		// engine exists.
		controller = Robolectric.buildService(WaveWallpaperService.class).create();
		service = controller.get();
		// Binding with the wallpaper service action returns the binder that a wallpaper manager
		// would receive.
		IWallpaperService binder = IWallpaperService.Stub.asInterface(
				service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE)));
		// Asks the service to build an engine. preview selects preview mode, the logical display
		// size is the requested size, and FLAG_SYSTEM makes it the home-screen wallpaper. The work
		// is posted, not run.
		binder.attach(this, new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, preview,
				info.logicalWidth, info.logicalHeight, new Rect(), Display.DEFAULT_DISPLAY,
				WallpaperManager.FLAG_SYSTEM, null);
		// Runs the posted attach, during which attachEngine fills system and the engine is
		// constructed.
		idle(0);
		// mEngine is read by reflection from the wrapper, giving tests the real engine and its
		// package-visible fields.
		engine = ReflectionHelpers.getField(system, "mEngine");
	}

	/** Runs the main looper for the given time, frames and spawns included. */
	void idle(long millis) {
		// Advances the paused main looper's clock by millis and runs every message due by then.
		// With 0, only what is already due runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	void show(boolean visible) throws Exception {
		// The wrapper posts the change to the engine, and idling runs it, so the visibility change
		// has happened by the time this returns.
		system.setVisibility(visible);
		idle(0);
	}

	void touch(int action, float x, float y) throws Exception {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, and meta state is 0. The wrapper queues the
		// event, and the idle delivers it to the engine.
		system.dispatchPointer(MotionEvent.obtain(now, now, action, x, y, 0));
		idle(0);
	}

	/** The one canvas that the surface hands out, holding what was drawn on it. */
	Canvas canvas() {
		// The canvas is locked only to reach it and posted straight back, so the engine's next
		// frame can lock the surface again.
		Canvas c = engine.getSurfaceHolder().lockCanvas();
		engine.getSurfaceHolder().unlockCanvasAndPost(c);
		return c;
	}

	void destroy() {
		// Runs the service's onDestroy, which detaches its engines. Idling runs the posted
		// teardown.
		controller.destroy();
		idle(0);
	}

	@Override
	public void attachEngine(IWallpaperEngine engine, int displayId) {
		// The parameter hides the field of the same name, which is why system is the one assigned.
		system = engine;
	}

	@Override
	public void engineShown(IWallpaperEngine engine) {
	}

	@Override
	public ParcelFileDescriptor setWallpaper(String name) {
		return null;
	}

	@Override
	public void onWallpaperColorsChanged(WallpaperColors colors, int displayId) {
	}

	@Override
	public void onLocalWallpaperColorsChanged(RectF area, WallpaperColors colors, int displayId) {
	}
}
