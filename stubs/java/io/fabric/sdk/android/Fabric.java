package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric (analytics service): with() starts nothing and sends nothing.
 */
public class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
