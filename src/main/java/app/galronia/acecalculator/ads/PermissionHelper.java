/*
 * Checks and requests Android runtime permissions. Below API level 23 (M) neither method acts:
 * hasPermission reports true and requestPermissions returns without calling the callback.
 * requestPermissions asks only for permissions still denied and calls the stored callback at once
 * when none are.
 */
package app.galronia.acecalculator.ads;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

//////////////////////////////////
// Permission Helper //////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////////

public class PermissionHelper {
    /**
     * hasPermission consults only these two entries, so any permission not listed here is reported
     * as held.
     */
    public static String[] permissions = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    public static boolean hasPermission(Activity activity, String permission) {
        boolean bHasIt = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String p : permissions) {
                int result = ActivityCompat.checkSelfPermission(activity, p);
                if (result == PackageManager.PERMISSION_DENIED) {
                    // Example: with CAMERA denied, hasPermission(activity, CAMERA) returns false,
                    // while a denied WRITE_EXTERNAL_STORAGE does not change that answer.
                    if (p.equals(permission)) {
                        bHasIt = false;
                        break;
                    }
                }
            }
        }
        return bHasIt;
    }

    /**
     * Shared by all callers; each request on API 23 or later overwrites the one stored before it.
     */
    private static PermissionCallback callback;

    public static void requestPermissions(Activity activity, PermissionCallback callbackIn, String[] permissions, int permissionsCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            callback = callbackIn;

            List<String> allNeededPermissions = new ArrayList<String>();

            for (String p : permissions) {
                int result = ActivityCompat.checkSelfPermission(activity, p);
                if (result == PackageManager.PERMISSION_DENIED) {
                    // Example: asking for CAMERA and WRITE_EXTERNAL_STORAGE when only CAMERA is
                    // denied sends a request for CAMERA alone.
                    allNeededPermissions.add(p);
                }
            }

            if (allNeededPermissions.size() > 0) {

                String[] newPermissions = new String[allNeededPermissions.size()];
                newPermissions = new ArrayList<String>(allNeededPermissions).toArray(newPermissions);

                // A code of -1 routes the request through requestPermissionsNow, which sends it
                // with request code 1.
                if (permissionsCode != -1) {
                    ActivityCompat.requestPermissions(activity, newPermissions, permissionsCode);
                } else {
                    requestPermissionsNow(activity, newPermissions);
                }
            } else {
                // Nothing is left to ask for, so the grant is reported synchronously; the outcome
                // of a real request arrives later in the activity's onRequestPermissionsResult.
                callback.onPermissionsGranted();
            }
        }
    }

    public static void requestPermissionsNow(final Activity activity, final String[] permissions) {
        ActivityCompat.requestPermissions(activity,
                permissions,
                1);
    }

    public interface PermissionCallback {
        public void onPermissionsGranted();
    }
}
