/*
 * A billing service for tests that answers every purchase query with the no-ads item owned and
 * every buy request with code 7, already owned. answerPaid registers it with Robolectric's
 * application shadow, so the app's bind to the store's billing service is handed this binder;
 * Stub's constructor attaches the descriptor, so asInterface returns this store instead of the one
 * that owns nothing.
 */
package net.ixroto.meteoindiretta;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** For tests only: a store that says the no-ads item was bought. */
final class PaidStore extends IInAppBillingService.Stub {

    /** From now on, binding to the store reaches this one. */
    static void answerPaid() {
        // The binding is handed out for an intent like this one, with the store's billing action
        // and package.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "BillingService"), new PaidStore());
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle owned = new Bundle();
        owned.putInt("RESPONSE_CODE", 0);
        String sku = RuntimeEnvironment.getApplication().getString(R.string.no_ads_sku);
        owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(List.of(sku)));
        // One item and one data entry, in the same order; the data is JSON holding just the
        // product id.
        owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(List.of("{\"productId\":\"" + sku + "\"}")));
        return owned;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 7); // already owned
        return answer;
    }
}
