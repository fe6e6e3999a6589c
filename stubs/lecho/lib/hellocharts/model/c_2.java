// Stand-in for HelloCharts' AxisValue (obfuscated lecho.lib.hellocharts.model.c): a position on the
// axis and its label; a(String) sets the label.
package lecho.lib.hellocharts.model;

public class c_2 {

    public final float value;
    public String label;

    public c_2(float value) {
        this.value = value;
    }

    public c_2 a(String label) {
        this.label = label;
        return this;
    }
}
