/*
 * Bundles the activity with the engine's BinaryMessenger, so code that sends messages to Dart
 * needs only one reference. Both fields are final and set once.
 */
package app.bridge;

import io.flutter.plugin.common.BinaryMessenger;

import ir.appeditor.demo.ebooks.MainActivity;

/**
 * The activity and the engine's messenger, kept together for messages to Dart.
 */
public final class DartMessenger {
    public final MainActivity activity;
    public final BinaryMessenger binaryMessenger;

    public DartMessenger(MainActivity activity, BinaryMessenger binaryMessenger) {
        this.activity = activity;
        this.binaryMessenger = binaryMessenger;
    }
}
