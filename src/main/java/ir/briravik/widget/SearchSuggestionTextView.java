/*
 * Autocomplete text field that debounces filtering. Each filtering request cancels the pending one
 * and reposts it delayed, so the real filtering runs only once input pauses. An optional progress
 * bar is shown while waiting and hidden when filtering completes. Choosing a suggestion leaves the
 * typed text unchanged.
 */
package ir.briravik.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

public class SearchSuggestionTextView extends AutoCompleteTextView {

    /**
     * Debounce window in milliseconds: filtering starts 750 ms after the last keystroke.
     */
    private int delayMillis = 750;

    private final Handler handler;

    private ProgressBar loadingIndicator;

    public SearchSuggestionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The Handler is created in the constructor, so its messages run on the thread that built
        // the view.
        handler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                performFilteringSuper((CharSequence) msg.obj, msg.arg1);
            }
        };
    }

    @Override
    protected void replaceText(CharSequence text) {
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.VISIBLE);
        }
        // Dropping the queued message 100 restarts the delay; typing three letters 200 ms apart
        // filters once, 750 ms after the third.
        handler.removeMessages(100);
        Message msg = handler.obtainMessage(100, text);
        handler.sendMessageDelayed(msg, delayMillis);
    }

    @Override
    public void onFilterComplete(int count) {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.GONE);
        }
        super.onFilterComplete(count);
    }

    /**
     * Gives the handler access to the superclass filtering that the override replaces.
     */
    private void performFilteringSuper(CharSequence text, int keyCode) {
        super.performFiltering(text, keyCode);
    }

    public void setLoadingIndicator(ProgressBar progressBar) {
        this.loadingIndicator = progressBar;
    }
}
