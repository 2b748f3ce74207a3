/*
 * Each getAppInfo call asks the PackageManager afresh for the PackageInfo of the context's own
 * package, using the flags given at construction, and answers a three-key map. Any other method is
 * answered notImplemented.
 */
package handlers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

/**
 * Answers the scanner channel: getAppInfo gives this app's package, version name and version code.
 */
public final class AppInfoHandler implements MethodChannel.MethodCallHandler {
    private final int flags;
    private final Context context;

    public AppInfoHandler(int flags, Context context) {
        this.flags = flags;
        this.context = context;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (!call.method.equals("getAppInfo")) {
            result.notImplemented();
            return;
        }
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
            final HashMap<String, Object> map = new HashMap<>();
            map.put("packageName", info.packageName);
            map.put("versionName", info.versionName);
            // getLongVersionCode returns a long, so the map holds a Long. For versionCode 1, Dart
            // receives 1L, not an Integer.
            map.put("versionCode", info.getLongVersionCode());
            result.success(map);
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only if the own package name is not found, and answered as not_found with
            // the exception's message.
            result.error("not_found", e.getMessage(), null);
        }
    }
}
