// Stand-in for HelloCharts' Axis (obfuscated lecho.lib.hellocharts.model.b): c its values, d its
// name, e and f display flags (f: draw lines across the chart).
package lecho.lib.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

public class b_2 {

    public List<c_2> c = new ArrayList<>();
    public String d;
    public boolean e = true;
    public boolean f;
}
