/*
 * Screen for entering the activation code sent to a phone: it validates the typed code, sends it
 * with the phone number as AUTHENTICATE_CONFIRM, and on success stores the returned token through
 * AuthManager. It works in two modes chosen by dialogCreated: either it dismisses itself and
 * notifies a DismissListener activity, or it finishes its activity, optionally after opening a
 * screen named by a next-action parameter in the activity's intent data. A CountdownTask sharing
 * handler and lastSentTime updates the retry button, and a CaptchaCallback re-runs verifyCode when
 * a captcha string arrives.
 */
package ir.briravik.app.fragment;

import af.briravik.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;

import ir.briravik.app.AnalyticsTracker;
import ir.briravik.app.BriravikApp;
import ir.briravik.business.app.BusinessCreateActivity;
import ir.briravik.business.model.BusinessPost;
import ir.briravik.chat.presentation.view.activity.ConversationListActivity;
import ir.briravik.chat.presentation.view.activity.MessageActivity;
import ir.briravik.controller.DeepLinkIntents;
import ir.briravik.controller.listeners.DismissListener;
import ir.briravik.auth.AuthManager;
import ir.briravik.auth.AuthSession;
import ir.briravik.dialog.CaptchaDialog;
import ir.briravik.network.ApiClient;
import ir.briravik.network.ApiMethod;
import ir.briravik.network.RequestCallback;
import ir.briravik.d.request.JsonRpcRequest;
import ir.briravik.widget.BriravikToast;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VerifyUserFragment extends BaseDialogFragment implements View.OnClickListener, RequestCallback {


    private static String PHONE_ARG = "phone";

    private ProgressDialog progressDialog;
    private DismissListener listener;
    private Object requestId;
    private String phone;
    private String ref;
    /**
     * Handler tied to the looper of the thread that creates the fragment; CountdownTask reposts
     * itself on it every second.
     */
    Handler handler = new Handler();
    Runnable countdownTask = new CountdownTask(this);
    /**
     * Time of the last code send in milliseconds, read from preferences in onViewCreated; 0 when
     * nothing is stored, which enables the retry button at once.
     */
    long lastSentTime;

    /**
     * Static method to get instance of fragment and set settings
     */
    public static VerifyUserFragment newInstance(String phone, String ref) {
        VerifyUserFragment verifyUserFragment = new VerifyUserFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PHONE_ARG, phone);
        bundle.putString("ref", ref);
        verifyUserFragment.setArguments(bundle);
        return verifyUserFragment;
    }

    /**
     * Reads the input arguments and tracks the screen view
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phone = getArguments().getString(PHONE_ARG);
        ref = getArguments().getString("ref");
        BriravikApp.getInstance().getAnalyticsHolder();
        AnalyticsTracker.trackScreenView("/login/verify/?ref=" + ref);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_verify_user, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Activities that do not implement DismissListener leave listener null, and onSuccess then
        // skips the callback.
        if (activity instanceof DismissListener) {
            listener = (DismissListener) activity;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.button).setOnClickListener(this);
        view.findViewById(R.id.retryButton).setOnClickListener(this);
        if (dialogCreated) {
            ((Button) view.findViewById(R.id.button)).setText(R.string.verify_phone);
        }
        long time = System.currentTimeMillis();
        lastSentTime = BriravikApp.getInstance().getSharedPreferences("briravik.pref", Context.MODE_PRIVATE).getLong("puglrt", 0);
        // More than 120000 ms (120 s) since the last send enables retry now, e.g. 130 s ago; at 30
        // s ago the button keeps its inflated state until CountdownTask enables it.
        if (time - lastSentTime > 120000) {
            view.findViewById(R.id.retryButton).setEnabled(true);
        }

        handler.postDelayed(countdownTask, 1000);
    }

    /**
     * Responding to the user's touch to the buttons
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button:

                verifyCode();
                break;
            case R.id.retryButton:
                // Retry returns to RegisterFragment with the ref prefixed, e.g. "chat" becomes
                // "resend_chat".
                RegisterFragment fragment = RegisterFragment.newInstance(phone, "resend_" + ref);
                if (dialogCreated) {
                    // In dialog mode the register fragment is added without a container and this
                    // one is dismissed; state loss is allowed so both steps still run after the
                    // activity has saved its state.
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.add(fragment, null);
                    transaction.commitAllowingStateLoss();
                    dismissAllowingStateLoss();
                } else {
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                }
                break;

        }
    }

    /**
     * Send confirmation code with phone number to server to login chat
     */
    void verifyCode() {
        // A new progress dialog is made on each call but shown only once the code passes both
        // checks below.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.please_wait));
        EditText et = (EditText) getView().findViewById(R.id.editText);
        String code = et.getText().toString().trim();
        // The code is trimmed first, so input of only spaces counts as empty and sends nothing.
        if (TextUtils.isEmpty(code)) {
            BriravikToast.show(getActivity(), R.string.please_enter_chat_activation_code);
        } else {
            int c;
            try {
                // Non-numeric text or a number beyond int range, e.g. "12a", shows the
                // invalid-code toast and sends nothing.
                c = Integer.parseInt(code);
            } catch (NumberFormatException e) {
                BriravikToast.show(getActivity(), R.string.invalid_chat_activation_code);
                return;
            }
            progressDialog.show();
            // Parameters go in the order code, phone, with this fragment as the callback.
            JsonRpcRequest request = new JsonRpcRequest(ApiMethod.AUTHENTICATE_CONFIRM, this, new Object[]{c, phone});
            requestId = request.hashCode();
            ApiClient.getInstance().enqueue(request);
        }
    }

    /***
     * Redirecting fragment to each chat activity, card activity,...
     */
    @Override
    public void onSuccess(ApiMethod method, Object response) {
        // Dismissed only while the view exists; this runs for both the confirm reply and the cards
        // reply.
        if (getView() != null) {
            progressDialog.dismiss();
        }
        try {

            // Any exception below, such as a missing error or token field or a detached activity,
            // ends in the generic error toast.
            JSONObject raw = new JSONObject(response.toString());
            int errorCode = raw.getInt("error");
            if (method == ApiMethod.AUTHENTICATE_CONFIRM) {
                if (errorCode == 0) {
                    if (dialogCreated) {
                        // When already signed in, only the existing session's oneTimeToken is
                        // replaced, and only by a non-empty token; otherwise the token starts a
                        // new session.
                        if (AuthManager.isAuthenticated()) {
                            String session = raw.getString("token");
                            AuthSession oldSession = AuthManager.getSession();
                            if (!TextUtils.isEmpty(session)) {
                                oldSession.oneTimeToken = session;
                            }
                        } else {
                            AuthManager.authenticate(raw.getString("token"));
                        }
                        if (listener != null) {
                            listener.onDismiss();
                        }
                        dismissAllowingStateLoss();
                    } else if (getActivity() != null) {
                        AuthManager.authenticate(raw.getString("token"));
                        Intent intent = getActivity().getIntent();
                        if (intent != null) {
                            Uri uri = intent.getData();
                            if (uri != null && uri.getQueryParameter("briravik.intent.EXTRA_NEXT_ACTION") != null) {
                                try {
                                // 9005 opens the conversation list and 9006 opens a message screen
                                // carrying the intent's extras, both then finishing with RESULT_OK
                                // below; other numbers and non-numeric values go straight to
                                // finishing.
                                switch (Integer.parseInt(uri.getQueryParameter("briravik.intent.EXTRA_NEXT_ACTION"))) {
                                    case 9005:
                                        startActivity(new Intent(getActivity(), ConversationListActivity.class));
                                        break;
                                    case 9006:
                                        Intent intent2 = new Intent(getActivity(), MessageActivity.class);
                                        if (intent.getExtras() != null) {
                                            intent2.putExtras(intent.getExtras());
                                        }
                                        startActivity(intent2);
                                        break;
                                    case 9007:
                                        // The screen stays until the cards reply has opened one.
                                        JsonRpcRequest request = new JsonRpcRequest(ApiMethod.BUSINESS_MY_CARDS, this, new Object[0]);
                                        ApiClient.getInstance().enqueue(request);
                                        return;
                                }
                                } catch (NumberFormatException e) {
                                }
                            }
                        }
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                } else if (errorCode == 400) {
                    BriravikToast.show(getActivity(), R.string.invalid_chat_activation_code);
                }
            } else if (method == ApiMethod.BUSINESS_MY_CARDS) {
                // Only the first card is used: its slug is cached through setCachedToken and
                // opened with the original ref; with no cards the create screen opens instead, and
                // either way the activity finishes with RESULT_OK.
                JSONArray cards = raw.getJSONArray("business_cards");
                if (cards.length() > 0) {
                    BusinessPost post = BusinessPost.fromJson(cards.getJSONObject(0));
                    AuthManager.setCachedToken(post.slug);
                    Intent intent = DeepLinkIntents.businessIntent(post.slug, ref);
                    getActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), BusinessCreateActivity.class);
                    getActivity().startActivity(intent);
                }
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        } catch (Exception x) {
            BriravikToast.show(BriravikApp.getInstance(), R.string.error_occurred_try_again);
        }
    }


    /**
     * Shows an error when the request fails
     */
    @Override
    public void onFailure(ApiMethod method, VolleyError error) {
        if (getView() != null) {
            progressDialog.dismiss();
        }
        BriravikToast.show(getActivity(), R.string.error_occurred_try_again);
        // A failed cards request finishes the activity that was waiting for it; a failed confirm
        // leaves the screen open for another try.
        if (method == ApiMethod.BUSINESS_MY_CARDS && getActivity() != null) {
            getActivity().finish();
        }
    }


    /**
     * Shows the captcha dialog for the string returned by the API
     */
    @Override
    public void onStringResponse(ApiMethod method, String captchaUrl) {
        if (getView() == null || getActivity() == null) {
            return;
        }
        if (getView() != null) {
            progressDialog.dismiss();
        }
        CaptchaDialog dialog = new CaptchaDialog(getActivity(), captchaUrl);
        // Confirming the captcha calls verifyCode again, which re-reads the code field and sends a
        // new request.
        dialog.callback = new CaptchaCallback(this);
        dialog.show();
    }


    @Override
    public void onStop() {
        super.onStop();
        // Asks ApiClient to cancel pending AUTHENTICATE_CONFIRM requests when the screen stops;
        // BUSINESS_MY_CARDS requests are left running.
        ApiClient.getInstance().cancelAll(ApiMethod.AUTHENTICATE_CONFIRM);
    }

}
