// Stands in, for the tests only, for the SDK 36 class that Robolectric 4.18.1's WallpaperManager
// shadow names in a method signature: android-all 35 lacks it, so WallpaperManager could not load.
package android.app.wallpaper;

/**
 * Declares no members, because the shadow only needs the type name to resolve.
 */
public final class WallpaperDescription {
}
