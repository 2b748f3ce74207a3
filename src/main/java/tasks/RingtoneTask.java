/*
 * Registers one audio file as a default sound. It opens the file, inserts a MediaStore audio row
 * titled title, copies the bytes into that row and sets its URI as the default for type. Success
 * or failure is posted to the UI thread as notifySuccess or sendError on the PermissionHelper,
 * which answers its waiting call and frees the slot.
 */
package tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import app.bridge.PermissionHelper;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes an audio file, added to MediaStore under a title, the default sound of a RingtoneManager
 * type; then answers the helper's waiting call, result, on the main thread.
 */
public final class RingtoneTask implements Runnable {
    private final PermissionHelper helper;
    private final String path;
    private final String title;
    private final MethodChannel.Result result;
    private final int type;

    public RingtoneTask(PermissionHelper helper, String path, String title, MethodChannel.Result result, int type) {
        this.helper = helper;
        this.path = path;
        this.title = title;
        this.result = result;
        this.type = type;
    }

    @Override
    public void run() {
        final ContentResolver resolver = helper.context.getContentResolver();
        final File file = new File(path);
        // The file is opened before the insert, so a missing path fails with FileNotFoundException
        // and no MediaStore row is made.
        try (InputStream in = new FileInputStream(file)) {
            final ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, title);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            final Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            // A null URI is turned into an IOException so that it takes the same error path.
            if (uri == null) throw new IOException("MediaStore refused " + path);
            // MediaStore takes no _data path, so the bytes are copied into the new item.
            try (OutputStream out = resolver.openOutputStream(uri)) {
                in.transferTo(out);
            }
            RingtoneManager.setActualDefaultRingtoneUri(helper.context, type, uri);
            // Answers go back through runOnUiThread because Flutter results are to be answered on
            // the platform thread.
            helper.activity.runOnUiThread(helper::notifySuccess);
        } catch (IOException | RuntimeException e) {
            Log.e("AppEditor", "Could not set ringtone", e);
            helper.activity.runOnUiThread(() -> helper.sendError("ringtone_failed"));
        }
    }
}
