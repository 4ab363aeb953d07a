/*
 * Records the display's pixel size once, in onCreate, and gives every onCreateEngine call a new
 * WaveWallpaperEngine. Engines read screenWidth and screenHeight back through their service
 * reference, as BatteryReceiver does when it re-lays the wave.
 */
package com.evrotia.livewallpaper.wave;

import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;

/**the wallpaper service; holds the display bounds that the engine draws within.**/
public class WaveWallpaperService extends WallpaperService {

	int screenWidth;
	int screenHeight;

	@Override
	public void onCreate() {
		super.onCreate();
		// taken before any engine is made, whose constructor lays the wave points for this width
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}

	@Override
	public Engine onCreateEngine() {
		return new WaveWallpaperEngine(this);
	}
}
