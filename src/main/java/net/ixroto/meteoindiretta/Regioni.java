/*
 * Shows the region names from the regioni string array and opens OverviewR for the tapped one, or
 * another section chosen from the options menu. Navigation from the list and the menu goes through
 * open(), which starts the activity directly or, when C_F.needInterstitial says so, stores the
 * intent in MeteoApplication.interstitialIntent and calls MeteoApplication.showInterstitial
 * instead. Each resume binds to the store's billing service and each pause unbinds it. Once
 * connected, C_F.blockAds decides whether the banner is hidden or loaded, and the same flag goes
 * to MeteoApplication.requestNewInterstitial.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import net.ixroto.meteoindiretta.adapters.RegionsListAdapter;
import net.ixroto.meteoindiretta.customcomponents.BottomActionbar;
import net.ixroto.meteoindiretta.customcomponents.TopActionbar;
import net.ixroto.meteoindiretta.helpers.C_F;

/**
 * Lista delle 20 regioni; un tocco apre OverviewR con le previsioni della regione scelta.
 */
public class Regioni extends Activity {

    /**
     * Refers to this activity, so the anonymous listeners can pass it as a Context without writing
     * Regioni.this.
     */
    private Activity                _activity = this;
    /**
     * Null until the billing connection comes up; set from the binder in onServiceConnected and
     * cleared in onServiceDisconnected.
     */
    private IInAppBillingService    mService;
    /**
     * Kept as a field because onResume marks the Regioni tab on it each time the screen returns.
     */
    private BottomActionbar         bottomBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regioni);

        TopActionbar topBar = (TopActionbar) findViewById(R.id.regioniTopBar);
        topBar.setTopLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top-left button closes this screen and goes back to the activity below it in
                // the task.
                Regioni.this.finish();
            }
        });
        topBar.setTopTitleText(getString(R.string.regioni));
        topBar.setTopLogoVisibility(View.GONE);
        topBar.setTopTitleVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE, so the hidden button still takes up its space in the layout.
        topBar.setRightBtnVisibility(View.INVISIBLE);
        bottomBar = (BottomActionbar) findViewById(R.id.regioniBottomBar);

        // Final so the click listener can index it; the adapter is built from the same array, so a
        // row's position maps to the same name.
        final String[] regions = getResources().getStringArray(R.array.regioni);
        ListView regionsList = (ListView) findViewById(R.id.regioniListView);
        regionsList.setAdapter(new RegionsListAdapter(_activity, regions));
        regionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent region = new Intent(_activity, OverviewR.class);
                // Both the name and its index are sent; tapping the third row, for example, sends
                // position 2 together with regions[2].
                region.putExtra("region", regions[position]);
                region.putExtra("position", position);
                open(region);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the bind in onResume, so the connection is held only while the screen is in
        // the foreground.
        unbindService(mConnection);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bottomBar.setSelected(BottomActionbar.REGIONI);
        // The action and the explicit package point at the store's billing service; setPackage is
        // needed because current Android rejects implicit intents passed to bindService.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // The ad decision waits for onServiceConnected; if binding fails, that callback never runs
        // and initAd is never called.
        bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private void open(Intent intent) {
        // When an interstitial is due, the intent is stored on MeteoApplication and is not started
        // here.
        if (C_F.needInterstitial(_activity)) {
            MeteoApplication.interstitialIntent = intent;
            MeteoApplication.showInterstitial();
        } else {
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.overview_r, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_satelliti:
                // REORDER_TO_FRONT brings an existing instance of the screen forward instead of
                // stacking a new one; TerremotiList is the only entry opened without this flag.
                open(new Intent(_activity, SatellitiList.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                break;
            case R.id.action_news:
                open(new Intent(_activity, News.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                break;
            case R.id.action_mappe:
                open(new Intent(_activity, MappeList.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                break;
            case R.id.action_radar:
                open(new Intent(_activity, RadarList.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                break;
            case R.id.action_terremoti:
                open(new Intent(_activity, TerremotiList.class));
                break;
            case R.id.action_segnala:
                // This entry only shows a toast and opens nothing.
                Toast.makeText(_activity, "Questa funzionalità non è al momento disponibile.", Toast.LENGTH_SHORT).show();
                break;
            case R.id.action_info:
                open(new Intent(_activity, Info.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * When blockAd is true, the whole ad container is hidden. Otherwise it is shown, the remove-ad
     * icon opens RemoveAds directly (not through open(), so no interstitial comes first), and a
     * banner request is made.
     */
    private void initAd(boolean blockAd) {
        RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adContainer);
        if (blockAd) {
            adContainer.setVisibility(View.GONE);
        } else {
            adContainer.setVisibility(View.VISIBLE);
            ImageView removeAd = (ImageView) findViewById(R.id.remove_ad);
            removeAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(_activity, RemoveAds.class));
                }
            });
            AdView ad = (AdView) findViewById(R.id.regioniAd);
            ad.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Runs after each successful bind, so every resume works out blockAd again and sets up the ad
     * area again.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the raw binder in the billing AIDL interface, and that same object
            // is passed to C_F.blockAds.
            mService = IInAppBillingService.Stub.asInterface(service);
            boolean blockAd = C_F.blockAds(_activity, mService);
            initAd(blockAd);
            MeteoApplication.requestNewInterstitial(_activity, blockAd);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called only when the service's process goes away; if it comes back,
            // onServiceConnected runs again.
            mService = null;
        }
    };
}
