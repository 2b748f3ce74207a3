/*
 * Creates a scanner platform view through DartSide, then feeds it preview frames. It checks what
 * reaches Dart and that dispose frees the camera.
 */
package scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import dart.DartSide;

import io.flutter.plugin.platform.PlatformView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScannerViewFactoryTest {
    private final DartSide dart = new DartSide();

    @Test
    public void aFrameWithACodeReachesDartAsOnScanAndABlankOneSendsNothing() throws Exception {
        dart.view(DartSide.SCANNER, 1);
        // A frame carrying the given text decodes and is heard, while the empty one holds no code
        // and sends nothing.
        dart.frame("https://example.org/book/7");
        dart.frame("");
        assertEquals(List.of("appeditor/scanner onScan https://example.org/book/7"), dart.heard);
    }

    @Test
    public void disposeReleasesTheCamera() {
        final PlatformView view = dart.view(DartSide.SCANNER, 1);
        final Camera camera = dart.camera();
        view.dispose();
        assertTrue(shadowOf(camera).isReleased());
    }
}
