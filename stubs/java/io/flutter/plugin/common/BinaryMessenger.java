// Stand-in for the Flutter engine's BinaryMessenger: it routes each channel name to the handler
// set on it, passing calls as objects. The Dart side sends calls here and hears them on dartSide.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    /** Hears the calls that native code sends to Dart. */
    public interface DartSide {
        void onCall(String channel, MethodCall call);
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    public DartSide dartSide;

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    void invokeMethod(String channel, MethodCall call) {
        if (dartSide != null) dartSide.onCall(channel, call);
    }

    /**
     * Sends a call from the Dart side. A channel with no handler answers notImplemented, and a
     * handler that throws answers an error, as the engine does.
     */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        final MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(call, result);
        } catch (RuntimeException e) {
            // Flutter's reply carries the exception's message, with its stack trace as details,
            // rather than the exception's string.
            result.error("error", String.valueOf(e), null);
        }
    }
}
