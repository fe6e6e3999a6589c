// Stand-in for HelloCharts' AxisValue (obfuscated lecho.lib.hellocharts.model.c): a position on the
// axis and its label, a(String); the stand-in chart draws no axis, so neither is kept.
package lecho.lib.hellocharts.model;

public class c_2 {

    public c_2(float value) {
    }

    public c_2 a(String label) {
        return this;
    }
}
