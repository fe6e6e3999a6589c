// Stand-in for HelloCharts' SubcolumnValue (obfuscated lecho.lib.hellocharts.model.i): a is the
// value, f the label drawn for it.
package lecho.lib.hellocharts.model;

public class i {

    public float a;
    public final int color;
    public char[] f;

    public i(float value, int color) {
        this.a = value;
        this.color = color;
    }
}
