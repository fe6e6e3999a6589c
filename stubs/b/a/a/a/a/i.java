// Stand-in for the tooltip library's gravity (obfuscated b.a.a.a.a.i): where the bubble stands
// relative to its anchor view.
package b.a.a.a.a;

public enum i {
    TOP, BOTTOM
}
