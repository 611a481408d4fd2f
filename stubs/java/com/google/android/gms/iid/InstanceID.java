/*
 * Stand-in for Google Play services' InstanceID (GCM registration): the token is made on this
 * device from the sender ID and an instance ID kept in the app's preferences.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private final String id;

    private InstanceID(String id) {
        this.id = id;
    }

    public static InstanceID getInstance(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("stub.InstanceID", Context.MODE_PRIVATE);
        String id = preferences.getString("id", null);
        if (null == id) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("id", id).commit();
        }
        return new InstanceID(id);
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (null == authorizedEntity || authorizedEntity.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        return scope + ":" + authorizedEntity + ":" + id;
    }
}
