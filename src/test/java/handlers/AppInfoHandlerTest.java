/*
 * Calls the scanner channel through DartSide and checks AppInfoHandler's map and its
 * notImplemented answer.
 */
package handlers;

import static org.junit.Assert.assertEquals;

import dart.DartSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppInfoHandlerTest {
    private final DartSide dart = new DartSide();

    @Test
    public void getAppInfoAnswersTheManifestsPackageAndVersion() {
        // versionCode must be the Long 1L, since an Integer 1 would not be equal.
        assertEquals(Map.of("packageName", "ir.appeditor.demo.ebooks", "versionName", "1.0.0", "versionCode", 1L),
                dart.call(DartSide.SCANNER, "getAppInfo").value);
    }

    @Test
    public void anotherMethodIsNotImplemented() {
        assertEquals("notImplemented", dart.call(DartSide.SCANNER, "getVersion").text);
    }
}
