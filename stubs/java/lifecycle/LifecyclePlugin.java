// Stand-in for the Flutter engine's Android-lifecycle plugin, which has nothing to do on attach
// or detach.
package lifecycle;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public final class LifecyclePlugin implements FlutterPlugin {
    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
    }
}
