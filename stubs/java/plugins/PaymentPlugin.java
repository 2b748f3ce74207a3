// Stand-in for the app's billing plugin. No billing service is reached, so nothing is ever paid
// for; it has nothing to do on attach or detach.
package plugins;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public final class PaymentPlugin implements FlutterPlugin {
    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
    }
}
