/*
 * Hands out one manager per process, built on the application context; checkPermissions() filters
 * out the permissions already held, answers at once when none are missing, and otherwise registers
 * a local receiver before launching PermissionsActivity with the missing set. The receiver is the
 * only path back to the listener: it compares each answer with its own missing set, and
 * unregisters itself once an answer settles its request.
 */
package com.garvonia.androidpermissions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Checks runtime permissions and asks the user for the missing ones through PermissionsActivity.
 * The answer comes back as the PERMISSIONS_REQUEST broadcast of PermissionResultBroadcaster and is handed to the
 * listener: granted only when every requested permission is held.
 */
public class PermissionManager {

    static final String EXTRA_PERMISSIONS = "com.garvonia.androidpermissions.PERMISSIONS";

    private static PermissionManager instance;

    private final Context context;

    public interface PermissionRequestListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }

    private PermissionManager(Context context) {
        this.context = context;
    }

    public static PermissionManager getInstance(Context context) {
        // The first caller's context is reduced to the application context and kept; later calls
        // return the same instance whatever context they pass.
        if (instance == null) {
            instance = new PermissionManager(context.getApplicationContext());
        }

        return instance;
    }

    public void checkPermissions(Collection<String> permissions, final PermissionRequestListener listener) {
        final Set<String> missing = new HashSet<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }

        // An empty permissions collection also ends here, as granted, without any activity or
        // receiver.
        if (missing.isEmpty()) {
            listener.onPermissionGranted();
            return;
        }

        // The receiver is registered before the activity starts, so an answer can't be broadcast
        // before something is listening for it.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                Set<String> granted = new HashSet<>(Arrays.asList(intent.getStringArrayExtra("com.garvonia.androidpermissions.PERMISSIONS_GRANTED")));
                Set<String> denied = new HashSet<>(Arrays.asList(intent.getStringArrayExtra("com.garvonia.androidpermissions.PERMISSIONS_DENIED")));
                // An answer about other permissions belongs to another request.
                if (!granted.containsAll(missing) && Collections.disjoint(denied, missing)) {
                    return;
                }

                // Unregistering first means a later broadcast can't call the listener a second
                // time.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                if (granted.containsAll(missing)) {
                    listener.onPermissionGranted();
                } else {
                    listener.onPermissionDenied();
                }
            }
        }, new IntentFilter("com.garvonia.androidpermissions.PERMISSIONS_REQUEST"));

        Intent request = new Intent(context, PermissionsActivity.class);
        request.putExtra(EXTRA_PERMISSIONS, missing.toArray(new String[0]));
        // The context is the application context, not an activity, so starting an activity from it
        // needs a new task.
        request.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(request);
    }
}
