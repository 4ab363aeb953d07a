/*
 * Sets the engine's scene on each timer run: in preview it cycles 0 to 4, otherwise it maps the
 * current hour through hourToScene.
 */
package com.evrotia.livewallpaper.wave;

import java.util.Calendar;
import java.util.TimerTask;

class SceneSwitchTask extends TimerTask {
	final WaveWallpaperEngine e;
	SceneSwitchTask(WaveWallpaperEngine e){
		this.e=e;
	}
	@Override
	public void run() {
		if (e.isPreview()) {
			e.scene += 1;			
			e.scene %= 5;
		}
		else{
			e.scene=e.hourToScene[Calendar.getInstance().get(Calendar.HOUR_OF_DAY)];
		}
		
	}
	
}
