// Stand-in for Fabric (obfuscated a.a.a.a.e): e.a(context, kits...) is Fabric.with. No network.
package a.a.a.a;

import android.content.Context;

public class e {

    /** Fabric.with: starts the given kits; here it does nothing. */
    public static void a(Context context, Object... kits) {
    }
}
