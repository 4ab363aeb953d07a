package com.evrotia.livewallpaper.wave;

/**
 * Called once per accepted reading over the threshold, so a sustained shake repeats it.
 */
public interface ShakeListener {
	/**
	 * Will be called when a single shake is recognized.
	 */
	void onShake();
}
