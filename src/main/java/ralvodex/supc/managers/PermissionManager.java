/*
 * Asks for runtime permissions and reacts to the user's answers. requestPermissionIfRequired
 * requests only the permissions not yet granted. The activity's result callback is expected to
 * pass the answers to handlePermissions, which shows one dialog per denied permission. That dialog
 * either closes the activity or retries the request. Labels for the dialog text come from string
 * resources read when the shared instance is first made.
 */
package ralvodex.supc.managers;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.postalcode.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PermissionManager {

    static PermissionManager permissionManager;

    /**
     * Request code used for the first request and for every retry, so all answers reach
     * onRequestPermissionsResult under the same code.
     */
    public static final int PERMISSIONS = 1;

    HashMap<String, String> permissionMaps = new HashMap<>();

    public PermissionManager(Context context) {
        permissionMaps.put(Manifest.permission.ACCESS_FINE_LOCATION, context.getString(R.string.currentLocation_txt));
        permissionMaps.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getString(R.string.externalStorage_txt));
    }

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static PermissionManager getInstance(Context context) {
        if (permissionManager == null) {
            permissionManager = new PermissionManager(context);
        }
        return permissionManager;
    }

    /**
     *  readable label for a permission constant, or the constant itself if none is known
     */
    public String getPermissionLabel(String permission) {
        String label = permissionMaps.get(permission);
        // For example, Manifest.permission.CAMERA has no label and is shown as its raw constant
        // string.
        if (label == null) {
            label = permission;
        }
        return label;
    }


    /**
     * check the list of permission and request the ones not granted
     */
    public boolean requestPermissionIfRequired(AppCompatActivity activity, String[] permissions) {
        boolean hasAllPermissions = true;
        ArrayList<String> unGrantedPermission = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                //Permission not granted,
                unGrantedPermission.add(permission);
                // False means a request was just sent, not that it was refused; the answer arrives
                // later. An empty array returns true without any request.
                hasAllPermissions = false;
            }
        }
        if (!unGrantedPermission.isEmpty()) {
            //convert arrayList to array
            String[] unGrantedPermissionString = unGrantedPermission.toArray(new String[unGrantedPermission.size()]);
            ActivityCompat.requestPermissions(activity, unGrantedPermissionString, PERMISSIONS);
        }
        return hasAllPermissions;
    }

    /**
     * Check all passed permissions, return true if every permission is granted, return false if even one of permission doesn't
     */
    public boolean checkAllPermissions(AppCompatActivity activity, String[] permissions) {
        // Each permission is checked even after one fails; an empty array gives true.
        boolean hasAllPermissions = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                //Permission not granted,
                hasAllPermissions = false;
            }
        }
        return hasAllPermissions;
    }

    /**
     * from onRequestPermissionsResult, handle the permissions
     */
    public void handlePermissions(final AppCompatActivity activity, int[] grantResults, final String[] permissions) {
        // grantResults and permissions are read at the same index, so both must come from the same
        // result callback.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                // Android returns false here once the user has chosen not to be asked again, so in
                // that case only the close button is offered.
                boolean showPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);

                // The loop variable cannot be captured by the listener, so a final copy is kept.
                final int tempCount = i;

                // With two denied permissions, two dialogs are shown, one for each.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setMessage("Please grant access to " + getPermissionLabel(permissions[i]) + " to use this application.")
                        .setNegativeButton("Close Application", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Dismissing the dialog without pressing a button also finishes
                                // the activity.
                                activity.finish();
                            }
                        });

                if (showPermissionRationale) {
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry asks again for this one permission only.
                            ActivityCompat.requestPermissions(activity, new String[]{ permissions[ tempCount ]  }, PERMISSIONS);
                        }
                    });
                }
                builder.show();
            }
        }
    }
}
