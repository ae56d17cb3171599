/*
 * Shows the list of radar sources loaded in the background and opens the chosen one. onResume
 * binds the in-app billing service, registers radarReceiver for C.GET_RADARS_LIST, shows a
 * blocking progress dialog and starts GetRadarList. When a matching broadcast arrives, the
 * receiver either fills the list or shows an error, and in both cases closes the dialog. onPause
 * releases the binding and the registration, so each resume loads again. Once billing connects,
 * C_F.blockAds decides whether the banner is shown, and that answer is passed to MeteoApplication
 * for interstitials. Each navigation goes through C_F.needInterstitial, which either starts the
 * activity directly or hands the intent to MeteoApplication and shows an interstitial.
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

import java.io.Serializable;
import java.util.ArrayList;

import net.ixroto.meteoindiretta.adapters.RadarListAdapter;
import net.ixroto.meteoindiretta.customcomponents.TopActionbar;
import net.ixroto.meteoindiretta.data.C;
import net.ixroto.meteoindiretta.data.RadarItem;
import net.ixroto.meteoindiretta.helpers.C_F;
import net.ixroto.meteoindiretta.threads.GetRadarList;

public class RadarList extends Activity {

    /**
     * Kept so anonymous listeners can pass the activity as a Context without writing
     * RadarList.this.
     */
    private Activity                _activity = this;
    /**
     * Set when the billing service connects and cleared on disconnect. It is only read to decide
     * on ads.
     */
    private IInAppBillingService    mService;

    /**
     * Filled by radarReceiver on a 200 response and null until then. The row click handler indexes
     * into it by position.
     */
    private ArrayList<RadarItem>    radarItems;
    private ListView                _radarListView;
    /**
     * Created once in onCreate and reused. It is shown on each resume and dismissed by
     * radarReceiver whatever the result code.
     */
    private ProgressDialog          radarProgress;

    private RelativeLayout          adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar_list);

        // The left button of the custom top bar just finishes this activity and returns to the
        // previous screen.
        final TopActionbar topBar = (TopActionbar) this.findViewById(R.id.radarListTopBar);
        topBar.setTopLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadarList.this.finish();
            }
        });
        topBar.setTopTitleText(getString(R.string.radars_list));
        topBar.setTopLogoVisibility(View.GONE);
        topBar.setTopTitleVisibility(View.VISIBLE);

        // Opens the RemoveAds screen. initAd installs the same listener again when ads are shown.
        ImageView removeAd = (ImageView) this.findViewById(R.id.remove_ad);
        removeAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(_activity, RemoveAds.class);
                startActivity(i);
            }
        });

        _radarListView = (ListView) this.findViewById(R.id.radarListView);
        // Row 0 opens the Radars screen with that item, and every other row opens ZoomImage with
        // type 5. For example, tapping position 2 sends radarItems.get(2) to ZoomImage.
        _radarListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position > 0) {
                    Intent i = new Intent(_activity, ZoomImage.class);
                    i.putExtra("type", 5);
                    // Passed as a Serializable extra, and read back on the other side with
                    // getSerializableExtra("radar").
                    i.putExtra("radar", (Serializable) radarItems.get(position));
                    // When an interstitial is due, the intent is parked in
                    // MeteoApplication.interstitialIntent instead of being started here, and
                    // showInterstitial is called.
                    if(C_F.needInterstitial(_activity)) {
                        MeteoApplication.interstitialIntent = i;
                        MeteoApplication.showInterstitial();
                    }
                    else
                        startActivity(i);
                }
                else {
                    Intent i = new Intent(_activity, Radars.class);
                    i.putExtra("radar", (Serializable) radarItems.get(position));
                    if(C_F.needInterstitial(_activity)) {
                        MeteoApplication.interstitialIntent = i;
                        MeteoApplication.showInterstitial();
                    }
                    else
                        startActivity(i);
                }
            }
        });

        // Not cancelable, so the user cannot dismiss it; only radarReceiver closes it.
        radarProgress = new ProgressDialog(_activity);
        radarProgress.setCancelable(false);
        radarProgress.setMessage(getString(R.string.loading));
    }

    @Override
    protected void onPause() {
        // Undoes onResume. The billing binding and the receiver registration are made on every
        // resume, so both are released here to keep one pair per visible period.
        super.onPause();
        if(mConnection != null)
            unbindService(mConnection);
        unregisterReceiver(radarReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindService();
        // The receiver is registered before the load starts, so a result broadcast cannot arrive
        // unheard.
        IntentFilter iff = new IntentFilter(C.GET_RADARS_LIST);
        C_F.registerReceiver(this, radarReceiver, iff);
        radarProgress.show();

        // A new load on every resume, so returning to this screen refreshes the list and shows the
        // dialog again.
        GetRadarList list = new GetRadarList(_activity);
        list.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.radars, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each item opens another section through the same interstitial gate. REORDER_TO_FRONT
        // brings an existing instance forward instead of stacking a new one; the TerremotiList
        // intent is the one opened without the flag.
        switch (id) {
            case R.id.action_satelliti:
                Intent satelliti = new Intent(_activity, SatellitiList.class);
                satelliti.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                if(C_F.needInterstitial(_activity)) {
                    MeteoApplication.interstitialIntent = satelliti;
                    MeteoApplication.showInterstitial();
                }
                else
                    startActivity(satelliti);
                break;
            case R.id.action_news:
                Intent news = new Intent(_activity, News.class);
                news.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                if(C_F.needInterstitial(_activity)) {
                    MeteoApplication.interstitialIntent = news;
                    MeteoApplication.showInterstitial();
                }
                else
                    startActivity(news);
                break;
            case R.id.action_mappe:
                Intent mappe = new Intent(_activity, MappeList.class);
                mappe.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                if(C_F.needInterstitial(_activity)) {
                    MeteoApplication.interstitialIntent = mappe;
                    MeteoApplication.showInterstitial();
                }
                else
                    startActivity(mappe);
                break;
            case R.id.action_terremoti:
                Intent terremoti = new Intent(_activity, TerremotiList.class);
                if(C_F.needInterstitial(_activity)) {
                    MeteoApplication.interstitialIntent = terremoti;
                    MeteoApplication.showInterstitial();
                }
                else
                    startActivity(terremoti);
                break;
            case R.id.action_segnala:
                // This item only shows a short toast saying the feature is not available.
                Toast.makeText(_activity, "Questa funzionalità non è al momento disponibile.", Toast.LENGTH_SHORT).show();
                break;
            case R.id.action_info:
                Intent info = new Intent(_activity, Info.class);
                info.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                if(C_F.needInterstitial(_activity)) {
                    MeteoApplication.interstitialIntent = info;
                    MeteoApplication.showInterstitial();
                }
                else
                    startActivity(info);
                break;
            default:
                break;
        }

        // The superclass result is returned for the handled items as well as for unknown ones.
        return super.onOptionsItemSelected(item);
    }

    //Responses

    private BroadcastReceiver radarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int responseCode;
            // resultCode defaults to 0 when the extra is missing, which leads to the error branch.
            // 200 is the only value treated as success.
            switch(responseCode = intent.getIntExtra("resultCode", 0)) {
                case 200:
                    // Unchecked cast, so the extra must be an ArrayList of RadarItem. A fresh
                    // adapter replaces any previous one on each reload.
                    radarItems = (ArrayList<RadarItem>) intent.getSerializableExtra("radarList");
                    RadarListAdapter adapter = new RadarListAdapter(_activity, radarItems);
                    _radarListView.setAdapter(adapter);
                    break;
                default:
                    AlertDialog.Builder genericError = new AlertDialog.Builder(_activity);
                    // The dialog's only button closes it and finishes the activity, so a failed
                    // load leaves the screen instead of showing an empty list.
                    genericError.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            RadarList.this.finish();
                        }
                    });
                    // Codes 0 and 400 and any other code all end up with the same general_error
                    // message.
                    switch (responseCode) {
                        case 0:
                            genericError.setMessage(getString(R.string.general_error));
                            break;
                        case 400:
                            genericError.setMessage(getString(R.string.general_error));
                            break;
                        default:
                            genericError.setMessage(getString(R.string.general_error));
                    }
                    genericError.create().show();
            }
            // Runs on success and failure alike, so the non-cancelable dialog closes once any
            // C.GET_RADARS_LIST broadcast arrives.
            radarProgress.dismiss();
        }
    };

    //Billing
    private void initAd(boolean blockAd) {
        // Called from onServiceConnected, so the banner follows the billing answer given by
        // C_F.blockAds.
        adContainer = (RelativeLayout) this.findViewById(R.id.adContainer);

        if(blockAd) {
            adContainer.setVisibility(View.GONE);
        }
        else {
            adContainer.setVisibility(View.VISIBLE);

            ImageView remove_ad = (ImageView) findViewById(R.id.remove_ad);
            // Sets the same RemoveAds listener as onCreate.
            remove_ad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(_activity, RemoveAds.class);
                    startActivity(i);
                }
            });

            AdView mAdView = (AdView) this.findViewById(R.id.radarListAd);
            // A plain request with no extra options. A new one is sent each time billing connects,
            // which follows every resume's bind.
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    private void bindService() {
        // setPackage makes the service intent explicit; Android refuses to bind implicit service
        // intents on modern releases.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // BIND_AUTO_CREATE creates the service if needed. The binder arrives asynchronously in
        // mConnection, not in this call.
        bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the raw binder in the billing interface, then computes the ad decision once
            // and gives it to both the banner and the interstitial setup.
            mService = IInAppBillingService.Stub.asInterface(service);
            boolean blockAd = C_F.blockAds(_activity, mService);
            initAd(blockAd);
            MeteoApplication.requestNewInterstitial(_activity, blockAd);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only drops the reference; the banner state already applied stays as it is.
            mService = null;
        }
    };
}
