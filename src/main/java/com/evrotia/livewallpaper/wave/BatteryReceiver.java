/*
 * Turns each battery broadcast into a 0 to 1 fraction on the engine's tideScale. It then re-lays
 * the wave at the service's stored screen size, so the water level moves at once.
 */
package com.evrotia.livewallpaper.wave;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**the water level follows the battery level.**/
class BatteryReceiver extends BroadcastReceiver {
	final WaveWallpaperEngine e;
	BatteryReceiver(WaveWallpaperEngine e) {
		this.e = e;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// If an extra is missing, it defaults to 100, which gives a scale of 1.0. A level of 50 on
		// a scale of 100 gives 0.5.
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		e.tideScale = (double) level / scale;
		e.resize(e.service.screenWidth, e.service.screenHeight);
	}
}
