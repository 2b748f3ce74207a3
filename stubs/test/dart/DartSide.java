// Stand-in for the app's Dart side and the rest of the host, under Robolectric: it starts
// MainActivity, sends calls to its engine's messenger as Dart does, hears what native code sends
// to Dart, and plays the engine and the camera for platform views.
package dart;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import ir.appeditor.demo.ebooks.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartSide {
    public static final String API = "me.appeditor.libs/api";
    public static final String SCANNER = "appeditor/scanner";

    public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    public final BinaryMessenger messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    /** What native code sent to Dart, as "CHANNEL METHOD ARGUMENTS". */
    public final List<String> heard = new ArrayList<>();
    private PlatformView view;

    public DartSide() {
        messenger.dartSide = (channel, call) -> heard.add(channel + " " + call.method + " " + call.arguments);
    }

    /** A call's answer as Dart gets it; text stays null until it comes. */
    public static final class Reply implements MethodChannel.Result {
        public String text;
        public Object value;

        @Override
        public void success(Object result) {
            answer("success " + result);
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            answer("error " + errorCode + " " + errorMessage);
        }

        @Override
        public void notImplemented() {
            answer("notImplemented");
        }

        private void answer(String text) {
            if (this.text != null) throw new IllegalStateException("Reply already submitted");
            this.text = text;
        }
    }

    /** Sends a call whose arguments are a Map of these key, value pairs, or none. */
    public Reply call(String channel, String method, Object... pairs) {
        final Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) arguments.put((String) pairs[i], pairs[i + 1]);
        return send(channel, method, pairs.length == 0 ? null : arguments);
    }

    public Reply send(String channel, String method, Object arguments) {
        final Reply reply = new Reply();
        messenger.send(channel, new MethodCall(method, arguments), reply);
        settle();
        return reply;
    }

    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to two seconds for a reply from another thread. */
    public Reply await(Reply reply) throws InterruptedException {
        // Unlike Dart, which waits as long as a reply takes, this gives up after 100 rounds of 20
        // ms and returns with text still null.
        for (int i = 0; i < 100 && reply.text == null; i++) {
            Thread.sleep(20);
            settle();
        }
        return reply;
    }

    public void allowWriteSettings(boolean allow) {
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), activity.getPackageName(), allow ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** The engine shows a platform view of that type and gives it its surface. */
    public PlatformView view(String type, int id) {
        view = activity.getFlutterEngine().getPlatformViewsController().createView(type, id);
        final ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view.getView()).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        return view;
    }

    /** The camera that the last view holds open. */
    public Camera camera() {
        return ReflectionHelpers.getField(view, "camera");
    }

    /** The open camera sees a QR code of text, or a blank frame when text is empty. */
    public void frame(String text) throws Exception {
        final Camera.Size size = camera().getParameters().getPreviewSize();
        final byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        final BitMatrix code = text.isEmpty() ? new BitMatrix(size.width, size.height)
                : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        for (int i = 0; i < nv21.length; i++) {
            // In NV21, width*height luma bytes come first, then width*height/2 chroma bytes. Here
            // dark QR modules get luma 0 and light ones 255, and all chroma is the neutral 128, so
            // a 640 by 480 preview gets a 460800-byte gray frame.
            nv21[i] = (byte) (i >= size.width * size.height ? 128 : code.get(i % size.width, i / size.width) ? 0 : 255);
        }
        shadowOf(camera()).invokePreviewCallback(nv21);
    }
}
