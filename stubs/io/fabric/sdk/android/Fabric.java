// Stand-in for Fabric (io.fabric.sdk.android.Fabric): the entry that starts the crash-reporting kits, which here report nowhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Kit... kits) {
    }
}
