package ir.briravik.app;

import af.briravik.R;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ir.briravik.widget.toolbar.ToolbarStyle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shown when SUBMIT_POST answers error 444 (the post looks like a duplicate); "json_data" holds
 * that answer and its "message" is shown. Sending anyway finishes with RESULT_OK (the form then
 * submits it as a duplicate); giving up finishes with RESULT_CANCELED.
 */
public class PostReviewActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_review);
        toolbarHelper.setStyle(ToolbarStyle.DEFAULT);
        toolbarHelper.setTitleRes(R.string.title_activity_post_review);
        String message = "";
        try {
            message = new JSONObject(getIntent().getStringExtra("json_data")).optString("message");
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.message)).setText(message);
        findViewById(R.id.send_anyway).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
