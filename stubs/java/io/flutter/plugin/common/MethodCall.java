// Stand-in for the Flutter engine's MethodCall: a method name and its arguments, a Map or any value.
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The named argument, or null when the arguments are not a Map or lack it. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        // Flutter's throws ClassCastException for other non-null, non-JSONObject arguments.
        return arguments instanceof Map ? (T) ((Map<?, ?>) arguments).get(key) : null;
    }
}
