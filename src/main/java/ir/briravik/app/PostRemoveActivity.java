/*
 * Lists removal reasons; tapping one stores its position and sends the removal request. The answer
 * comes back through the RequestCallback methods: error 0 closes with the post token, a captcha
 * answer resends after solving, and anything else shows a toast and leaves the list usable.
 */
package ir.briravik.app;

import af.briravik.R;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;

import ir.briravik.controller.adapter.RemovePostReasonAdapter;
import ir.briravik.d.request.JsonRpcRequest;
import ir.briravik.dialog.CaptchaDialog;
import ir.briravik.dialog.DialogCallback;
import ir.briravik.network.ApiClient;
import ir.briravik.network.ApiMethod;
import ir.briravik.network.RequestCallback;
import ir.briravik.widget.BriravikToast;
import ir.briravik.widget.toolbar.ToolbarStyle;

import org.json.JSONObject;

/**
 * Asks why the post is being removed and sends REMOVE_POST [management token, reason index].
 * Finishes with RESULT_OK (and the post token) once the server reports error 0.
 */
public class PostRemoveActivity extends ToolbarActivity implements AdapterView.OnItemClickListener, RequestCallback {

    private String managementToken;
    private String postToken;
    /**
     * The tapped list position, sent as the reason index as it is.
     */
    private int reason;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_post);
        toolbarHelper.setStyle(ToolbarStyle.DEFAULT);
        toolbarHelper.setTitleRes(R.string.title_activity_remove_post);
        managementToken = getIntent().getStringExtra("extra_management_  token");
        postToken = getIntent().getStringExtra("post_token");
        ListView reasons = (ListView) findViewById(R.id.reasons_list);
        reasons.setAdapter(new RemovePostReasonAdapter(this));
        reasons.setOnItemClickListener(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        // Not cancelable, so no second reason can be tapped while a request is pending; every
        // callback dismisses it.
        progressDialog.setCancelable(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        reason = position;
        removePost();
    }

    void removePost() {
        // Without a network no request is sent and no progress is shown; the user can tap again.
        if (!ApiClient.isNetworkAvailable(this)) {
            BriravikToast.show(this, R.string.network_unavailable);
            return;
        }
        progressDialog.show();
        JsonRpcRequest request = new JsonRpcRequest(ApiMethod.REMOVE_POST, this, managementToken, reason);
        addCallback(request.hashCode());
        ApiClient.getInstance().enqueue(request);
    }

    @Override
    public void onSuccess(ApiMethod method, Object response) {
        progressDialog.dismiss();
        // A missing error field defaults to -1, so only an explicit 0 counts as success.
        if (((JSONObject) response).optInt("error", -1) == 0) {
            BriravikToast.show(this, R.string.post_removed_successfully);
            Intent data = new Intent();
            data.putExtra("post_token", postToken);
            // The post token is returned so the caller knows which post was removed.
            setResult(RESULT_OK, data);
            finish();
        } else {
            BriravikToast.show(this, R.string.error_occurred_try_again);
        }
    }

    @Override
    public void onFailure(ApiMethod method, VolleyError error) {
        progressDialog.dismiss();
        BriravikToast.show(this, R.string.network_error_try_again);
    }

    @Override
    public void onStringResponse(ApiMethod method, String captcha) {
        progressDialog.dismiss();
        // Confirming resends with the same reason. Cancelling just leaves the reasons list open.
        CaptchaDialog dialog = new CaptchaDialog(this, captcha);
        dialog.callback = new DialogCallback() {
            @Override
            public void onConfirm() {
                removePost();
            }

            @Override
            public void onCancel() {
            }
        };
        dialog.show();
    }
}
