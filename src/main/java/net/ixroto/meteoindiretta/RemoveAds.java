/*
 * Binds to the store's billing service when created and, once connected, asks straight away for a
 * purchase intent for the no_ads_sku product. A RESPONSE_CODE of 0 opens the store's purchase
 * screen with request code BUY_REQUEST. Any other code, or either exception, leaves the screen
 * open with not_available shown. An OK purchase result closes the screen, and the binding lasts
 * from onCreate to onDestroy.
 */
package net.ixroto.meteoindiretta;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import net.ixroto.meteoindiretta.customcomponents.TopActionbar;

/**
 * Offre l'acquisto che toglie la pubblicità (R.string.no_ads_sku) tramite il servizio di
 * fatturazione dello store; se lo store non lo vende, lo dice e la pubblicità resta.
 */
public class RemoveAds extends Activity {

    /**
     * Checked in onActivityResult so this purchase's result can be told apart from any other.
     */
    private static final int BUY_REQUEST = 1001;
    private IInAppBillingService mService;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_ads);

        TopActionbar topBar = (TopActionbar) findViewById(R.id.removeAdsTopBar);
        topBar.setTopLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoveAds.this.finish();
            }
        });
        topBar.setTopTitleText(getString(R.string.remove_ads));
        topBar.setTopLogoVisibility(View.GONE);
        topBar.setTopTitleVisibility(View.VISIBLE);
        topBar.setRightBtnVisibility(View.INVISIBLE);
        message = (TextView) findViewById(R.id.removeAdsMessage);

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(mConnection);
    }

    private void buy() {
        try {
            // The arguments are billing API version 3, this package, the product id, the item type
            // "inapp" and an empty developer payload.
            Bundle buyIntent = mService.getBuyIntent(3, getPackageName(), getString(R.string.no_ads_sku), "inapp", "");
            if (buyIntent.getInt("RESPONSE_CODE") == 0) {
                PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
                // After the empty fill-in intent, the three zeros are the flag mask, the flag
                // values and the extra flags; the result comes back through onActivityResult.
                startIntentSenderForResult(pendingIntent.getIntentSender(), BUY_REQUEST, new Intent(), 0, 0, 0);
                // Returning here skips the not_available message, which is reached only on a
                // non-zero code or either exception.
                return;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
        message.setText(getString(R.string.not_available));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == BUY_REQUEST && resultCode == RESULT_OK) {
            // Only RESULT_OK closes the screen; a cancelled purchase leaves it open.
            finish();
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            // Buying starts as soon as the service is bound, without waiting for a tap.
            buy();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };
}
