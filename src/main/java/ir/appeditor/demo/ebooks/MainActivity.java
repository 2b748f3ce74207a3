/*
 * Builds the AppChannelHandler once the engine is configured. It routes the write-settings result
 * back to the ringtone PermissionHelper, which it reaches through that handler's fileOpener.
 */
package ir.appeditor.demo.ebooks;

import android.content.Intent;
import android.provider.Settings;

import app.bridge.AppChannelHandler;
import app.bridge.PermissionHelper;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * The app's only activity: the Flutter screen, whose channels AppChannelHandler answers.
 */
public class MainActivity extends FlutterActivity {
    public AppChannelHandler appChannelHandler;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        appChannelHandler = new AppChannelHandler(this, flutterEngine);
    }

    /** Back from the write-settings screen, the waiting requestRingtonePermission call is answered. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 6194 are handled here. Any other code does nothing beyond
        // super.
        if (requestCode == 6194) {
            final PermissionHelper permissionHelper = appChannelHandler.fileOpener.permissionHelper;
            // The answer follows canWrite, not resultCode, so a RESULT_CANCELED return still
            // succeeds if the user granted write access.
            if (Settings.System.canWrite(permissionHelper.context)) {
                permissionHelper.notifySuccess();
            } else {
                permissionHelper.sendError("permission_denied");
            }
        }
    }
}
