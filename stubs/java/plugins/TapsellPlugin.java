// Stand-in for the app's ad plugin. No ad service is reached; nothing holds more than the object.
package plugins;

public final class TapsellPlugin {
}
