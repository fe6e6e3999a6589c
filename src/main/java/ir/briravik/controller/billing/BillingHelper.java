/*
 * Wraps the in-app billing service as one shared helper per process. getInstance builds it once,
 * and construction binds the service; the connection callback sets setupDone once billingService.a
 * returns 0. The purchase, query and consume operations first run checkNotDisposed and
 * checkSetupDone, so calls made before the connection completes throw IllegalStateException. A
 * purchase takes two steps: launchPurchaseFlow starts the service's buy intent and opens an async
 * operation, then handleActivityResult, fed the activity's result, closes it and reports to the
 * stored listener. queryPurchases pages through owned items and consumePurchase consumes one, each
 * turning service response codes into results or exceptions.
 */
package ir.briravik.controller.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import ir.briravik.app.BriravikApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public final class BillingHelper {
    // true if binding the billing service threw a SecurityException
    static boolean serviceUnavailable = false;

    /**
     * Cached by getInstance and kept even when getInstance returns null for it.
     */
    private static BillingHelper instance = null;

    public boolean debugEnabled = false;
    String logTag = "BriravikIabHelper";
    boolean disposed = false;
    /**
     * Written only by onServiceConnected, under the helper's monitor, and read by checkSetupDone
     * and isReady.
     */
    boolean setupDone = false;

    /**
     * The item type of the current purchase flow
     */
    public String purchaseItemType;

    /**
     * The request code of the purchase flow
     */
    public int requestCode;

    /**
     * Notified when the purchase flow returns a result.
     */
    public PurchaseFinishedListener purchaseListener;

    boolean subscriptionsSupported = false;

    /**
     * Service connection to the remote service.
     */
    ServiceConnection serviceConnection;

    /**
     * Is an async operation in progress?
     */
    boolean asyncInProgress = false;

    /**
     * Name of the async operation in progress
     */
    String asyncOperation = "";

    /**
     * Null until onServiceConnected assigns it; onServiceDisconnected sets it back to null.
     */
    public IInAppBillingService billingService;

    public BriravikApp app;

    /**
     * Setup only starts binding here, so getInstance returns before the service is connected. A
     * SecurityException from binding sets the static serviceUnavailable flag, which makes
     * getInstance return null. Any other exception is only logged and leaves setupDone false.
     */
    private BillingHelper(BriravikApp app) {
        this.app = app;
        checkNotDisposed();
        subscriptionsSupported = false;
        try {
            startSetup();
        } catch (SecurityException  e) {
            serviceUnavailable = true;
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "", e);
        }
    }

    private synchronized void startSetup() {
        checkNotDisposed();
        if (setupDone) throw new IllegalStateException("IAB helper is already set up.");

        serviceConnection = new ServiceConnection() {
            public void onServiceDisconnected(ComponentName name) {
                billingService = null;
            }
            public void onServiceConnected(ComponentName name, IBinder service) {
                billingService = IInAppBillingService.Stub.asInterface(service);
                String packageName = app.getPackageName();
                try {
                    // A non-zero response returns early with setupDone still false, so every later
                    // checkSetupDone throws. A RemoteException has the same effect after logging.
                    int response = billingService.a(3, packageName, "inapp");
                    if (response != 0) {
                        subscriptionsSupported = false;
                        return;
                    }
                    subscriptionsSupported = true;
                    // setupDone is set under the helper's monitor, and notifyAll wakes any thread
                    // waiting on that monitor for setup to finish.
                    synchronized (BillingHelper.this) {
                        setupDone = true;
                        BillingHelper.this.notifyAll();
                    }
                } catch (RemoteException e) {
                    Log.e(getClass().getSimpleName(), "", e);
                }
            }
        };
        Intent serviceIntent = new Intent("ir.cafebazaar.pardakht.InAppBillingService.BIND");
        serviceIntent.setPackage("com.farsitel.bazaar");
        // Binding is tried only when the package manager resolves a service for the intent. With
        // an empty list nothing is bound, no callback runs and the helper never becomes ready.
        List<ResolveInfo> list = app.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (!list.isEmpty()) {
            app.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }
    public final void checkNotDisposed() {
        if (disposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }


    /**
     * Asks the billing service for the buy intent of the sku and starts it for a result; the
     * result comes back through handleActivityResult. The payload is "payIds;planIds".
     */
    public final void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            PurchaseFinishedListener listener, String payIds, String planIds) {
        // Fails fast with IllegalStateException before any service call when the helper is
        // disposed, not set up, or still has another async operation open.
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        startAsyncOperation("launchPurchaseFlow");
        try {
            // For example, payIds "12" and planIds "3" send the payload "12;3".
            Bundle buyIntentBundle = billingService.a(3, app.getPackageName(), sku, "inapp", payIds + ";" + planIds);
            int response = getResponseCodeFromBundle(buyIntentBundle);
            // No activity result will follow a non-zero response, so the async operation is closed
            // here and the listener receives the service's own code.
            if (response != 0) {
                logError("Unable to buy item, Error response: " + getResponseDescription(response));
                endAsyncOperation();
                if (listener != null) listener.onPurchaseFinished(new BillingResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Saved before the intent starts so handleActivityResult can match the request code
            // and reach the listener. The async operation stays open until that result arrives.
            this.requestCode = requestCode;
            this.purchaseListener = listener;
            this.purchaseItemType = "inapp";
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Both failure paths close the async operation so a new flow can start, then report
            // helper code -1004 or -1001.
            endAsyncOperation();
            if (listener != null) listener.onPurchaseFinished(new BillingResult(-1004, "Failed to send intent."), null);
        } catch (RemoteException e) {
            endAsyncOperation();
            if (listener != null) listener.onPurchaseFinished(new BillingResult(-1001, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Returns false without touching any state when the request code is not the one
     * launchPurchaseFlow saved, leaving the result to the caller. Otherwise it closes the async
     * operation and returns true after passing one outcome to purchaseListener, when that listener
     * is set.
     */
    public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode) return false;
        checkNotDisposed();
        checkSetupDone("handleActivityResult");

        // the purchase flow's async operation ends here
        endAsyncOperation();

        if (data == null) {
            logError("Null data in IAB activity result.");
            BillingResult result = new BillingResult(-1002, "Null data in IAB result");
            if (purchaseListener != null) {
                purchaseListener.onPurchaseFinished(result, null);
            }
            return true;
        }

        // A missing RESPONSE_CODE extra counts as 0, so RESULT_OK with no code takes the success
        // path.
        int responseCode = getResponseCodeFromIntent(data);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        // RESULT_OK with code 0 parses a Purchase; RESULT_OK with any other code passes that
        // service code on; RESULT_CANCELED becomes -1005; any other result code becomes -1006.
        if (resultCode == Activity.RESULT_OK && responseCode == 0) {
            if (purchaseData == null || dataSignature == null) {
                logError("BUG: either purchaseData or dataSignature is null.");
                data.getExtras().toString();
                BillingResult result = new BillingResult(-1008, "IAB returned null purchaseData or dataSignature");
                if (purchaseListener != null) {
                    purchaseListener.onPurchaseFinished(result, null);
                }
                return true;
            }
            Purchase purchase = null;
            try {
                purchase = new Purchase(purchaseItemType, purchaseData, dataSignature);
            } catch (JSONException e) {
                logError("Failed to parse purchase data.");
                e.printStackTrace();
                BillingResult result = new BillingResult(-1002, "Failed to parse purchase data.");
                if (purchaseListener != null) {
                    purchaseListener.onPurchaseFinished(result, null);
                }
                return true;
            }
            if (purchaseListener != null) {
                purchaseListener.onPurchaseFinished(new BillingResult(0, "Success"), purchase);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            if (purchaseListener != null) {
                BillingResult result = new BillingResult(responseCode, "Problem purchashing item.");
                purchaseListener.onPurchaseFinished(result, null);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            BillingResult result = new BillingResult(-1005, "User canceled.");
            if (purchaseListener != null) {
                purchaseListener.onPurchaseFinished(result, null);
            }
        } else {
            logError("Purchase failed. Result code: " + Integer.toString(resultCode)
                    +  ". Response: " + getResponseDescription(responseCode));
            BillingResult result = new BillingResult(-1006, "Unknown purchase response.");
            if (purchaseListener != null) {
                purchaseListener.onPurchaseFinished(result, null);
            }
        }
        return true;
    }

    /**
     * Reports failure only by throwing: -1010 for a non-inapp item, -1007 for a null or empty
     * token, the service's own code for a non-zero reply, and -1001 wrapping a RemoteException.
     * BillingExceptions thrown inside the try skip the RemoteException handler and reach the
     * caller unchanged.
     */
    final void consumePurchase(Purchase itemInfo) throws BillingException {
        checkNotDisposed();
        checkSetupDone("consume");

        if (!itemInfo.itemType.equals("inapp")) {
            throw new BillingException(-1010, "Items of type '" + itemInfo.itemType + "' can't be consumed.");
        }

        try {
            String token = itemInfo.token;
            String sku = itemInfo.sku;
            if (token == null || token.equals("")) {
                logError("Can't consume "+ sku + ". No token.");
                throw new BillingException(-1007, "PurchaseInfo is missing token for sku: "
                        + sku + " " + itemInfo);
            }

            int response = billingService.b(3, app.getPackageName(), token);
            if (response != 0) {
                throw new BillingException(response, "Error consuming sku " + sku);
            }
        } catch (RemoteException e) {
            throw new BillingException("Remote exception while consuming. PurchaseInfo: " + itemInfo, e);
        }
    }

    /**
     * Codes at or below -1000 index the helper table by -1000 - code: -1005 gives index 5,
     * "-1005:User cancelled", while -1011 gives index 11, past the 11 entries, and falls back to
     * "-1011:Unknown IAB Helper Error". Other codes index the service table directly, so 7 gives
     * "7:Item Already Owned" and 9 or -3 give "9:Unknown" or "-3:Unknown".
     */
    public static String getResponseDescription(int code) {
        String[] iabMsgs = ("0:OK/1:User Canceled/2:Unknown/" +
                "3:Billing Unavailable/4:Item unavailable/" +
                "5:Developer Error/6:Error/7:Item Already Owned/" +
                "8:Item not owned").split("/");
        String[] iabHelperMsgs = ("0:OK/-1001:Remote exception during initialization/" +
                "-1002:Bad response received/" +
                "-1003:Purchase signature verification failed/" +
                "-1004:Send intent failed/" +
                "-1005:User cancelled/" +
                "-1006:Unknown purchase response/" +
                "-1007:Missing token/" +
                "-1008:Unknown error/" +
                "-1009:Subscriptions not available/" +
                "-1010:Invalid consumption attempt").split("/");

        if (code <= -1000) {
            int index = -1000 - code;
            return (index >= 0 && index < iabHelperMsgs.length) ? iabHelperMsgs[index]
                    : String.valueOf(code) + ":Unknown IAB Helper Error";
        } else {
            return (code >= 0 && code < iabMsgs.length) ? iabMsgs[code]
                    : String.valueOf(code) + ":Unknown";
        }
    }

    public final void checkSetupDone(String operation) {
        Looper.getMainLooper().getThread();
        Thread.currentThread();
        if (!setupDone) {
            logError("Illegal state for operation (" + operation + "): IAB helper is not set up.");
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * An absent RESPONSE_CODE reads as 0. A Long is narrowed with an int cast, so 5L gives 5. Any
     * other type throws a RuntimeException, which propagates to the caller.
     */
    public final int getResponseCodeFromBundle(Bundle bundle) {
        Object responseCode = bundle.get("RESPONSE_CODE");
        if (responseCode == null) {
            return 0;
        } else if (responseCode instanceof Integer) {
            return ((Integer) responseCode).intValue();
        } else if (responseCode instanceof Long) {
            return (int) ((Long) responseCode).longValue();
        } else {
            logError("Unexpected type for bundle response code.");
            logError(responseCode.getClass().getName());
            throw new RuntimeException("Unexpected type for bundle response code: " + responseCode.getClass().getName());
        }
    }
    /**
     * Only one async operation may be open at a time. endAsyncOperation clears the flag
     * unconditionally, so calling it twice does no harm.
     */
    public final void startAsyncOperation(String operation) {
        if (asyncInProgress) {
            throw new IllegalStateException("Can't start async operation ("
                    + operation + ") because another async operation(" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
    }
    public final void endAsyncOperation() {
        asyncOperation = "";
        asyncInProgress = false;
    }

    public final void logError(String message) {
        Log.e(logTag, "In-app billing error: " + message);
    }

    /**
     * Collects owned items page by page. Each call passes the previous page's
     * INAPP_CONTINUATION_TOKEN, starting with null, and the loop ends when that token is null or
     * empty. A non-zero response, or a page missing any of the three lists, returns null and drops
     * items from earlier pages; JSONException and RemoteException propagate.
     */
    public final ArrayList<Purchase> queryPurchases(String itemType)
            throws JSONException, RemoteException {
        checkNotDisposed();
        checkSetupDone("getPurchases");
        ArrayList<Purchase> ownedItems = new ArrayList<Purchase>();
        String continueToken = null;
        do {
            Bundle ownedItemsBundle = billingService.a(3, app.getPackageName(), itemType, continueToken);
            int response = getResponseCodeFromBundle(ownedItemsBundle);
            if (response != 0) {
                return null;
            }

            if (!ownedItemsBundle.containsKey("INAPP_PURCHASE_ITEM_LIST")
                    || !ownedItemsBundle.containsKey("INAPP_PURCHASE_DATA_LIST")
                    || !ownedItemsBundle.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                logError("Bundle returned from getPurchases() doesn't contain required fields.");
                return null;
            }
            ArrayList<String> purchaseDataList = ownedItemsBundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItemsBundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                String sku = ownedItemsBundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").get(i);
                Purchase purchase = new Purchase(itemType, purchaseData, signature);
                // An item with an empty or null token is still added, with only a warning, and
                // consumePurchase would reject it later with -1007.
                if (TextUtils.isEmpty(purchase.token)) {
                    Log.w(logTag, "In-app billing warning: " + "BUG: empty/null token!");
                }
                ownedItems.add(purchase);
            }
            continueToken = ownedItemsBundle.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
        return ownedItems;
    }

    public final boolean isReady() {
        return setupDone && !disposed;
    }

    /**
     * Synchronized so only one helper is ever built. After a SecurityException during setup, this
     * and every later call return null, because the flag is static and the cached instance is
     * kept.
     */
    public static synchronized BillingHelper getInstance(BriravikApp app) {
        if (instance == null) {
            instance = new BillingHelper(app);
        }
        return serviceUnavailable ? null : instance;
    }

    private int getResponseCodeFromIntent(Intent data) {
        Object responseCode = data.getExtras().get("RESPONSE_CODE");
        if (responseCode == null) {
            logError("Intent with no response code, assuming OK (known issue)");
            return 0;
        } else if (responseCode instanceof Integer) {
            return ((Integer) responseCode).intValue();
        } else if (responseCode instanceof Long) {
            return (int) ((Long) responseCode).longValue();
        } else {
            logError("Unexpected type for intent response code.");
            logError(responseCode.getClass().getName());
            throw new RuntimeException("Unexpected type for intent response code: " + responseCode.getClass().getName());
        }
    }
}
