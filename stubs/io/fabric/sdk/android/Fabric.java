/* Stand-in for Fabric (io.fabric.sdk.android.Fabric, the retired SDK that started Crashlytics): a plain
 * stand-in that starts nothing and sends nothing; with() only returns the one instance. */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric instance;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            instance = new Fabric();
        }
        return instance;
    }
}
