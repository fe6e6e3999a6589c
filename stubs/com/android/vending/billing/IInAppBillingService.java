// Stand-in for Bazaar's in-app billing AIDL interface com.android.vending.billing.IInAppBillingService,
// under the member names the app calls: a(api, pkg, type) isBillingSupported,
// a(api, pkg, sku, type, payload) getBuyIntent, b(api, pkg, token) consumePurchase,
// a(api, pkg, type, continuationToken) getPurchases. Stub is the binder side; asInterface gives the
// local implementation behind a binder, or the unpaid stand-in service when there is none.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    int a(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    int b(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    Bundle a(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService)
                return (IInAppBillingService) local;
            return new UnpaidBillingService();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
