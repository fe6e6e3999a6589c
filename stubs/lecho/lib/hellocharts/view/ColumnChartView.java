// Stand-in for HelloCharts' ColumnChartView: a plain view that holds the chart data it is given and
// draws each column as a bar in its first value's colour, scaled to the largest value.
package lecho.lib.hellocharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import lecho.lib.hellocharts.model.e;
import lecho.lib.hellocharts.model.f;
import lecho.lib.hellocharts.model.i;

public class ColumnChartView extends View {

    private final Paint paint = new Paint();
    private f data;

    public ColumnChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setZoomEnabled(boolean enabled) {
    }

    public void setValueSelectionEnabled(boolean enabled) {
    }

    public void setColumnChartData(f data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.columns.isEmpty())
            return;
        float max = 0;
        for (e column : data.columns)
            for (i value : column.values)
                max = Math.max(max, value.a);
        float slot = (float) getWidth() / data.columns.size();
        for (int n = 0; n < data.columns.size(); n++) {
            e column = data.columns.get(n);
            if (column.values.isEmpty() || max <= 0)
                continue;
            i value = column.values.get(0);
            paint.setColor(value.color);
            float top = getHeight() * (1 - value.a / max);
            canvas.drawRect(n * slot + slot / 4, top, (n + 1) * slot - slot / 4, getHeight(), paint);
        }
    }
}
