// Stand-in for the tooltip library's tooltip (obfuscated b.a.a.a.a.g): b_3 is its text; a() makes the
// bubble, a plain popup with the text beside the anchor, which c() then shows.
package b.a.a.a.a;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class g {

    public final View anchor;
    public final i gravity;
    public final h closePolicy;
    public final int duration;
    public String b_3;

    g(View anchor, i gravity, h closePolicy, int duration) {
        this.anchor = anchor;
        this.gravity = gravity;
        this.closePolicy = closePolicy;
        this.duration = duration;
    }

    public Bubble a() {
        return new Bubble();
    }

    /** The popup of one tooltip. */
    public class Bubble {

        public final PopupWindow popup;

        Bubble() {
            TextView text = new TextView(anchor.getContext());
            text.setText(b_3);
            text.setPadding(24, 16, 24, 16);
            text.setTextColor(0xFFFFFFFF);
            text.setBackgroundColor(0xE0333333);
            popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setOutsideTouchable(closePolicy == h.c);
            if (closePolicy != h.a) {
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                    }
                });
            }
        }

        /** Shows the bubble above (TOP) or below the anchor, and closes it after the duration. */
        public void c() {
            View content = popup.getContentView();
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int yOffset = gravity == i.TOP ? -(anchor.getHeight() + content.getMeasuredHeight()) : 0;
            popup.showAsDropDown(anchor, 0, yOffset);
            if (duration > 0) {
                anchor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popup.dismiss();
                    }
                }, duration);
            }
        }
    }
}
