package com.garvonia.androidpermissions.f;

import android.content.Context;
import android.content.Intent;

import java.util.Set;

public class a_2 {

    private final Context a;

    public a_2(Context context) {
        this.a = context;
    }

    public void a(Set<String> granted, Set<String> denied) {
        Intent result = new Intent("com.garvonia.androidpermissions.PERMISSIONS_REQUEST");
        String[] grantedPermissions = new String[granted.size()];
        granted.toArray(grantedPermissions);
        result.putExtra("com.garvonia.androidpermissions.PERMISSIONS_GRANTED", grantedPermissions);
        String[] deniedPermissions = new String[denied.size()];
        denied.toArray(deniedPermissions);
        result.putExtra("com.garvonia.androidpermissions.PERMISSIONS_DENIED", deniedPermissions);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(a).sendBroadcast(result);
    }
}
