/*
 * Segment record of start, control and end points; the constructor sets only the engine, so points
 * start null.
 */
package com.evrotia.livewallpaper.wave;

class WaveSegment {
    final WaveWallpaperEngine view;
    WaveSegment(WaveWallpaperEngine engine) {
        view = engine;
    }

    int y;
    int x;
    WavePoint start;
    WavePoint control;
    WavePoint end;
    int index;
}
