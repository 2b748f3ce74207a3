/*
 * Routes Flutter method calls on the "me.appeditor.libs/api" channel to Android features such as
 * opening, sharing and scanning files, launching intents, setting wallpapers and ringtones,
 * checking permissions and connectivity, and reading a device id. The constructor builds every
 * helper, registers the scanner channel and platform view under one shared name, and installs
 * itself as the api channel's handler before adding the lifecycle and payment plugins to the
 * engine. onMethodCall switches first on the call's method name and then, for "common" and
 * "hamrahpay", on a "method" argument. Every branch answers the Result exactly once, either
 * directly or through FileOpener, PermissionHelper or the ringtone thread.
 */
package app.bridge;

import handlers.AppInfoHandler;

import scanner.ScannerViewFactory;
import scanner.ViewRegistryHelper;

import plugins.PaymentPlugin;
import plugins.TapsellPlugin;

import hamrahpay.ActivityHelper;
import hamrahpay.HamrahpayHandler;

import intents.IntentHelper;

import lifecycle.LifecyclePlugin;

import tasks.RingtoneTask;

import permissions.PermissionUtil;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;

import ir.appeditor.demo.ebooks.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

/**
 * Holds one instance of each helper for the life of the engine, so every call on the api channel
 * works against the same activity and helper objects.
 */
public final class AppChannelHandler implements MethodChannel.MethodCallHandler {

    /**
     * Read by FileOpener and HamrahpayHandler through their back reference, so it must be assigned
     * before either of them is constructed.
     */
    public final MainActivity activity;
    /**
     * Kept as a field so other objects holding this handler can reach the channel after
     * construction.
     */
    public final MethodChannel apiChannel;
    public final HamrahpayHandler hamrahpayHandler;
    public final TapsellPlugin tapsellPlugin;
    public final LifecyclePlugin lifecyclePlugin;
    public final FileOpener fileOpener;
    public final DartMessenger dartMessenger;
    public final ViewRegistryHelper viewRegistry;
    public final ActivityHelper activityHelper;
    public final IntentHelper intentHelper;

