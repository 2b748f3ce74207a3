package scanner;

/**
 * Held by AppChannelHandler; no call needs more of it yet.
 */
public final class ViewRegistryHelper {
}
