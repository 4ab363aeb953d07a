/*
 * Mutable double-precision point bound to an engine; particles store their velocity in one.
 */
package com.evrotia.livewallpaper.wave;

class WavePoint {
    final WaveWallpaperEngine view;
    /**
     * Starts at the origin.
     */
    public WavePoint(WaveWallpaperEngine engine) {
        view = engine;
        x = 0;
        y = 0;
    }

    public WavePoint(WaveWallpaperEngine engine, double x, double y) {
        view = engine;
        this.x = x;
        this.y = y;
    }

    double x;
    double y;
}
