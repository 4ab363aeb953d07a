/*
 * Declares an empty final class with no fields or methods.
 */
package com.evrotia.livewallpaper.wave;

public final class WaveUtils {
}
