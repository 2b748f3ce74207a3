/*
 * Opens a local file in another app by turning its path into a content URI from the app's
 * FileProvider and starting a view intent that grants read access to that URI. It keeps a back
 * reference to AppChannelHandler for the activity and owns the PermissionHelper that
 * AppChannelHandler uses for ringtone calls.
 */
package app.bridge;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;

public final class FileOpener {
    public final AppChannelHandler appChannelHandler;
    public final PermissionHelper permissionHelper;

    public FileOpener(AppChannelHandler appChannelHandler) {
        this.appChannelHandler = appChannelHandler;
        // Reads the handler's activity, so the handler must set its activity before building this
        // object.
        permissionHelper = new PermissionHelper(appChannelHandler.activity);
    }

    public void openFile(String path, String mime, MethodChannel.Result result) {

        final var activity = this.appChannelHandler.activity;
        final Uri uriFile = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path));
        Intent viewIntent = new Intent();
        viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        viewIntent.setAction(Intent.ACTION_VIEW);
        // The mime type, for example "application/pdf" from openPdf, steers which viewer apps
        // Android offers.
        viewIntent.setDataAndType(uriFile, mime);
        viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(viewIntent);
            result.success(true);
        } catch (android.content.ActivityNotFoundException ex) {
            // False means no installed app can view this URI with the given mime type.
            result.success(false);
        }
    }
}
