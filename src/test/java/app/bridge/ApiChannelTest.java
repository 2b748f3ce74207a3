/*
 * Drives the api channel's common, hamrahpay and other groups through DartSide. Each test checks
 * both the reply and the side effect that Robolectric's shadows record: started intents, wallpaper
 * bitmaps, toasts, scanned paths, window flags and requested permissions. Replies are read as
 * text, such as "success true", "error code message" or "notImplemented", or as the raw success
 * value.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.WindowManager;

import dart.DartSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ApiChannelTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a new DartSide.
     */
    private final DartSide dart = new DartSide();

    private String common(String method, Object... pairs) {
        // Builds the argument list with method first, then the given key-value pairs. For example,
        // common("openFile", "path", p) sends method, openFile, path, p.
        final Object[] all = new Object[pairs.length + 2];
        all[0] = "method";
        all[1] = method;
        System.arraycopy(pairs, 0, all, 2, pairs.length);
        return dart.call(DartSide.API, "common", all).text;
    }

    private Intent started() {
        // getNextStartedActivity takes the oldest intent not yet read, so each call pairs with the
        // action just before it.
        return shadowOf(dart.activity).getNextStartedActivity();
    }

    @Test
    public void openFileAndOpenPdfViewTheProvidersUri() {
        assertEquals("success true", common("openFile", "path", "/sdcard/a.epub", "mime", "application/epub+zip"));
        // The stub FileProvider puts the absolute path right after the provider authority.
        assertEquals(Uri.parse("content://ir.appeditor.demo.ebooks.provider/sdcard/a.epub"), started().getData());
        assertEquals("success true", common("openPdf", "path", "/sdcard/b.pdf"));
        assertEquals("application/pdf", started().getType());
    }

    @Test
    public void runIntentStartsTheActionOrAnswersFalseForAMissingPackage() {
        assertEquals("success true", common("runIntent", "type", "edit", "uri", "https://example.org/x"));
        assertEquals(Intent.ACTION_EDIT, started().getAction());
        // A package that is not installed answers false rather than an error.
        assertEquals("success false", common("runIntent", "type", "view", "uri", "https://example.org", "package", "com.example.none"));
    }

    @Test
    public void setWallpaperSetsTheScreensOfItsLocation() {
        final WallpaperManager wallpaperManager = WallpaperManager.getInstance(dart.activity);
        // Location 2 sets the lock screen only: the system bitmap stays null and the lock one is
        // set.
        assertEquals("success true", common("setWallpaper", "path", "examples/cover.png", "location", 2));
        assertNull(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertNotNull(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_LOCK));
        // Without a path, the call answers false.
        assertEquals("success false", common("setWallpaper", "location", 1));
    }

    @Test
    public void shareTextShareFileAndShareAppOpenAChooser() {
        assertEquals("success true", common("shareText", "text", "Read this"));
        // The chooser wraps the send intent in EXTRA_INTENT, and the text sits in that intent's
        // EXTRA_TEXT.
        assertEquals("Read this", started().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("success true", common("shareFile", "path", "/sdcard/a.pdf", "mime", "application/pdf"));
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());
        assertEquals("success true", common("shareApp"));
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());
    }

    @Test
    public void getMimeTypeAsksTheProvider() {
        // The type comes from the provider's getType, which looks up the pdf extension in
        // MimeTypeMap.
        assertEquals("success application/pdf", common("getMimeType", "path", "/sdcard/book.pdf"));
    }

    @Test
    public void getIntentDataGivesTheExtrasAndTheDataUrl() {
        dart.activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/book?id=7")).putExtra("from", "push"));
        // Each extra becomes a key, and the string of the data URI is added under url.
        assertEquals(Map.of("from", "push", "url", "https://example.org/book?id=7"),
                dart.call(DartSide.API, "common", "method", "getIntentData").value);
        dart.activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ebooks://open/book?id=7")));
        // With no extras, the map holds only url.
        assertEquals(Map.of("url", "ebooks://open/book?id=7"),
                dart.call(DartSide.API, "common", "method", "getIntentData").value);
    }

    @Test
    public void existPackageTellsWhetherAPackageIsInstalled() {
        // The app's own package counts as installed, and an unknown one does not.
        assertEquals("success true", common("existPackage", "package", "ir.appeditor.demo.ebooks"));
        assertEquals("success false", common("existPackage", "package", "com.example.none"));
    }

    @Test
    public void addSecureFlagSecuresTheWindow() {
        assertEquals("success true", common("addSecureFlag"));
        assertTrue((dart.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    }

    @Test
    public void toastShowsTheText() {
        assertEquals("success true", common("toast", "text", "Saved", "duration", 1));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanFileQueuesThePathOrAnswersFalseWithoutOne() {
        assertEquals("success true", common("scanFile", "path", "/sdcard/a.mp3"));
        // ShadowMediaScannerConnection records each path passed to scanFile.
        assertEquals(Set.of("/sdcard/a.mp3"), ShadowMediaScannerConnection.getSavedPaths());
        assertEquals("success false", common("scanFile"));
    }

    @Test
    public void getDownloadsDirectoryGivesThePublicDownloads() {
        // The reply is the directory's File turned into a string.
        assertEquals("success " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                common("getDownloadsDirectory"));
    }

    @Test
    public void isConnectedFollowsTheActiveNetwork() {
        // Robolectric starts with a connected active network, and clearing it makes the answer
        // false.
        assertEquals("success true", common("isConnected"));
        shadowOf((ConnectivityManager) dart.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("success false", common("isConnected"));
    }

    @Test
    public void requestPermissionAndHasPermissionUseTheMappedName() {
        // The lowercase name maps to the Manifest permission. The call answers true as soon as the
        // request is made.
        assertEquals("success true", common("requestPermission", "name", "camera"));
        assertEquals(Manifest.permission.CAMERA, shadowOf(dart.activity).getLastRequestedPermission().requestedPermissions[0]);
        // The permission is not granted by default, so the answer is false until the shadow grants
        // it.
        assertEquals("success false", common("hasPermission", "name", "record_audio"));
        shadowOf(dart.activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals("success true", common("hasPermission", "name", "record_audio"));
    }

    @Test
    public void hamrahpayRequestPermissionAsksForPhoneState() {
        // The hamrahpay group answers "requested" and asks with request code 12.
        assertEquals("success requested", dart.call(DartSide.API, "hamrahpay", "method", "requestPermission").text);
        assertEquals(12, shadowOf(dart.activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void getUniqueIdGivesTheAndroidIdButNotTheFixedOne() {
        Settings.Secure.putString(dart.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "1f2e3d4c5b6a7980");
        // Any other ANDROID_ID is given back as it is.
        assertEquals("success 1f2e3d4c5b6a7980", dart.call(DartSide.API, "hamrahpay", "method", "getUniqueId").text);
        Settings.Secure.putString(dart.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // This one value is not given out, and the reply is the string requestPermission instead.
        assertEquals("success requestPermission", dart.call(DartSide.API, "hamrahpay", "method", "getUniqueId").text);
    }

    @Test
    public void theOtherGroupsAndAnUnknownActionAnswerAsWritten() {
        // An unknown method of common answers success with null, not notImplemented.
        assertEquals("success null", common("fly"));
        // payment and media answer notImplemented for any method, as does a group the handler does
        // not know.
        assertEquals("notImplemented", dart.call(DartSide.API, "payment", "method", "buy").text);
        assertEquals("notImplemented", dart.call(DartSide.API, "media", "method", "play").text);
        assertEquals("notImplemented", dart.call(DartSide.API, "unknown").text);
        // tapsell answers success with null.
        assertEquals("success null", dart.call(DartSide.API, "tapsell", "method", "show").text);
    }
}
