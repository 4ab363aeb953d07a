package com.evrotia.livewallpaper.wave;

/**major runnable methods that update the screen **/
class WaveFrameTask implements Runnable {
	final WaveWallpaperEngine e;
	WaveFrameTask(WaveWallpaperEngine e) {
		this.e = e;
	}
	@Override
	public void run() {
		e.drawFrame();
		//spawn bubbles at time ticks
		if(e.bubblesAppear){
			e.spawnTimer += e.frameDelay;
			// Exact equality means spawnInterval must be a multiple of frameDelay: 400 / 40 = 10
			// frames.
			if (e.spawnInterval == e.spawnTimer) {
				e.spawnTimer = 0;

				e.addBubble();
			}
		}
				
			
		e.waveTimer += e.frameDelay;
		// waveInterval must also be a multiple of frameDelay: 1000 / 40 = 25 frames.
		if (e.waveInterval == e.waveTimer) {
			e.waveTimer = 0;
			// nudge a random wave point by up to 6 pixels
			e.kickWavePoint(6);
		}
		// This leaves at most one queued frame, and none once hidden.
		e.handler.removeCallbacks(e.frameTask);
		if (e.visible) {
			e.handler.postDelayed(e.frameTask, e.frameDelay);
		}
	}
}
