/*
 * Loads a business card form from the server, exposes one input row per non-image field to a list,
 * and submits what the user entered. Construction immediately requests BUSINESS_MANAGE_CARD for
 * the slug. A successful reply builds the field organizers and, when a slug is set, parses the
 * existing card so getView can show prefilled edit views. submitWithPhotos either starts a photo
 * upload or calls submitCard, which gathers every organizer's value into one JSON object keyed by
 * field name. The adapter is the RequestCallback for all its requests: onSuccess routes by method,
 * onFailure reports the error, and onStringResponse shows a captcha whose confirm repeats the
 * blocked call.
 */
package ir.briravik.business.controller.card;

import af.briravik.R;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.VolleyError;

import ir.briravik.auth.AuthManager;
import ir.briravik.app.AnalyticsTracker;
import ir.briravik.app.BriravikApp;
import ir.briravik.business.BusinessCardRepository;
import ir.briravik.business.controller.fieldorganizer.BusinessFieldOrganizer;
import ir.briravik.business.controller.fieldorganizer.image.ImageBusinessFieldOrganizer;
import ir.briravik.business.db.BusinessFieldLoader;
import ir.briravik.business.field.BusinessField;
import ir.briravik.business.field.ImageField;
import ir.briravik.business.model.BusinessPost;
import ir.briravik.controller.DeepLinkIntents;
import ir.briravik.controller.listeners.ActivityAware;
import ir.briravik.controller.listeners.BaseListController;
import ir.briravik.controller.listeners.IndexListener;
import ir.briravik.controller.listeners.ValueListener;
import ir.briravik.d.request.JsonRpcRequest;
import ir.briravik.d.request.MultipartRequest;
import ir.briravik.dialog.CaptchaDialog;
import ir.briravik.dialog.DialogCallback;
import ir.briravik.network.ApiClient;
import ir.briravik.network.ApiMethod;
import ir.briravik.network.RequestCallback;
import ir.briravik.widget.BriravikToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BusinessCardAdapter extends BaseAdapter implements RequestCallback {
  /**
   * One organizer per non-image field, in the order BusinessFieldLoader yields them; it sets the
   * row order for getCount, getItem and getView and the key order in submitCard.
   */
  public final ArrayList<BusinessFieldOrganizer> organizers;
  /**
   * Organizers keyed by field name, used to route server field errors to their rows; with a
   * duplicate name the later organizer replaces the earlier one here while both stay in the list.
   */
  public final HashMap<String, BusinessFieldOrganizer> organizersByName;
  /**
   * Organizers keyed by their concrete class, so only the last registered organizer of each class
   * is reachable here; submitWithPhotos looks up the image organizer through it.
   */
  private final HashMap<Class, BusinessFieldOrganizer> organizersByClass;
  public final ArrayList<BusinessFieldOrganizer> allOrganizers;
  final Activity activity;
  /**
   * Gets onTypeChosen for each posted action other than loading, and onValueChanged with the
   * server message and slug after a successful submit.
   */
  final ValueListener listener;
  public final IndexListener presenter;
  /**
   * Receives onRetry when loading is impossible offline, refreshFields after a successful load,
   * and hideProgress when a request fails or a reply cannot be used.
   */
  BaseListController cardView;
  /**
   * Parsed existing card; it stays null for a new card and until a successful load, and getView
   * and onSuccess read null as a new card.
   */
  private BusinessPost businessCard;
  /**
   * Slug of the card being edited; null means a new card, and the load handler also treats an
   * empty slug that way.
   */
  private final String slug;
  /**
   * Created on the constructing thread, so posted listener callbacks run later on that thread's
   * looper, not inside the calling method.
   */
  private Handler handler;

  /**
   * Every field is set before loadCard runs because the request's callbacks use them; the load
   * starts as soon as the adapter exists.
   */
  public BusinessCardAdapter(Activity activity, ValueListener listener, IndexListener cardActivity, BaseListController view, String slug) {
    this.organizers = new ArrayList<>();
    this.organizersByName = new HashMap<>();
    this.organizersByClass = new HashMap<>();
    this.allOrganizers = new ArrayList<>();
    this.handler = new Handler();
    this.activity = activity;
    this.listener = listener;
    this.presenter = cardActivity;
    this.cardView = view;
    this.slug = slug;
    loadCard();
  }

  /**
   * Without a network it only asks the view to offer a retry and sends nothing. Otherwise it sends
   * the slug as the only parameter; the postAction call here notifies no listener, since that
   * method is filtered out.
   */
  final void loadCard() {
    if (!ApiClient.isNetworkAvailable(BriravikApp.getInstance())) {
      this.cardView.onRetry();
    } else {
      postAction(ApiMethod.BUSINESS_MANAGE_CARD);
      JsonRpcRequest request = new JsonRpcRequest(ApiMethod.BUSINESS_MANAGE_CARD, this, new Object[]{this.slug});
      ApiClient.getInstance().enqueue(request);
    }
  }

  private void createOrganizers() {
    // Appends to the collections without clearing them, so each successful load adds one organizer
    // per field again.
    for (BusinessField businessField : BusinessFieldLoader.loadFields()) {
      final Activity activity = this.activity;
      // The organizer is built by reflection from the field's type and is null when that
      // construction fails.
      BusinessFieldOrganizer businessFieldOrganizer = businessField.type.createOrganizer(activity, businessField);

      if (businessFieldOrganizer instanceof ActivityAware) {
        ((ActivityAware) businessFieldOrganizer).setActivity(activity);
      }

      // Image fields get an organizer built, but it is not registered, so they have no row and no
      // entry in submitCard.
      if (!(businessField instanceof ImageField)) {
        this.organizers.add(businessFieldOrganizer);
        this.organizersByName.put(businessField.getName(), businessFieldOrganizer);
        this.organizersByClass.put(businessFieldOrganizer.getClass(), businessFieldOrganizer);
      }
    }
  }

  @Override
  public final int getCount() {
    // Zero until a successful load has built organizers.
    return this.organizers.size();
  }

  @Override
  public final Object getItem(int i) {
    return this.organizers.get(i);
  }

  @Override
  public final long getItemId(int i) {
    return i;
  }

  @Override
  public final View getView(int i, View convertView, ViewGroup parent) {
    // convertView is never reused; each call asks the organizer for a view. With no card being
    // edited, the blank input view is shown.
    if (this.slug == null || this.businessCard == null) {
      BusinessFieldOrganizer businessFieldOrganizer = this.organizers.get(i);
      return businessFieldOrganizer.getInputView();
    }
    BusinessFieldOrganizer businessFieldOrganizer = this.organizers.get(i);
    // Fields are matched by display name, not by name, and the first match wins. Its raw "value"
    // (null if absent) fills the edit view, and a field missing from the card falls back to the
    // blank input view.
    for (BusinessField businessField : this.businessCard.fields) {
      if (businessField.getDisplayName().equals(businessFieldOrganizer.getField().getDisplayName())) {
        return businessFieldOrganizer.getEditView(businessField.json.opt("value"));
      }
    }
    return businessFieldOrganizer.getInputView();
  }

  public final void submitWithPhotos() {
    // Offline, only a toast is shown and nothing is sent.
    if (!ApiClient.isNetworkAvailable(this.activity)) {
      BriravikToast.show(this.activity, R.string.network_unavailable);
    } else {
      boolean hasPhotosToUpload = false;
      // Without a registered image organizer there is nothing to upload, and the card is submitted
      // directly.
      if (this.organizersByClass.containsKey(ImageBusinessFieldOrganizer.class)) {
        ImageBusinessFieldOrganizer imageBusinessFieldOrganizer = (ImageBusinessFieldOrganizer) this.organizersByClass.get(ImageBusinessFieldOrganizer.class);
        boolean hasAnyPhoto = imageBusinessFieldOrganizer.getPhotos().length > 0;
        if (this.slug != null) {
          // An existing card only uploads the newly added photos
          hasPhotosToUpload = imageBusinessFieldOrganizer.getNewPhotos().length > 0;
        } else {
          hasPhotosToUpload = hasAnyPhoto;
        }
      }
      if (hasPhotosToUpload) {
        postAction(ApiMethod.UPLOAD_POST_PHOTOS);
        Map<String, org.apache.http.entity.mime.content.ByteArrayBody> params = new HashMap<String, org.apache.http.entity.mime.content.ByteArrayBody>();
        Bitmap[] photoArray = null;
        org.apache.http.entity.mime.content.ByteArrayBody body;
        BusinessFieldOrganizer businessFieldOrganizer = this.organizersByClass.get(ImageBusinessFieldOrganizer.class);
        if (this.slug != null) {
          photoArray = ((ImageBusinessFieldOrganizer) businessFieldOrganizer).getNewPhotos();
        } else {
          photoArray = ((ImageBusinessFieldOrganizer) businessFieldOrganizer).getPhotos();
        }
        if (photoArray != null) {
          // Part names use the array index, so null entries leave gaps: photos {a, null, b} are
          // sent as picture0 and picture2. Each bitmap is JPEG-encoded at quality 75 under the
          // same file name.
          for (int i = 0; i < photoArray.length; ++i) {
            if (photoArray[i] != null) {
              String key = "picture" + i;
              ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
              photoArray[i].compress(Bitmap.CompressFormat.JPEG, 75, byteArrayOutputStream);
              byte[] bArray = byteArrayOutputStream.toByteArray();
              body = new org.apache.http.entity.mime.content.ByteArrayBody(bArray, "pic.jpg");
              params.put(key, body);
            }
          }
        }
        // The upload's result comes back to this adapter under UPLOAD_POST_PHOTOS.
        MultipartRequest multipartRequest = new MultipartRequest(ApiMethod.UPLOAD_POST_PHOTOS, this, params);
        ApiClient.getInstance().enqueue(multipartRequest);
      } else {
        submitCard();
      }
    }
  }

  private void postAction(final ApiMethod apiMethod) {
    // Deferred through the handler so the listener runs after the current call returns; loading is
    // skipped, so only submit and upload actions reach onTypeChosen.
    this.handler.post(new Runnable() {
      @Override
      public final void run() {
        if (apiMethod != ApiMethod.BUSINESS_MANAGE_CARD) {
          listener.onTypeChosen(apiMethod);
        }
      }
    });
  }

  /**
   * Sends every registered organizer's current value, together with the slug, as
   * BUSINESS_SUBMIT_CARD; for a new card the slug is null.
   */
  final void submitCard() {
    try {
      this.postAction(ApiMethod.SUBMIT_POST);
      JSONObject jSONObject = new JSONObject();
      Iterator<BusinessFieldOrganizer> iterator = this.organizers.iterator();
      BusinessFieldOrganizer organizer;
      while (iterator.hasNext()) {
        organizer = iterator.next();
        // A field allowing more than one instance must give an ArrayList, which is copied item by
        // item into a JSON array.
        if (organizer.getField().getInstanceCount() > 1) {
          ArrayList<?> arrayList = (ArrayList<?>) organizer.getInputValue();
          JSONArray jSONArray = new JSONArray();
          for (Object item : arrayList) {
            jSONArray.put(item);
          }
          jSONObject.put(organizer.getField().getName(), jSONArray);
        } else {
          // A single-instance value that is a Java array, primitive or not, is read through
          // reflection, so int[]{1, 2} becomes [1,2].
          if (organizer.getInputValue() != null && organizer.getInputValue().getClass().isArray()) {
            JSONArray jSONArray = new JSONArray();
            for (int i = 0; i < Array.getLength(organizer.getInputValue()); i++) {
              jSONArray.put(Array.get(organizer.getInputValue(), i));
            }
            jSONObject.put(organizer.getField().getName(), jSONArray);
          } else {
            // Anything else is stored as is; with org.json, putting a null value removes the key,
            // so empty fields are left out.
            jSONObject.put(organizer.getField().getName(), organizer.getInputValue());
          }
        }
      }
      JsonRpcRequest jsonRpcRequest = new JsonRpcRequest(ApiMethod.BUSINESS_SUBMIT_CARD, this, new Object[]{this.slug, jSONObject});
      ApiClient.getInstance().enqueue(jsonRpcRequest);
    } catch (Exception exception) {
      Log.e(this.getClass().getSimpleName(), "submitCard:: ", exception);
      this.cardView.hideProgress();
      BriravikToast.show(this.activity, R.string.post_send_unexpected_error);
    }
  }

  /**
   * Returns a new array on each call, listing the submit and load methods.
   */
  public static ApiMethod[] getCaptchaActions() {
    return new ApiMethod[]{ApiMethod.BUSINESS_SUBMIT_CARD, ApiMethod.BUSINESS_MANAGE_CARD};
  }

  @Override
  public final void onSuccess(ApiMethod method, Object object) {
    // Every response is expected to be a JSON object.
    final JSONObject jsonObject = (JSONObject) object;
    // A reply without an "error" key counts as unexpected for every method.
    if (!jsonObject.has("error")) {
      this.cardView.hideProgress();
      BriravikToast.show(this.activity, R.string.post_send_unexpected_error);
    } else if (method == ApiMethod.BUSINESS_SUBMIT_CARD) {
      try {
        // Codes 0 and 400 are handled; others show a generic error.
        switch (jsonObject.getInt("error")) {
          // Success: the message and slug are handed to the listener and a screen view is tracked.
          case 0:
            final String message = jsonObject.getString("message");
            String str = null;
            if (this.businessCard == null) {
              // A new card takes its slug from the "slug" field
              for (BusinessFieldOrganizer organizer : this.organizers) {
                // If no organizer has that name, str stays null, and null is cached and reported.
                if (organizer.getField().getName().equals("slug")) {
                  str = organizer.getInputValue().toString();
                  break;
                }
              }
            } else {
              str = this.slug;
            }
            // The slug is cached through AuthManager before the listener is notified.
            AuthManager.setCachedToken(str);
            listener.onValueChanged(message, str);
            // The holder's return value is unused; the screen view goes through the static
            // tracker.
            BriravikApp.getInstance().getAnalyticsHolder();
            AnalyticsTracker.trackScreenView("/businesscard/add/");
            return;
          case 400:
            // Code 400: "fields" maps field names to error lists, and names with no organizer are
            // skipped.
            Iterator<String> iterator = jsonObject.getJSONObject("fields").keys();
            while (iterator.hasNext()) {
              String fieldName = iterator.next();
              BusinessFieldOrganizer organizer = this.organizersByName.get(fieldName);
              if (organizer != null) {
                JSONArray errors = jsonObject.getJSONObject("fields").getJSONArray(fieldName);
                String errorText = "";
                // For multi-instance fields each error is an array whose second item is the text,
                // joined with newlines: [[0,"a"],[1,"b"]] gives "a\nb\n". Otherwise only the first
                // error is shown.
                if (organizer.getField().getInstanceCount() > 1) {
                  for (int i = 0; i < errors.length(); ++i) {
                    errorText = errorText + errors.getJSONArray(i).getString(1) + "\n";
                  }
                } else {
                  errorText = errors.getString(0);
                }
                organizer.showError(errorText);
              }
            }
            this.cardView.hideProgress();
            BriravikToast.show(this.activity, R.string.post_send_errors);
            return;
          default:
            this.cardView.hideProgress();
            BriravikToast.show(this.activity, R.string.post_send_unexpected_error);
            return;
        }
      } catch (JSONException e) {
        e.printStackTrace();
        this.cardView.hideProgress();
        BriravikToast.show(this.activity, R.string.post_send_unexpected_error);
      }
    } else if (method == ApiMethod.BUSINESS_MANAGE_CARD) {
      try {
        // Code 0: the reply is saved and organizers are built. For an edited card the
        // "business_card" object is parsed before the refresh so getView can fill in its values.
        if (jsonObject.getInt("error") == 0) {
          BusinessCardRepository.saveBusinessCard(null, jsonObject);
          this.createOrganizers();
          if (TextUtils.isEmpty(this.slug)) {
            this.cardView.refreshFields();
          } else {
            this.businessCard = BusinessPost.fromJson(jsonObject.getJSONObject("business_card"));
            this.cardView.refreshFields();
          }
        } else if (jsonObject.getInt("error") == 404) {
          BriravikToast.show(this.activity, R.string.business_card_removed);
          this.activity.finish();
        } else if (jsonObject.getInt("error") == 403) {
          BriravikToast.showLong(BriravikApp.getInstance(), R.string.relogin_to_account);
          AuthManager.logout();
          Intent intent = DeepLinkIntents.loginIntent(9007, "profile");
          this.activity.startActivity(intent);
        }
      } catch (JSONException e) {
        this.cardView.hideProgress();
      }
    }
  }

  @Override
  public final void onFailure(ApiMethod method, VolleyError error) {
    // The toast names the cause's class. When there is no cause the call throws and is caught, and
    // the HTTP status is shown instead if a response exists and its status is not 200.
    try {
      BriravikToast.show(BriravikApp.getInstance(), BriravikApp.getInstance().getString(R.string.post_send_net_error_, error.getCause().getClass().getSimpleName()));
    } catch (Exception e) {
      if (error.networkResponse != null && error.networkResponse.statusCode != 200) {
        BriravikToast.show(BriravikApp.getInstance(), BriravikApp.getInstance().getString(R.string.post_send_net_error_, String.valueOf(error.networkResponse.statusCode)));
      }
    }
    try {
      // Analytics follow the same fallback: the cause's class name first, otherwise the status
      // code.
      BriravikApp.getInstance().getAnalyticsHolder();
      AnalyticsTracker.trackEvent("SubmitBusiness", method.toString(), error.getCause().getClass().getSimpleName());
    } catch (Exception e) {
      if (error.networkResponse != null && error.networkResponse.statusCode != 200) {
        BriravikApp.getInstance().getAnalyticsHolder();
        AnalyticsTracker.trackEvent("SubmitBusiness", method.toString(), String.valueOf(error.networkResponse.statusCode));
      }
    }
    // Progress is hidden on every failure, whichever messages were shown.
    cardView.hideProgress();
  }

  @Override
  public final void onStringResponse(final ApiMethod method, String captchaUrl) {
    // A string reply for the load, submit or upload method is taken as a captcha URL; for other
    // methods it is ignored.
    if (method == ApiMethod.BUSINESS_SUBMIT_CARD || method == ApiMethod.BUSINESS_MANAGE_CARD || method == ApiMethod.UPLOAD_POST_PHOTOS) {
      CaptchaDialog captchaDialog = new CaptchaDialog(activity, captchaUrl);
      captchaDialog.callback = new DialogCallback() {
        @Override
        public final void onCancel() {
          // Cancelling hides progress and shows a send or load failure message, depending on the
          // method.
          cardView.hideProgress();
          if (method == ApiMethod.BUSINESS_SUBMIT_CARD || method == ApiMethod.UPLOAD_POST_PHOTOS) {
            BriravikToast.show(activity, activity.getString(R.string.post_send_captcha_fail));
          } else {
            BriravikToast.show(activity, activity.getString(R.string.post_manage_captcha_fail));
          }
        }

        @Override
        public final void onConfirm() {
          // Confirming repeats the interrupted call, which rebuilds the request from the current
          // state.
          switch (method) {
            case UPLOAD_POST_PHOTOS:
              submitWithPhotos();
              break;
            case BUSINESS_MANAGE_CARD:
              loadCard();
              break;
            case BUSINESS_SUBMIT_CARD:
              submitCard();
              break;
          }
        }
      };
      captchaDialog.show();
    }
  }
}
