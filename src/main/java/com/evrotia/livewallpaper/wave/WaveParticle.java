package com.evrotia.livewallpaper.wave;

import java.util.ArrayList;

/**
 * Holds the state of a single bubble.
 */
class WaveParticle {
    final WaveWallpaperEngine view;
    /**
     * The position of the bubble.
     */
    WavePoint position;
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
     * Whether the bubble is active; starts out false.
     */
    boolean isActive;
    /**
     * Step derived from the radius.
     */
    int step;
    int margin;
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
        int minSpeed = view.bubbleSize - 15;
        int maxSpeed = view.bubbleSize + 15;

        // Calculate a random position.
        x = (int) (Math.random() * (view.service.screenWidth - maxSpeed)) + maxSpeed;
        bottomY = view.service.screenHeight - maxSpeed;
        // The offset lies in [-maxSpeed/2, maxSpeed/2) with an integer half, so maxSpeed 45 gives
        // -22 up to just under 23.
        position = new WavePoint(view, Math.random() * maxSpeed - maxSpeed / 2, 0);

        // Calculate a random size and step.
        radius = (int) (Math.random() * (maxSpeed - minSpeed)) + minSpeed;
        // Radius always stays below maxSpeed, so for non-negative radii the division is 0 and step
        // is 1.
        step = (radius / maxSpeed) + 1;
        isActive = false;

        margin = 15;
        trail = new ArrayList();
        baseRadius = radius;

        counter = 0;

        if (view.bubbleStyle == 1) {
            // Indexes 0 to 2 need three tints here, and the alternate set needs four.
            color = view.bubbleTints[(int) (Math.random() * 3)];
        } else {
            color = view.bubbleTintsAlt[(int) (Math.random() * 4)];
        }
    }
}
