package com.evrotia.livewallpaper.wave;

import java.util.ArrayList;

/**
 * Holds the state of a single bubble.
 */
class WaveParticle {
    final WaveWallpaperEngine view;
    /**
     * The velocity of the bubble.
     */
    WavePoint velocity;
    /**
     * The current radius of the bubble.
     */
    int radius;
    /**
     * The radius the bubble starts with.
     */
    int baseRadius;
    /**
     * The x-position the bubble should start at.
     */
    int x;
    /**
     * The y-position near the bottom of the view.
     */
    int bottomY;
    /**
     * Whether the bubble is bursting; starts out false.
     */
    boolean bursting;
    /**
     * Step derived from the radius.
     */
    int step;
    int splashCount;
    /**
     * Counter, starts at zero.
     */
    int counter;
    /**
     * The trail of the bubble.
     */
    ArrayList trail;
    int color;

    /**
     * Constructor. Create a new bubble at a random position.
     */
    public WaveParticle(WaveWallpaperEngine engine) {
        view = engine;
        int minRadius = view.bubbleSize - 15;
        int maxRadius = view.bubbleSize + 15;

        // Calculate a random position and velocity.
        x = (int) (Math.random() * (view.service.screenWidth - maxRadius)) + maxRadius;
        bottomY = view.service.screenHeight - maxRadius;
        // The offset lies in [-maxRadius/2, maxRadius/2) with an integer half, so maxRadius 45 gives
        // -22 up to just under 23.
        velocity = new WavePoint(view, Math.random() * maxRadius - maxRadius / 2, 0);

        // Calculate a random size and step.
        radius = (int) (Math.random() * (maxRadius - minRadius)) + minRadius;
        // Radius always stays below maxRadius, so for non-negative radii the division is 0 and step
        // is 1.
        step = (radius / maxRadius) + 1;
        bursting = false;

        splashCount = 15;
        trail = new ArrayList();
        baseRadius = radius;

        counter = 0;

        if (view.bubbleStyle == view.modeOne) {
            color = view.bubbleTints[(int) (Math.random() * view.bubbleTintCount)];
        } else {
            color = view.bubbleTintsAlt[(int) (Math.random() * view.bubbleTintCountAlt)];
        }
    }
}
