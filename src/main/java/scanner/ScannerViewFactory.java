/*
 * Each platform view this factory creates is a SurfaceView that opens the camera when its surface
 * appears. It decodes every preview frame with ZXing and sends each decoded text to Dart as onScan
 * on a MethodChannel named appeditor/scanner over the factory's messenger. The camera is released
 * when the surface goes away or the view is disposed, whichever comes first.
 */
package scanner;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.io.IOException;

/**
 * Makes the scanner platform views: camera previews whose codes are sent to Dart as "onScan" on
 * the scanner channel.
 */
public final class ScannerViewFactory extends PlatformViewFactory {
    private final BinaryMessenger binaryMessenger;

    public ScannerViewFactory(MessageCodec<Object> createArgsCodec, BinaryMessenger binaryMessenger) {
        super(createArgsCodec);
        this.binaryMessenger = binaryMessenger;
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        // Each view gets its own MethodChannel object, and all of them use the same channel name.
        return new ScannerView(context, new MethodChannel(binaryMessenger, "appeditor/scanner"));
    }

    /** Holds the camera open while it has a surface and is not disposed. */
    static final class ScannerView extends SurfaceView implements PlatformView, SurfaceHolder.Callback, Camera.PreviewCallback {
        private final MethodChannel channel;
        /**
         * One reader per view, reused across frames and reset after each one.
         */
        private final MultiFormatReader reader = new MultiFormatReader();
        private Camera camera;

        ScannerView(Context context, MethodChannel channel) {
            super(context);
            this.channel = channel;
            getHolder().addCallback(this);
        }

        @Override
        public View getView() {
            return this;
        }

        @Override
        public void dispose() {
            release();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            camera = Camera.open();
            try {
                // If the preview display cannot be set, the camera is released at once and no
                // frames are delivered.
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                release();
                return;
            }
            // The callback is set before startPreview so that the first frames reach
            // onPreviewFrame.
            camera.setPreviewCallback(this);
            camera.startPreview();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            release();
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            final Camera.Size size = camera.getParameters().getPreviewSize();
            // Takes the frame's luminance plane at full size: the crop starts at 0,0 and spans
            // width by height, with no mirroring. For example, a 640x480 preview decodes all
            // 640x480 pixels.
            final PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
            try {
                // decode throws NotFoundException when the frame holds no code, so a blank frame
                // sends nothing while a found code sends its text.
                channel.invokeMethod("onScan", reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
            } catch (NotFoundException e) {
                // This frame shows no code.
            } finally {
                reader.reset();
            }
        }

        private void release() {
            if (camera != null) {
                // Clearing the callback first stops frames from arriving during teardown. Setting
                // camera to null makes a second call, such as dispose after surfaceDestroyed, do
                // nothing.
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }
    }
}
