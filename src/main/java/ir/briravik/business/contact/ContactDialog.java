/*
 * Shows one business card's e-mail addresses and phone numbers as tappable rows in a dialog, and
 * turns a tap into a mail, dial or SMS intent. When fromCache is set, show displays the card as
 * passed in. Otherwise it reloads the card through a JSON-RPC request whose callbacks are this
 * dialog's own onSuccess, onFailure and onStringResponse. A string response is treated as a
 * captcha, and confirming it repeats fetchContact, so the request can pass through several
 * captchas before data or a failure arrives. Each row's address or number travels in its view tag
 * from showContacts to onClick.
 */
package ir.briravik.business.contact;

import af.briravik.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import ir.briravik.app.BriravikApp;
import ir.briravik.business.model.BusinessPost;
import ir.briravik.d.request.JsonRpcRequest;
import ir.briravik.dialog.BaseDialog;
import ir.briravik.dialog.CaptchaDialog;
import ir.briravik.dialog.DialogCallback;
import ir.briravik.dialog.MultiButtonDialog;
import ir.briravik.network.ApiClient;
import ir.briravik.network.ApiMethod;
import ir.briravik.network.RequestCallback;
import ir.briravik.util.FontUtils;
import ir.briravik.widget.BriravikToast;

import org.json.JSONException;
import org.json.JSONObject;

