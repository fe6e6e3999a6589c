/*
 * Lets the user type a gift code for a post and sends it to the server as a REDEEM_POST JSON-RPC
 * call. The arguments are the post token, the typed code and the source token, in that order. The
 * dialog is its own request callback. A JSON reply is judged by its integer "error" field. A
 * string reply opens a CaptchaDialog, whose confirm resends the same request. A failure only hides
 * the progress spinner, so the user can try again. The spinner is shown before each enqueue.
 */
package ir.briravik.dialog;

import af.briravik.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;

import ir.briravik.network.ApiClient;
import ir.briravik.network.ApiMethod;
import ir.briravik.network.RequestCallback;
import ir.briravik.d.request.JsonRpcRequest;
import ir.briravik.widget.BriravikToast;

import org.json.JSONException;
import org.json.JSONObject;

public final class RedeemDialog extends BaseDialog implements RequestCallback {

    /**
     * Non-cancelable spinner shown while a redeem request is in flight; it is created once here
     * and reused for every retry.
     */
    final ProgressDialog progressDialog;
    /**
     * Starts empty and is refreshed from the EditText just before each send, so a code edited
     * between attempts is what gets sent.
     */
    String redeemCode;
    final View dialogView;
    /**
     * Sent as the first request argument.
     */
    String postToken;
    /**
     * Sent as the third request argument, after the redeem code.
     */
    String sourceToken;

    public RedeemDialog(final Activity activity, final String postToken, final String sourceToken) {
        super(activity, (byte) 0);
        this.postToken = postToken;
        this.sourceToken = sourceToken;
        redeemCode = "";
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("در حال ثبت کد هدیه...");
        progressDialog.setCancelable(false);
        final LayoutInflater layoutInflater = LayoutInflater.from(activity);
        // Inflated with no parent, so the view is attached only through addContent below.
        dialogView = layoutInflater.inflate(R.layout.dialog_redeem, null);
        addContent(dialogView);
        setPositiveButton(R.string.redeem_dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                redeemCode = ((EditText) dialogView.findViewById(R.id.redeem_code)).getText().toString();
                // Without a network the request is never built; only a toast is shown, and the
                // spinner, which was not shown on this path, is dismissed.
                if (ApiClient.isNetworkAvailable(RedeemDialog.this.activity)) {
                    progressDialog.show();
                    // The argument order is post token, code, source token, and the captcha retry
                    // below builds the same array.
                    final JsonRpcRequest redeemRequest = new JsonRpcRequest(ApiMethod.REDEEM_POST, RedeemDialog.this, new Object[]{RedeemDialog.this.postToken, redeemCode, RedeemDialog.this.sourceToken});
                    ApiClient.getInstance().enqueue(redeemRequest);
                } else {
                    BriravikToast.show(RedeemDialog.this.activity, R.string.network_unavailable);
                    progressDialog.dismiss();
                }
            }
        });
        setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    @Override
    public void onSuccess(final ApiMethod apiMethodType, final Object response) {
        // The response is cast to JSONObject, and the server's outcome is the integer stored under
        // "error".
        final JSONObject packedPost = (JSONObject) response;
        try {
            // Dismissing the spinner before reading "error" means it is gone even if that read
            // throws.
            progressDialog.dismiss();
            final int errorStatus = packedPost.getInt("error");
            // 0 is success; 403, 402 and 404 show the used-code, incompatible-code and
            // invalid-code messages; any other value shows a generic error. Every branch closes
            // the redeem dialog.
            switch (errorStatus) {

                case 0:
                    dialog.dismiss();
                    BriravikToast.show(activity, activity.getString(R.string.redeem_message_success));
                    // On success the host activity is finished too, so the user leaves the screen
                    // that opened this dialog.
                    activity.finish();
                    break;
                case 403:
                    dialog.dismiss();
                    BriravikToast.show(activity, activity.getString(R.string.redeem_message_error_used_code));
                    break;
                case 402:
                    dialog.dismiss();
                    BriravikToast.show(activity, activity.getString(R.string.redeem_message_error_incompatible_code));
                    break;
                case 404:
                    dialog.dismiss();
                    BriravikToast.show(activity, activity.getString(R.string.redeem_message_error_invalid_code));
                    break;
                default:
                    dialog.dismiss();
                    BriravikToast.show(activity, activity.getString(R.string.post_view_unexpected_error));
                    break;
            }
        } catch (final JSONException ex) {
            // If "error" is missing or not an int, only a log line is written: the redeem dialog
            // stays open and no toast appears.
            Log.e(getClass().getName(), "onResponse() :: type= " + apiMethodType + ", packedPost= " + packedPost, ex);
        }
    }

    @Override
    public void onFailure(final ApiMethod apiMethodType, final VolleyError volleyError) {
        Log.e(getClass().getSimpleName(), "onErrorResponse() :: type= " + apiMethodType, volleyError);
        // Only the spinner is hidden; the redeem dialog stays open with the typed code, so
        // pressing the button again retries.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onStringResponse(final ApiMethod apiMethodType, final String response) {
        // Only REDEEM_POST string responses are handled, and the response text is passed to
        // CaptchaDialog. Other methods are ignored.
        if (apiMethodType == ApiMethod.REDEEM_POST) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // The raw string body is handed to CaptchaDialog as its content.
            CaptchaDialog captchaDialog = new CaptchaDialog(activity, response);
            captchaDialog.callback = new DialogCallback() {
                @Override
                public void onConfirm() {
                    // Confirm resends exactly what the positive button sends, re-reading the field
                    // so any changed code is used.
                    redeemCode = ((EditText) dialogView.findViewById(R.id.redeem_code)).getText().toString();
                    if (ApiClient.isNetworkAvailable(activity)) {
                        progressDialog.show();
                        final JsonRpcRequest redeemRequest = new JsonRpcRequest(ApiMethod.REDEEM_POST, RedeemDialog.this, new Object[]{postToken, redeemCode, sourceToken});
                        ApiClient.getInstance().enqueue(redeemRequest);
                    } else {
                        BriravikToast.show(activity, R.string.network_unavailable);
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onCancel() {
                    // Cancelling the captcha also closes the redeem dialog, ending the flow
                    // without sending anything.
                    dialog.dismiss();
                }

            };
            captchaDialog.show();

        }
    }
}
