// Stand-in for TedPermission's com.gun0912.tedpermission.TedPermissionActivity (the served library
// does not fit this app's calls): a screen without a view that requests the permissions of its
// intent and tells the listener that startActivity() kept whether they are granted, then finishes.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import permission.PermissionListener;

public class TedPermissionActivity extends Activity {

    private static final int REQUEST_PERMISSIONS = 10;

    private static PermissionListener permissionListener;

    /**
     * Keeps the listener for the activity that the intent starts.
     */
    public static void startActivity(Context context, Intent intent, PermissionListener listener) {
        // There is only one listener slot, so a second call before the first activity reports
        // replaces the first listener. TedPermission keeps a stack of listeners instead.
        permissionListener = listener;
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<String> denied = getDeniedPermissions();
        if (denied.isEmpty()) {
            report();
        } else {
            requestPermissions(denied.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS) {
            report();
        }
    }

    /**
     * The intent's permissions that are not granted now (so an interrupted request counts as
     * denied).
     */
    private List<String> getDeniedPermissions() {
        List<String> denied = new ArrayList<>();
        for (String permission : getIntent().getStringArrayExtra("permissions")) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private void report() {
        PermissionListener listener = permissionListener;
        permissionListener = null;

        List<String> denied = getDeniedPermissions();
        if (denied.isEmpty()) {
            listener.onGranted();
        } else {
            listener.onDenied(denied);
        }
        finish();
    }
}