    public AppChannelHandler(MainActivity activity, FlutterEngine flutterEngine) {
        this.activity = activity;
        activityHelper = new ActivityHelper();
        // The helpers built here receive this half-built handler and rely on activity already
        // being set on the line above.
        hamrahpayHandler = new HamrahpayHandler(this);
        intentHelper = new IntentHelper();
        // FileOpener's constructor reads appChannelHandler.activity to build its PermissionHelper,
        // so this line must stay after the activity assignment.
        fileOpener = new FileOpener(this);
        lifecyclePlugin = new LifecyclePlugin();
        tapsellPlugin = new TapsellPlugin();
        dartMessenger = new DartMessenger(activity, flutterEngine.getDartExecutor().getBinaryMessenger());
        viewRegistry = new ViewRegistryHelper();
        final Context applicationContext = activity.getApplicationContext();
        final BinaryMessenger binaryMessenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        // The scanner method channel and the platform view factory below are registered under the
        // same name, "appeditor/scanner".
        new MethodChannel(binaryMessenger, "appeditor/scanner").setMethodCallHandler(new AppInfoHandler(18, applicationContext));
        flutterEngine.getPlatformViewsController().getRegistry()
                .registerViewFactory("appeditor/scanner", new ScannerViewFactory(StandardMessageCodec.INSTANCE, binaryMessenger));
        apiChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "me.appeditor.libs/api");
        // From here on, calls on the api channel reach onMethodCall.
        apiChannel.setMethodCallHandler(this);
        flutterEngine.getPlugins().add(lifecyclePlugin);
        flutterEngine.getPlugins().add(new PaymentPlugin());
    }


    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Top-level method names missing from this switch get notImplemented, while unknown
        // sub-methods inside "common" and "hamrahpay" get a null success instead.
        switch (call.method) {
            case "common": {
                // This is the same activity as this.activity, reached through the FileOpener back
                // reference.
                final var activity = fileOpener.appChannelHandler.activity;
                final PermissionHelper permissionHelper = fileOpener.permissionHelper;
                switch ((String) call.argument("method")) {
                    case "openFile": {
                        fileOpener.openFile(call.argument("path"), call.argument("mime"), result);
                        break;
                    }
                    case "runIntent": {

                        final String type = call.argument("type");
                        final String uri = call.argument("uri");
                        final String package_name = call.argument("package");
                        final Context context = activity.getApplicationContext();
                        // "edit" and "view" map to the standard actions, and any other type is
                        // used as the action string itself, so a caller can pass a full action
                        // name.
                        final Intent intent = new Intent((type.equals("edit") ? Intent.ACTION_EDIT : (type.equals("view") ? Intent.ACTION_VIEW : type)));
                        intent.setData(Uri.parse(uri));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // With no package given, Android picks the handling app, and a missing
                        // handler surfaces as an exception rather than a false result.
                        if (null == package_name || package_name.equals("")) {
                            context.startActivity(intent);
                        } else {
                            final PackageManager packageManager = context.getPackageManager();
                            try {
                                // Only used as an existence check, because getPackageInfo throws
                                // NameNotFoundException when the package is not installed.
                                packageManager.getPackageInfo(package_name, PackageManager.GET_META_DATA);

                                intent.setPackage(package_name);
                                context.startActivity(intent);
                            } catch (PackageManager.NameNotFoundException e) {
                                result.success(false);
                                // This break leaves the inner switch, so the success(true) below
                                // is skipped and the result is answered only once.
                                break;
                            }


                        }
                        result.success(true);
                        break;
                    }
                    case "openPdf": {
                        fileOpener.openFile(call.argument("path"), "application/pdf", result);
                        break;
                    }
                    case "setWallpaper": {


                        final String path = call.argument("path");
                        // Location 1 sets the home screen only, 2 sets the lock screen only, and
                        // any other number sets both through the combined flags.
                        final Integer where = call.argument("location");

                        if (path != null && where != null) {
                            final WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity.getApplicationContext());
                            try (FileInputStream ins = new FileInputStream(path);) {
                                int type_wallpaper = WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK;
                                if (where == 1) {
                                    type_wallpaper = WallpaperManager.FLAG_SYSTEM;
                                }
                                if (where == 2) {
                                    type_wallpaper = WallpaperManager.FLAG_LOCK;
                                }
                                // Passing a null crop rectangle uses the whole image, and the true
                                // argument marks the wallpaper as a restore point for backup.
                                wallpaperManager.setStream(ins, null, true, type_wallpaper);
                                result.success(true);
                            } catch (IOException | SecurityException e) {
                                Log.e("AppEditor", "Could not set wallpaper", e);
                                result.success(false);
                            }
                        } else {
                            result.success(false);
                        }

                        break;
                    }
                    case "shareText": {
                        final String text = call.argument("text");
                        final Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, text);
                        try {
                            activity.startActivity(Intent.createChooser(intent, "Share using"));
                            result.success(true);
                        } catch (final ActivityNotFoundException ex) {
                            result.success(false);
                        }
                        break;
                    }
                    case "shareFile": {

                        final String path = call.argument("path");
                        final String mime = call.argument("mime");
                        // getUriForFile throws IllegalArgumentException unless the path lies under
                        // a root configured for the "<package>.provider" authority, so an
                        // arbitrary path can fail before any intent is built.
                        final Uri uriFile = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path));
                        Intent shareIntent = new Intent();
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setType(mime);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uriFile);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        // createChooser wraps the share intent in a new Intent, so the task flags
                        // are set again on the chooser that is actually started.
                        shareIntent = Intent.createChooser(shareIntent, "send to");
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            activity.startActivity(shareIntent);
                            result.success(true);
                        } catch (ActivityNotFoundException ex) {
                            result.success(false);
                        }
                        break;
                    }
                    case "getMimeType": {
                        final String path = call.argument("path");
                        // The type comes from the FileProvider's answer for this content URI, and
                        // null reaches Dart when no type can be determined.
                        final Uri uriFile = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path));

                        result.success(activity.getContentResolver().getType(uriFile));
                        break;
                    }
                    case "shareApp": {
                        final Context context = activity.getApplicationContext();
                        // sourceDir is the installed APK of this app, so the APK file itself is
                        // what gets shared.
                        final String sourceDir = context.getApplicationInfo().sourceDir;

                        final Intent intent = new Intent(Intent.ACTION_SEND);
                        final File file = new File(sourceDir);
                        final Uri uri = FileProvider.getUriForFile(context,
                                context.getPackageName() + ".provider", file);
                        // The wildcard type lets any app that accepts a stream appear in the
                        // chooser.
                        intent.setType("*/*");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        final Intent chooserIntent = Intent.createChooser(intent, "Share app via");
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(chooserIntent);
                            result.success(true);
                        } catch (ActivityNotFoundException ex) {
                            result.success(false);
                        }
                        break;
                    }
                    case "getIntentData": {
                        final BaseBundle extras = activity.getIntent().getExtras();
                        final HashMap<String, String> map = new HashMap<>();
                        if (extras != null) {
                            for (String key : extras.keySet()) {
                                // Each extra is turned into its toString form, and null values
                                // become empty strings, so Dart always receives a String to String
                                // map.
                                map.put(key, extras.get(key) != null ? extras.get(key).toString() : "");
                            }
                        }
                        Uri data = activity.getIntent().getData();
                        String data_url = "";
                        if (data != null) {
                            try {
                                URI url = new URI(data.getScheme(), data.getHost(), data.getPath(), null, null);
                                String query = data.getQuery();
                                data_url = url + (query == null ? "" : "?" + query);

                                // Stored under the "url" key, which overwrites any extra that
                                // already used that name.
                                map.put("url", data_url);
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                        }
                        result.success(map);
                        break;
                    }
                    case "existPackage": {
                        Context context = activity.getApplicationContext();
                        boolean appInstalled = false;
                        final String package_name = call.argument("package");
                        final PackageManager packageManager = context.getPackageManager();

                        try {

                            packageManager.getPackageInfo(package_name, PackageManager.GET_META_DATA);
                            appInstalled = true;
                        } catch (PackageManager.NameNotFoundException e) {
                            appInstalled = false;
                        }
                        result.success(appInstalled);
                        break;
                    }
                    case "addSecureFlag": {
                        // FLAG_SECURE stops the window content from appearing in screenshots and
                        // non-secure displays; none of the methods here clears it again.
                        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                                WindowManager.LayoutParams.FLAG_SECURE);
                        result.success(true);
                        break;
                    }
                    case "setRingtone": {
                        final String path = call.argument("path");
                        final String title = call.argument("title");
                        // Each failed check below returns at once, and the thread is started only
                        // after all three checks pass.
                        if (!permissionHelper.checkResult(result)) return;
                        if (!Settings.System.canWrite(permissionHelper.context)) {
                            permissionHelper.sendError("permission_denied");
                            return;
                        }
                        if (!permissionHelper.hasStoragePermission()) {
                            permissionHelper.sendError("storage_permission_denied");
                            return;
                        }
                        // The ringtone work runs on its own thread, so the Result is handed to
                        // RingtoneTask and not answered on this path.
                        new Thread(new RingtoneTask(permissionHelper, path, title, result, RingtoneManager.TYPE_NOTIFICATION), "appeditor-ringtone").start();

                        break;
                    }
                    case "requestRingtonePermission": {
                        final var context = permissionHelper.context;
                        if (!permissionHelper.checkResult(result)) return;
                        if (!Settings.System.canWrite(context)) {
                            try {
                                // Opens the system screen where the user grants write-settings
                                // access, and the outcome comes back through the activity's result
                                // callback with this request code.
                                permissionHelper.activity.startActivityForResult(
                                        new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                                Uri.parse("package:" + context.getPackageName())),
                                        6194
                                );

                            } catch (RuntimeException e) {
                                permissionHelper.sendError("permission_denied");
                            }
                        } else {
                            // Already granted, so the pending request is completed at once without
                            // opening the settings screen.
                            permissionHelper.notifySuccess();
                        }
                        break;
                    }
                    case "toast": {
                        final String text = call.argument("text");
                        final Integer duration = call.argument("duration");
                        // Zero selects a short toast, and any other number selects a long one.
                        Toast.makeText(activity, text, duration == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
                        result.success(true);
                        break;
                    }
                    case "scanFile": {
                        final String path = call.argument("path");
                        final String mime = call.argument("mime");
                        if (path == null) {
                            result.success(false);
                            return;
                        }
                        MediaScannerConnection.scanFile(activity.getApplicationContext(), new String[]{path},
                                mime == null ? null : new String[]{mime}, null);
                        result.success(true);
                        break;
                    }
                    case "getDownloadsDirectory": {
                        result.success(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
                        break;
                    }
                    case "isConnected": {
                        final ConnectivityManager connectivityManager =
                                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                        // getActiveNetworkInfo returns null when no network is active, which is
                        // reported as not connected.
                        final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                        final boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
                        result.success(isConnected);
                        break;
                    }
                    case "requestPermission": {
                        String name = call.argument("name");
                        // Short names such as "camera" map to full permission names like
                        // android.permission.CAMERA, and any other string is passed through
                        // unchanged as a permission name.
                        name = name.equals("write") ? Manifest.permission.WRITE_EXTERNAL_STORAGE : name;
                        name = name.equals("read") ? Manifest.permission.READ_EXTERNAL_STORAGE : name;

                        name = name.equals("record_audio") ? Manifest.permission.RECORD_AUDIO : name;
                        name = name.equals("modify_audio") ? Manifest.permission.MODIFY_AUDIO_SETTINGS : name;
                        name = name.equals("camera") ? Manifest.permission.CAMERA : name;
                        PermissionUtil.requestPermissions(activity, new String[]{name},
                                1);
                        // True only means the request was sent; the user's grant or denial is not
                        // awaited here.
                        result.success(true);
                        return;
                    }
                    case "hasPermission": {

                        String name = call.argument("name");
                        name = name.equals("write") ? Manifest.permission.WRITE_EXTERNAL_STORAGE : name;
                        name = name.equals("read") ? Manifest.permission.READ_EXTERNAL_STORAGE : name;

                        name = name.equals("record_audio") ? Manifest.permission.RECORD_AUDIO : name;
                        name = name.equals("modify_audio") ? Manifest.permission.MODIFY_AUDIO_SETTINGS : name;
                        name = name.equals("camera") ? Manifest.permission.CAMERA : name;

                        // Uses the same name mapping as requestPermission, so "write" checks
                        // WRITE_EXTERNAL_STORAGE.
                        final int permissionState =
                                PermissionUtil.checkSelfPermission(activity, name);
                        if (permissionState == PackageManager.PERMISSION_GRANTED) {
                            result.success(true);
                        } else {
                            result.success(false);
                        }
                        return;
                    }
                    default:
                        result.success(null);
                }
                break;
            }
            case "payment": {
                // Payment calls on this channel are always answered with notImplemented.
                result.notImplemented();
                break;
            }
            case "media": {
                result.notImplemented();
                break;
            }
            case "hamrahpay": {
                // This is the same activity as this.activity, reached through the HamrahpayHandler
                // back reference.
                final MainActivity activity = hamrahpayHandler.appChannelHandler.activity;
                final String method = call.argument("method");
                switch (method) {
                    case "requestPermission": {
                        // Returns "requested" at once, and the grant itself arrives later through
                        // the activity's permission callback.
                        PermissionUtil.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 12);
                        result.success("requested");
                        break;
                    }
                    case "getUniqueId": {
                        String uniqueId = null;
                        final String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                        // This fixed ANDROID_ID value is not used as an id
                        if (!androidId.equals("9774d56d682e549c")) {
                            uniqueId = androidId;
                        }
                        // On API 29 and above, a usable ANDROID_ID is returned directly and the
                        // telephony path is skipped.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && uniqueId != null) {
                            result.success(uniqueId);
                            break;
                        }
                        // On older versions, or when ANDROID_ID was rejected, a telephony device
                        // id is preferred, but only when READ_PHONE_STATE is granted.
                        final TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                        if (PermissionUtil.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                            // Fall back to the Wi-Fi MAC address when there is no device id
                            String deviceId = telephonyManager.getDeviceId();
                            if (deviceId == null) {
                                deviceId = ((WifiManager) activity.getSystemService(Context.WIFI_SERVICE))
                                        .getConnectionInfo().getMacAddress();
                            }
                            if (deviceId != null) {
                                // If both the device id and the MAC address are null, uniqueId
                                // keeps the ANDROID_ID value, which may itself still be null.
                                uniqueId = deviceId;
                            }
                            result.success(uniqueId);
                            break;
                        }
                        // This string tells Dart to call requestPermission and then try again.
                        result.success("requestPermission");
                        break;
                    }
                    default:
                        result.success(null);
                }
                break;
            }
            case "tapsell": {
                // Tapsell calls are ignored and get null
                result.success(null);
                break;
            }
            default: {
                result.notImplemented();
                break;
            }
        }
    }


}
