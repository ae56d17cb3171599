/*
 * Shows the info screen with a top bar whose left button closes it, and waits for the Play billing
 * service to bind before doing any ad work. The binding is made in onResume and dropped in
 * onPause, so every return to the foreground reconnects. Each connection asks C_F.blockAds whether
 * ads are off, then sets up the banner and preloads the shared interstitial. A menu choice either
 * starts the target activity at once or, when C_F.needInterstitial says so, parks its intent in
 * MeteoApplication.interstitialIntent and shows the interstitial, whose close listener then starts
 * that intent.
 */
package net.ixroto.meteoindiretta;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import net.ixroto.meteoindiretta.customcomponents.TopActionbar;
import net.ixroto.meteoindiretta.helpers.C_F;

public class Info extends Activity {

    /**
     * Kept so the anonymous listeners below can pass the activity as a Context; inside them a bare
     * this would be the listener object.
     */
    private Activity _activity = this;

    private RelativeLayout adContainer;

    private IInAppBillingService mService;

    /**
     * Runs on the main thread when the billing service connects. It is the only place in this
     * class where ads are set up, so with no connection the banner keeps the visibility set in the
     * layout and no interstitial is requested.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            // The billing interface just obtained is handed to C_F.blockAds, and its answer drives
            // both the banner and the interstitial below.
            boolean blockAds = C_F.blockAds(_activity, mService);
            initAd(blockAds);
            // Passing this activity makes it the context that starts interstitialIntent when the
            // ad is closed.
            MeteoApplication.requestNewInterstitial(_activity, blockAds);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        // Aggiungo questa activity alla lista della activity ancora attive
        // (non chiuse), così da poterle chiudere quando necessario
        MeteoApplication.stack.add(this);

        C_F.callGa(this);

        TopActionbar topBar = (TopActionbar) findViewById(R.id.infoTopBar);
        topBar.setTopLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topBar.setTopLogoVisibility(View.GONE);
        topBar.setTopTitleVisibility(View.VISIBLE);
        topBar.setTopTitleText("Info");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the bind in onResume, so the connection is held only while the activity is in
        // the foreground and is opened again, with ads re-evaluated, on the next resume.
        if (mConnection != null) {
            unbindService(mConnection);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls the private helper below, not the Context overload; ad setup happens later in
        // onServiceConnected.
        bindService();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        Intent nextActivity = null;

        // Each menu target follows one rule: if C_F.needInterstitial is true the intent is stored
        // and the interstitial is shown, otherwise the activity starts now. Maps, satellites and
        // news add FLAG_ACTIVITY_REORDER_TO_FRONT to bring an existing instance forward; radar and
        // earthquakes do not. The report entry only shows a toast, and unknown ids do nothing.
        switch (id) {
            case R.id.action_mappe:
                nextActivity = new Intent(_activity, MappeList.class);
                nextActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                if (C_F.needInterstitial(_activity)) {
                    MeteoApplication.interstitialIntent = nextActivity;
                    MeteoApplication.showInterstitial();
                } else {
                    startActivity(nextActivity);
                }
                break;
            case R.id.action_satelliti:
                nextActivity = new Intent(_activity, SatellitiList.class);
                nextActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                if (C_F.needInterstitial(_activity)) {
                    MeteoApplication.interstitialIntent = nextActivity;
                    MeteoApplication.showInterstitial();
                } else {
                    startActivity(nextActivity);
                }
                break;
            case R.id.action_radar:
                nextActivity = new Intent(_activity, RadarList.class);
                if (C_F.needInterstitial(_activity)) {
                    MeteoApplication.interstitialIntent = nextActivity;
                    MeteoApplication.showInterstitial();
                } else {
                    startActivity(nextActivity);
                }
                break;
            case R.id.action_news:
                nextActivity = new Intent(_activity, News.class);
                nextActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                if (C_F.needInterstitial(_activity)) {
                    MeteoApplication.interstitialIntent = nextActivity;
                    MeteoApplication.showInterstitial();
                } else {
                    startActivity(nextActivity);
                }
                break;
            case R.id.action_terremoti:
                nextActivity = new Intent(_activity, TerremotiList.class);
                if (C_F.needInterstitial(_activity)) {
                    MeteoApplication.interstitialIntent = nextActivity;
                    MeteoApplication.showInterstitial();
                } else {
                    startActivity(nextActivity);
                }
                break;
            case R.id.action_segnala:
                Toast.makeText(_activity, "Questa funzionalità non è al momento disponibile.", Toast.LENGTH_SHORT).show();
                break;
        }

        // The super result is returned even for items handled above, so the framework's default
        // value reaches the caller.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on every service connection: when ads are blocked the whole container is hidden;
     * otherwise it is shown, its remove-ad button opens RemoveAds, and a new banner request is
     * loaded.
     */
    private void initAd(boolean blockAds) {
        // Gestisco annunci
        adContainer = (RelativeLayout) findViewById(R.id.adContainer);
        if (blockAds) {
            // Nascondo annuncio
            adContainer.setVisibility(View.GONE);
        } else {
            // Visualizzo annuncio
            adContainer.setVisibility(View.VISIBLE);

            ImageView removeAd = (ImageView) findViewById(R.id.remove_ad);
            removeAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent removeAdIntent = new Intent(_activity, RemoveAds.class);
                    startActivity(removeAdIntent);
                }
            });

            AdView infoAd = (AdView) findViewById(R.id.infoAd);
            AdRequest adRequest = new AdRequest.Builder().build();
            infoAd.loadAd(adRequest);
        }
    }

    private void bindService() {
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the service intent explicit, which bindService requires on
        // recent Android releases.
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
    }
}
