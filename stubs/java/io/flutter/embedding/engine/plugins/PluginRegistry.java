// Stand-in for the Flutter engine's plugin registry: add attaches the plugin to the engine.
package io.flutter.embedding.engine.plugins;

public class PluginRegistry {
    private final FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding();

    /**
     * Flutter's skips plugins already added.
     */
    public void add(FlutterPlugin plugin) {
        plugin.onAttachedToEngine(binding);
    }
}
