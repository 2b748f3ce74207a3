// Stand-in for the Flutter engine: it holds the messenger, the platform views and the plugins.
// No Dart code runs; whoever plays the Dart side talks to the messenger.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewsController;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PlatformViewsController platformViewsController;
    private final PluginRegistry plugins = new PluginRegistry();

    /**
     * Flutter's constructor also starts the native engine, while this one builds only the views
     * controller.
     */
    public FlutterEngine(Context context) {
        platformViewsController = new PlatformViewsController(context);
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PlatformViewsController getPlatformViewsController() {
        return platformViewsController;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }
}
