/*
 * Sends the two sets through LocalBroadcastManager as string array extras under the GRANTED and
 * DENIED keys that PermissionManager's receiver reads, so only receivers in this process see the
 * answer.
 */
package com.garvonia.androidpermissions;

import android.content.Context;
import android.content.Intent;

import java.util.Set;

/**
 * Sends the answer to a permission request as the PERMISSIONS_REQUEST local broadcast that
 * PermissionManager listens for.
 */
public class PermissionResultBroadcaster {

    private final Context context;

    public PermissionResultBroadcaster(Context context) {
        this.context = context;
    }

    public void broadcast(Set<String> granted, Set<String> denied) {
        Intent result = new Intent("com.garvonia.androidpermissions.PERMISSIONS_REQUEST");
        // An empty set gives an empty array rather than no extra, so the receiver always finds
        // both keys.
        String[] grantedPermissions = new String[granted.size()];
        granted.toArray(grantedPermissions);
        result.putExtra("com.garvonia.androidpermissions.PERMISSIONS_GRANTED", grantedPermissions);
        String[] deniedPermissions = new String[denied.size()];
        denied.toArray(deniedPermissions);
        result.putExtra("com.garvonia.androidpermissions.PERMISSIONS_DENIED", deniedPermissions);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(result);
    }
}
