// Stand-in for the tooltip library's builder (obfuscated b.a.a.a.a.f): f.a() starts one,
// a(anchor, gravity) places it, a(closePolicy, durationMs) says how it closes, b() builds the
// tooltip (g). c() is an option the app turns on; the stand-in ignores it.
package b.a.a.a.a;

import android.view.View;

public class f {

    private View anchor;
    private i gravity = i.BOTTOM;
    private h closePolicy = h.a;
    private int duration;

    public static f a() {
        return new f();
    }

    public f c() {
        return this;
    }

    public f a(View anchor, i gravity) {
        this.anchor = anchor;
        this.gravity = gravity;
        return this;
    }

    public f a(h closePolicy, int durationMs) {
        this.closePolicy = closePolicy;
        this.duration = durationMs;
        return this;
    }

    public g b() {
        return new g(anchor, gravity, closePolicy, duration);
    }
}