public final class ContactDialog extends BaseDialog
        implements View.OnClickListener, RequestCallback {
    private final View rootView;
    private View progressBar, mainContainer;
    /**
     * simReady caches the SIM check taken in show. directCall chooses between starting the call or
     * SMS at once and asking first through a confirmation dialog.
     */
    private boolean simReady = true, fromCache, directCall = true;
    private BusinessPost card;
    private String ref;

    public ContactDialog(Activity activity, BusinessPost card, String ref, boolean fromCache) {
        super(activity, R.string.actionbar_contact);
        this.card = card;
        this.fromCache = fromCache;
        this.ref = ref;
        rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_business_contact, null);
        progressBar = rootView.findViewById(R.id.progressBar);
        mainContainer = rootView.findViewById(R.id.mainContainer);
        addContent(rootView);
        setNegativeButton(R.string.cancel,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }
        );

    }

    /**
     * True only in SIM_STATE_READY, so an absent, locked or not-yet-ready SIM all count as no SIM.
     */
    private static boolean hasSimCard() {
        TelephonyManager telephonyManager = (TelephonyManager)
                BriravikApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Hides the list and shows the spinner until a callback answers, and the request carries the
     * card's slug and the "communication" argument. When offline, the dialog closes with a toast
     * instead of waiting.
     */
    final void fetchContact() {
        if (ApiClient.isNetworkAvailable(activity)) {
            mainContainer.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            JsonRpcRequest fetchContact = new JsonRpcRequest(ApiMethod.BUSINESS_GET_CONTACT,
                    this, card.slug, "communication");
            ApiClient.getInstance().enqueue(fetchContact);

        } else {
            BriravikToast.show(activity, R.string.must_be_online_to_see_contact);
            dialog.dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        // Taken once per show, so the click handlers can skip the system call when a SIM was
        // already ready.
        simReady = hasSimCard();
        if (!fromCache) {
            fetchContact();
        } else {
            showContacts(card);
        }
        BriravikApp.getInstance().getAnalyticsHolder().trackScreenView("/business/contact/?ref=" + ref);
    }

    /**
     * Each email adds one row, and each phone adds two, a call row and an SMS row; one email and
     * two phones give five rows. The listener and tag go on the text view's parent, so onClick
     * matches on that parent's id. It then reads the raw address or number from the tag, not the
     * formatted label.
     */
    private void showContacts(BusinessPost card) {
        progressBar.setVisibility(View.GONE);
        mainContainer.setVisibility(View.VISIBLE);
        for (String email : card.emails) {
            View view = LayoutInflater.from(activity).inflate(R.layout.view_contact_email, null);
            FontUtils.setPersianText(view.findViewById(R.id.emailIcon),
                    activity.getString(R.string.ico_email));
            TextView emailTextView = (TextView) view.findViewById(R.id.email);
            emailTextView.setText(activity.getString(R.string.field_display_email, email));
            ((View) emailTextView.getParent()).setOnClickListener(this);
            ((View) emailTextView.getParent()).setTag(email);
            ((View) emailTextView.getParent()).setVisibility(View.VISIBLE);
            ((LinearLayout) rootView.findViewById(R.id.contactContainer)).addView(view);
        }
        for (String phone : card.phoneNumbers) {
            View view = LayoutInflater.from(activity).inflate(R.layout.view_contact_phone, null);
            FontUtils.setPersianText(view.findViewById(R.id.phoneIcon),
                    activity.getString(R.string.ico_call));
            TextView phoneTextView = (TextView) view.findViewById(R.id.phone);
            phoneTextView.setText(activity.getString(R.string.field_display_phone, phone));
            ((View) phoneTextView.getParent()).setOnClickListener(this);
            ((View) phoneTextView.getParent()).setTag(phone);
            ((View) phoneTextView.getParent()).setVisibility(View.VISIBLE);
            ((LinearLayout) rootView.findViewById(R.id.contactContainer)).addView(view);
            view = LayoutInflater.from(activity).inflate(R.layout.view_contact_sms, null);
            FontUtils.setPersianText(view.findViewById(R.id.smsIcon),
                    activity.getString(R.string.ico_sms));
            phoneTextView = (TextView) view.findViewById(R.id.sms);
            phoneTextView.setText(activity.getString(R.string.field_display_sms, phone));
            ((View) phoneTextView.getParent()).setOnClickListener(this);
            ((View) phoneTextView.getParent()).setTag(phone);
            ((View) phoneTextView.getParent()).setVisibility(View.VISIBLE);
            ((LinearLayout) rootView.findViewById(R.id.contactContainer)).addView(view);
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // The subject names the card's title. If no app can take the chooser, startActivity
            // throws and the no-mail toast is shown. The press is counted either way.
            case R.id.emailContainer:
                Intent intent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", v.getTag().toString(), null));
                intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.about_post_,
                        card.title)
                );
                intent.putExtra(Intent.EXTRA_TEXT, "");
                try {
                    activity.startActivity(
                            Intent.createChooser(intent, activity.getString(R.string.send_email_to_poster))
                    );
                } catch (Exception e) {
                    BriravikToast.showLong(activity, R.string.no_mail_client);
                }
                BriravikApp.getInstance().getAnalyticsHolder().trackButtonPress("mail");
                break;
            case R.id.phoneContainer:
                // The stored check is trusted only when it was positive; otherwise the SIM is
                // asked again, so a SIM that became ready after show still allows the call.
                // Returning here skips the dial and the counting.
                if (!simReady && !ContactDialog.hasSimCard()) {
                    BriravikToast.showLong(activity, R.string.device_can_not_call);
                    return;
                }
                if (directCall) {
                    callNumber(v);
                    break;
                }
                // Asks first. Only the positive button dials, and the other two just close this
                // dialog.
                new MultiButtonDialog(activity, R.string.bad_time,
                        R.string.device_bad_time_call, R.string.ok_informal,
                        0, R.string.cancel, true) {
                    @Override
                    public void onPositive() {
                        callNumber(v);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNeutral() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative() {
                        dialog.dismiss();
                    }
                }.show();
                break;
            case R.id.smsContainer:
                if (!simReady && !ContactDialog.hasSimCard()) {
                    BriravikToast.showLong(activity, R.string.device_can_not_send_sms);
                    return;
                }
                if (directCall) {
                    sendSms(v);
                    break;
                }
                new MultiButtonDialog(activity, R.string.bad_time,
                        R.string.device_bad_time_send_sms, R.string.ok_informal,
                        0, R.string.cancel, true) {
                    @Override
                    public void onPositive() {
                        sendSms(v);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNeutral() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative() {
                        dialog.dismiss();
                    }
                }.show();

                break;
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so the user still has to press
     * call. The press is counted only when the activity started.
     */
    final void callNumber(View phoneView) {
        try {
            String uri = "tel:".concat(phoneView.getTag().toString());
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
            activity.startActivity(intent);
            BriravikApp.getInstance().getAnalyticsHolder().trackButtonPress("call");
        } catch (Exception e) {
            BriravikToast.showLong(activity, R.string.device_can_not_call);
        }
    }

    /**
     * ACTION_SENDTO with the smsto: scheme opens a messaging app addressed to the tagged number.
     */
    final void sendSms(View phoneView) {
        try {
            String uri = "smsto:".concat(phoneView.getTag().toString());
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
            activity.startActivity(smsIntent);
            BriravikApp.getInstance().getAnalyticsHolder().trackButtonPress("sms");
        } catch (Exception e) {
            BriravikToast.showLong(activity, R.string.device_can_not_send_sms);
        }
    }

    @Override
    public void onSuccess(ApiMethod method, Object response) {
        // The server signals success with an error value of 0. Any other value only shows a toast,
        // and a missing key returns silently through the catch.
        JSONObject data = (JSONObject) response;
        try {
            if (data.getInt("error") == 0) {
                // Only the fetched card is displayed; the card field keeps the constructor's card,
                // whose title the email subject still uses.
                showContacts(BusinessPost.fromJson(data.getJSONObject("business_card")));
            } else {
                BriravikToast.show(activity, R.string.network_error_try_again);
            }
        } catch (JSONException ignore) {
            return;
        }
    }

    @Override
    public void onFailure(ApiMethod method, VolleyError error) {
        BriravikToast.show(activity, R.string.network_error_try_again);
        dialog.dismiss();
    }

    @Override
    public void onStringResponse(ApiMethod method, String string) {
        // The string body becomes the captcha dialog's content.
        CaptchaDialog captchaDialog = new CaptchaDialog(activity, string);
        captchaDialog.callback = new DialogCallback() {
            @Override
            public void onConfirm() {
                fetchContact();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        };
        // When the activity is gone or finishing, the captcha can't be shown, so the message goes
        // out as a toast on the application context.
        if (activity == null || activity.isFinishing()) {
            BriravikToast.show(BriravikApp.getInstance(), R.string.faild_to_display_captcha);
        } else {
            captchaDialog.show();
        }
    }
}
