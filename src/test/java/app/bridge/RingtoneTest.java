/*
 * Exercises setRingtone and requestRingtonePermission on the common group from end to end.
 * setRingtone's answer comes later, so it is waited on with dart.await. requestRingtonePermission
 * replies are read after onActivityResult fills them.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import dart.DartSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {
    private final DartSide dart = new DartSide();

    private DartSide.Reply setRingtone(String path) throws Exception {
        // await waits for the answer that the task posts later.
        return dart.await(dart.call(DartSide.API, "common", "method", "setRingtone", "path", path, "title", "Chime"));
    }

    @Test
    public void setRingtoneMakesTheFileTheDefaultSoundUnderItsTitle() throws Exception {
        // Storage is granted here, and DartSide starts with write settings allowed, so both checks
        // pass.
        shadowOf(dart.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("success true", setRingtone("examples/chime.wav").text);
        // The new MediaStore row is now the notification default, and its TITLE column holds the
        // title passed in.
        final Uri uri = RingtoneManager.getActualDefaultRingtoneUri(dart.activity, RingtoneManager.TYPE_NOTIFICATION);
        try (Cursor cursor = dart.activity.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.TITLE}, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("Chime", cursor.getString(0));
        }
        // A file that isn't there fails, and frees the helper for the next call.
        assertEquals("error ringtone_failed null", setRingtone("examples/absent.wav").text);
        // This would be already_active if the failed call had left the helper's slot taken.
        assertEquals("success true", setRingtone("examples/chime.wav").text);
    }

    @Test
    public void setRingtoneNeedsWriteSettingsThenStorage() throws Exception {
        assertEquals("error storage_permission_denied null", setRingtone("examples/chime.wav").text);
        dart.allowWriteSettings(false);
        // With write settings refused, the call fails as permission_denied even though storage is
        // still refused, so write settings is checked first.
        assertEquals("error permission_denied null", setRingtone("examples/chime.wav").text);
    }

    @Test
    public void requestRingtonePermissionAnswersAtOnceOrWhenTheUserIsBack() throws Exception {
        // Write settings is already allowed, so the call answers true at once.
        assertEquals("success true", dart.call(DartSide.API, "common", "method", "requestRingtonePermission").text);
        dart.allowWriteSettings(false);
        // Now refused, so the write-settings screen is started for a result and the reply stays
        // open.
        final DartSide.Reply reply = dart.call(DartSide.API, "common", "method", "requestRingtonePermission");
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(dart.activity).getNextStartedActivityForResult().intent.getAction());
        // The open call holds the helper's slot, so setRingtone is turned away.
        assertEquals("error already_active Another ringtone call is waiting for its answer", setRingtone("examples/chime.wav").text);
        dart.allowWriteSettings(true);
        // canWrite is now true, so MainActivity answers the waiting reply with success.
        dart.activity.onActivityResult(6194, Activity.RESULT_OK, null);
        assertEquals("success true", reply.text);

        dart.allowWriteSettings(false);
        final DartSide.Reply denied = dart.call(DartSide.API, "common", "method", "requestRingtonePermission");
        // Still refused, so the cancel answers permission_denied. The result code itself is not
        // what decides.
        dart.activity.onActivityResult(6194, Activity.RESULT_CANCELED, null);
        assertEquals("error permission_denied null", denied.text);
    }
}
