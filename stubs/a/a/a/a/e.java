// Stand-in for Fabric (obfuscated a.a.a.a.e): e.a(context, kits...) is Fabric.with. No network.
package a.a.a.a;

import android.content.Context;

public class e {

    public static boolean started;

    /** Fabric.with: starts the given kits; here it only notes that Fabric was started. */
    public static void a(Context context, Object... kits) {
        started = true;
    }
}
