// Stand-in for HelloCharts' Column (obfuscated lecho.lib.hellocharts.model.e): its subcolumn
// values; a is "has labels", b "labels only for the selected value".
package lecho.lib.hellocharts.model;

import java.util.List;

public class e {

    public final List<i> values;
    public boolean a;
    public boolean b;

    public e(List<i> values) {
        this.values = values;
    }
}
