// Stand-in for an SDK 36 class that Robolectric 4.18.1's ShadowWallpaperManager names: empty, so
// that the WallpaperManager loads at SDK 35.
package android.app.wallpaper;

/**
 * Kept in the test sources, so only test runs load it.
 */
public class WallpaperDescription {
}
