// Stand-in for the Flutter engine's PlatformViewsController: it creates a view of a registered
// type when the Dart side asks for one.
package io.flutter.plugin.platform;

import android.content.Context;

public class PlatformViewsController {
    private final Context context;
    private final PlatformViewRegistry registry = new PlatformViewRegistry();

    public PlatformViewsController(Context context) {
        this.context = context;
    }

    public PlatformViewRegistry getRegistry() {
        return registry;
    }

    /** Creates view number id of the given type, as the engine does when Dart shows one. */
    public PlatformView createView(String viewType, int id) {
        // Creation arguments are always null here, whatever the Dart side would send.
        return registry.factories.get(viewType).create(context, id, null);
    }
}
