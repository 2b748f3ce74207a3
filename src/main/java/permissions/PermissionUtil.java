/*
 * Static wrappers over Context.checkSelfPermission and Activity.requestPermissions. The private
 * constructor keeps the class from being instantiated.
 */
package permissions;

import android.app.Activity;
import android.content.Context;

/**
 * Runtime permissions, on the platform's own calls.
 */
public final class PermissionUtil {
    private PermissionUtil() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // The answer comes back to the activity's onRequestPermissionsResult with this
        // requestCode.
        activity.requestPermissions(permissions, requestCode);
    }
}
