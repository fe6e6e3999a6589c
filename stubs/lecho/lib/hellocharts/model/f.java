// Stand-in for HelloCharts' ColumnChartData (obfuscated lecho.lib.hellocharts.model.f): the columns,
// a(Axis) sets the bottom X axis, b(Axis) the left Y axis (the stand-in draws no axis, so they are
// not kept); n is a display flag the app clears.
package lecho.lib.hellocharts.model;

import java.util.List;

public class f {

    public final List<e> columns;
    public boolean n = true;

    public f(List<e> columns) {
        this.columns = columns;
    }

    public void a(b_2 axis) {
    }

    public void b(b_2 axis) {
    }
}
