/*
 * Holds the AppChannelHandler passed in, and the hamrahpay group reaches it through this final
 * field.
 */
package hamrahpay;

import app.bridge.AppChannelHandler;

/**
 * The "hamrahpay" group's link back to the handler whose activity it uses.
 */
public final class HamrahpayHandler {
    public final AppChannelHandler appChannelHandler;

    public HamrahpayHandler(AppChannelHandler appChannelHandler) {
        this.appChannelHandler = appChannelHandler;
    }
}
