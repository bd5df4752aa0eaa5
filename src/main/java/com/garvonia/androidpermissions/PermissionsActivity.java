package com.garvonia.androidpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashSet;
import java.util.Set;

/**
 * Window-less activity that asks the system for the permissions PermissionManager passes in and
 * broadcasts which were granted and which denied, then closes.
 */
public class PermissionsActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private String[] permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra(PermissionManager.EXTRA_PERMISSIONS);

        // After a recreation the system dialog is still up and answers the first request.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] requested, int[] grantResults) {
        Set<String> granted = new HashSet<>();
        Set<String> denied = new HashSet<>();
        // An interrupted request answers with empty arrays; everything asked counts as denied then.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                denied.add(permission);
            }
        }

        new PermissionResultBroadcaster(this).broadcast(granted, denied);
        finish();
    }
}
