/*
 * Stand-in for the Play Store's in-app billing service, which can't be had here. When no store
 * answers, Stub.asInterface gives a store that owns nothing and sells nothing: the app stays
 * unpaid and keeps its ads.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
        /** Billing response code: billing is not available. */
        private static final int BILLING_UNAVAILABLE = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder != null && binder.queryLocalInterface(DESCRIPTOR) instanceof IInAppBillingService) {
                return (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
            }
            // A null or non-local binder gets a store owning nothing and answering buys with 3,
            // unlike generated AIDL code, which returns null or a remote proxy.
            return new Stub() {
                @Override
                public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                    Bundle owned = new Bundle();
                    owned.putInt("RESPONSE_CODE", 0);
                    owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
                    owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
                    return owned;
                }

                @Override
                public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                    Bundle answer = new Bundle();
                    answer.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
                    return answer;
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
