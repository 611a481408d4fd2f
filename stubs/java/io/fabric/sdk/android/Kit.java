/*
 * Stand-in for Fabric's Kit: a part of the Fabric SDK that Fabric.with starts.
 */
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    protected Context context;

    protected void onStart(Context context) {
        this.context = context.getApplicationContext();
    }
}
