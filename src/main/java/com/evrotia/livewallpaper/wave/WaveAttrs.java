package com.evrotia.livewallpaper.wave;

/**
 * Order matters: attributes obtained with this array come back at matching indexes, waveHeight
 * first.
 */
public final class WaveAttrs {
	/**
	 * Attribute resource ids of the wave.
	 */
	public static final int[] attrIds = {
		com.evrotia.livewallpaper.wave.R.attr.waveHeight,
    com.evrotia.livewallpaper.wave.R.attr.waveLength,
    com.evrotia.livewallpaper.wave.R.attr.bitmapPath
	};
}
