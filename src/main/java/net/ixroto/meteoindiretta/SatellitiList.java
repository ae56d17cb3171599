/*
 * Loads the satellite list on every resume and opens ZoomImage for a tapped row, through the same
 * open() the menu uses, which can show an interstitial first. onResume registers satellitiReceiver
 * for broadcasts with action C.GET_SATELLITI, shows a non-cancelable progress dialog and runs
 * GetSatelliti. On a resultCode of 200 the receiver fills the list from the satelliti extra;
 * otherwise it shows an error dialog that closes the screen. It dismisses the progress dialog
 * either way. The billing binding and the receiver registration both begin in onResume and end in
 * onPause, and the connection callback decides whether the banner is shown.
 */
package net.ixroto.meteoindiretta;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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

import java.util.ArrayList;

import net.ixroto.meteoindiretta.adapters.SatellitiListAdapter;
import net.ixroto.meteoindiretta.customcomponents.TopActionbar;
import net.ixroto.meteoindiretta.data.C;
import net.ixroto.meteoindiretta.data.Satellite;
import net.ixroto.meteoindiretta.helpers.C_F;
import net.ixroto.meteoindiretta.threads.GetSatelliti;

/**
 * Lista delle immagini da satellite; un tocco su una riga la apre ingrandita in ZoomImage.
 */
public class SatellitiList extends Activity {

    private Activity                _activity = this;
    private IInAppBillingService    mService;

    /**
     * Replaced by each successful broadcast together with a new adapter, so the click listener
     * always indexes the list that is on screen.
     */
    private ArrayList<Satellite>    satelliti;
    private ListView                _satellitiListView;
    /**
     * Created once in onCreate and shown again on every resume; only the receiver dismisses it.
     */
    private ProgressDialog          satellitiProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_satelliti_list);

        TopActionbar topBar = (TopActionbar) findViewById(R.id.satellitiListTopBar);
        topBar.setTopLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SatellitiList.this.finish();
            }
        });
        topBar.setTopTitleText(getString(R.string.satelliti));
        topBar.setTopLogoVisibility(View.GONE);
        topBar.setTopTitleVisibility(View.VISIBLE);

        _satellitiListView = (ListView) findViewById(R.id.satellitiListView);
        _satellitiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(_activity, ZoomImage.class);
                // The integer type 3 goes alongside the Satellite, which travels as a Serializable
                // extra.
                i.putExtra("type", 3);
                // Rows exist only after the receiver has set both satelliti and the adapter, so
                // position always falls inside this list.
                i.putExtra("satellite", satelliti.get(position));
                open(i);
            }
        });

        satellitiProgress = new ProgressDialog(_activity);
        // Not cancelable, so back cannot dismiss it; it closes only once the receiver handles a
        // result.
        satellitiProgress.setCancelable(false);
        satellitiProgress.setMessage(getString(R.string.loading));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unbindService(mConnection);
        // Unregistered together with the billing unbind, so no result is handled while the screen
        // is paused; the next onResume starts a fresh fetch.
        unregisterReceiver(satellitiReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
        // Registered before the fetch starts, so the result broadcast always has a receiver
        // waiting for it.
        C_F.registerReceiver(this, satellitiReceiver, new IntentFilter(C.GET_SATELLITI));
        satellitiProgress.show();
        // A new task runs on every resume; coming back from ZoomImage, for example, fetches the
        // list again behind the progress dialog.
        new GetSatelliti(_activity).execute();
    }

    private void open(Intent intent) {
        if (C_F.needInterstitial(_activity)) {
            MeteoApplication.interstitialIntent = intent;
            MeteoApplication.showInterstitial();
        } else {
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.satelliti, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_radar:
                open(new Intent(_activity, RadarList.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                break;
            case R.id.action_news:
                open(new Intent(_activity, News.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                break;
            case R.id.action_mappe:
                open(new Intent(_activity, MappeList.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                break;
            // The switch has no case for action_satelliti; TerremotiList is the only entry opened
            // without REORDER_TO_FRONT.
            case R.id.action_terremoti:
                open(new Intent(_activity, TerremotiList.class));
                break;
            case R.id.action_segnala:
                Toast.makeText(_activity, "Questa funzionalità non è al momento disponibile.", Toast.LENGTH_SHORT).show();
                break;
            case R.id.action_info:
                open(new Intent(_activity, Info.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private BroadcastReceiver satellitiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // resultCode defaults to 0 when the extra is missing, which takes the error path.
            if (intent.getIntExtra("resultCode", 0) == 200) {
                // The unchecked cast expects the satelliti extra to hold an ArrayList of
                // Satellite.
                satelliti = (ArrayList<Satellite>) intent.getSerializableExtra("satelliti");
                _satellitiListView.setAdapter(new SatellitiListAdapter(_activity, satelliti));
            } else {
                new AlertDialog.Builder(_activity)
                        .setMessage(getString(R.string.general_error))
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                SatellitiList.this.finish();
                            }
                        }).create().show();
            }
            // Reached on both paths, so the progress dialog comes down after any broadcast this
            // receiver handles.
            satellitiProgress.dismiss();
        }
    };

    /**
     * As in Regioni: the container is hidden when blockAd is true; otherwise it is shown, its
     * remove-ad icon opens RemoveAds directly, and the satellitiListAd banner is requested.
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
            AdView ad = (AdView) findViewById(R.id.satellitiListAd);
            ad.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Each resume binds again, so blockAd and the banner are worked out afresh whenever the screen
     * returns to the foreground.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            boolean blockAd = C_F.blockAds(_activity, mService);
            initAd(blockAd);
            MeteoApplication.requestNewInterstitial(_activity, blockAd);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };
}
