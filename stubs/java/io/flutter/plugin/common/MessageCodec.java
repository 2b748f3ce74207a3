// Stand-in for the Flutter engine's MessageCodec. Here calls pass as objects, so it encodes nothing.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
