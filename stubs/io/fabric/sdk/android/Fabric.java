// Stand-in for Fabric: starting the kits does nothing (no crash reporting service here).
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
    }
}
