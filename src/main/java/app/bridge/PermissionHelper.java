/*
 * Tracks the single MethodChannel.Result that waits in the ringtone permission flow. checkResult
 * claims the slot, and then either sendError or notifySuccess answers it and frees it.
 * hasStoragePermission checks WRITE_EXTERNAL_STORAGE through PermissionUtil.
 */
package app.bridge;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import io.flutter.plugin.common.MethodChannel;

import ir.appeditor.demo.ebooks.MainActivity;

import permissions.PermissionUtil;

/**
 * Holds the one ringtone call that waits for an answer, until it is answered.
 */
public final class PermissionHelper {
    public final MainActivity activity;
    public final Context context;
    /**
     * Null while nothing waits. A non-null value turns away every later checkResult until it is
     * answered.
     */
    private MethodChannel.Result pending;

    public PermissionHelper(MainActivity activity) {
        this.activity = activity;
        context = activity.getApplicationContext();
    }

    /**
     * Keeps result as the call that waits for an answer. While another call waits, it answers
     * result with already_active and returns false.
     */
    public boolean checkResult(MethodChannel.Result result) {
        if (pending != null) {
            result.error("already_active", "Another ringtone call is waiting for its answer", null);
            return false;
        }
        pending = result;
        return true;
    }

    public void sendError(String code) {
        final MethodChannel.Result result = pending;
        // The slot is cleared before the answer goes out, so a repeated call answers nothing and
        // checkResult accepts the next call.
        pending = null;
        if (result != null) result.error(code, null, null);
    }

    public void notifySuccess() {
        // Same order as sendError: clear the slot first, then answer true.
        final MethodChannel.Result result = pending;
        pending = null;
        if (result != null) result.success(true);
    }

    public boolean hasStoragePermission() {
        return PermissionUtil.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
