// Robolectric's wallpaper shadow at sdk 35 refers to this class of a later Android; without it on
// the test class path WallpaperManager fails to load.
package android.app.wallpaper;

/**
 * No members are needed, since loading only requires the class to exist.
 */
public final class WallpaperDescription {
}
