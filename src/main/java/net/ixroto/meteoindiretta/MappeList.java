/*
 * Lists the available map types, fetched again in the background each time the screen resumes.
 * onResume binds billing for ad decisions, registers a receiver for C.GET_MAP_TYPES, shows a
 * progress dialog and runs GetMappeTypes; the result comes back as a broadcast carrying resultCode
 * and, on success, the list under "mappe". A 200 stores the sync time in shared preferences and
 * fills the ListView, whose taps open ViewMapType either directly or through the interstitial.
 * onPause unbinds and unregisters, and the list is also kept across recreation through saved
 * instance state.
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
import android.content.SharedPreferences;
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
import java.util.Calendar;

import net.ixroto.meteoindiretta.adapters.MappeListAdapter;
import net.ixroto.meteoindiretta.customcomponents.TopActionbar;
import net.ixroto.meteoindiretta.data.C;
import net.ixroto.meteoindiretta.data.MappaType;
import net.ixroto.meteoindiretta.helpers.C_F;
import net.ixroto.meteoindiretta.threads.GetMappeTypes;

public class MappeList extends Activity {

    /**
     * Assigned in onCreate and used as the Context inside the listeners, the connection callback
     * and the receiver.
     */
    private Activity _activity;

    private ProgressDialog _mapsProgress;

    private BroadcastReceiver _typesReceiver;

    private ListView _mapsListView;

    /**
     * Filled by a 200 broadcast or by onRestoreInstanceState; item clicks index into it at click
     * time, not when the listener is created.
     */
    private ArrayList<MappaType> mappe;

    private int position;

    private RelativeLayout adContainer;

    private IInAppBillingService mService;

    /**
     * Same connection logic as in Info: each connect re-decides ad blocking, sets up the banner
     * and requests the interstitial.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            boolean blockAds = C_F.blockAds(_activity, mService);
            initAd(blockAds);
            MeteoApplication.requestNewInterstitial(_activity, blockAds);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mappe_list);

        // Aggiungo questa activity alla lista della activity ancora attive
        // (non chiuse), così da poterle chiudere quando necessario
        MeteoApplication.stack.add(this);

        // Must be set before onResume binds the service, since the connection callback and the
        // receiver both read it.
        _activity = this;

        TopActionbar topBar = (TopActionbar) findViewById(R.id.mappeListTopBar);
        topBar.setTopLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topBar.setTopLogoVisibility(View.GONE);
        topBar.setTopTitleVisibility(View.VISIBLE);
        topBar.setTopTitleText("Mappe");

        // Gestisco annunci

        ImageView removeAd = (ImageView) findViewById(R.id.remove_ad);
        // The remove-ad button is wired here for every launch, and wired again in initAd when ads
        // are shown.
        removeAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent removeAdIntent = new Intent(_activity, RemoveAds.class);
                startActivity(removeAdIntent);
            }
        });

        // Not cancelable, so the user cannot close it; only the broadcast receiver dismisses it,
        // and every status code does so.
        _mapsProgress = new ProgressDialog(_activity);
        _mapsProgress.setCancelable(false);
        _mapsProgress.setMessage("Caricamento..");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mConnection != null) {
            unbindService(mConnection);
        }
        // Paired with the C_F.registerReceiver call in onResume, which stores a new receiver in
        // _typesReceiver on every resume.
        unregisterReceiver(_typesReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Analytics and the billing bind are repeated on every resume, not only on first creation.
        C_F.callGa(this);
        bindService();

        // Leggo le preferenze e cerco il valore della key "lastCorrectSyncMaps"
        SharedPreferences prefs = C_F.getSharedPreference(_activity);
        // Reads 0 when no sync has ever succeeded.
        long lastSync = prefs.getLong("lastCorrectSyncMaps", 0);

        // Data dell'ultima sincronizzazione riuscita
        Calendar lastCalendar = Calendar.getInstance();
        lastCalendar.setTimeInMillis(lastSync);

        // Data di ora meno 4 ore
        Calendar fromTime = Calendar.getInstance();
        fromTime.add(Calendar.HOUR_OF_DAY, -4);

        // Filtro per ricevere lista tipi di mappa
        IntentFilter typesFilter = new IntentFilter(C.GET_MAP_TYPES);
        // A new receiver is created on each resume; it handles one result broadcast per fetch and
        // decides what to show from resultCode.
        _typesReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // A broadcast without resultCode reads as 0, which falls into the error branch and
                // shows "Error: 0".
                int statusCode = intent.getIntExtra("resultCode", 0);

                // The error dialog is built for every broadcast but shown only in the error
                // branches.
                AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
                builder.setTitle("ATTENZIONE!");
                builder.setMessage("Error: " + statusCode);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                final AlertDialog myDialog = builder.create();

                // Codes not listed, e.g. 403, close the progress dialog and show the error like 500.
                switch (statusCode) {
                    case 200:
                        // Aggiorno data di ultima sincronizzazione riuscita
                        Calendar currentTime = Calendar.getInstance();
                        SharedPreferences prefs = C_F.getSharedPreference(_activity);
                        // Saves the current time in epoch milliseconds as the moment of the last
                        // successful sync.
                        prefs.edit().putLong("lastCorrectSyncMaps", currentTime.getTime().getTime()).apply();

                        // The received list replaces any list restored from saved state, and the
                        // adapter below is rebuilt from it on every success.
                        mappe = (ArrayList<MappaType>) intent.getSerializableExtra("mappe");

                        _mapsListView = (ListView) findViewById(R.id.mappeListView);
                        MappeListAdapter mappeListAdapter = new MappeListAdapter(_activity, mappe);
                        _mapsListView.setAdapter(mappeListAdapter);
                        _mapsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                MappaType currentMap = mappe.get(position);
                                // Entries whose id is -1 do nothing on tap; any other entry is
                                // passed whole as the "mapType" extra.
                                if (currentMap.get_id() != -1) {
                                    Intent viewMapType = new Intent(_activity, ViewMapType.class);
                                    viewMapType.putExtra("mapType", currentMap);
                                    if (C_F.needInterstitial(_activity)) {
                                        MeteoApplication.interstitialIntent = viewMapType;
                                        MeteoApplication.showInterstitial();
                                    } else {
                                        startActivity(viewMapType);
                                    }
                                }
                            }
                        });

                        _mapsProgress.dismiss();

                        break;
                    // 400, 401, 404, 500, 0 and any unlisted code all close the progress dialog
                    // and show "Error: <code>"; for example 403 falls to default and shows "Error:
                    // 403". Only -1 closes the dialog without any message.
                    case 400:
                        _mapsProgress.dismiss();
                        myDialog.show();
                        break;
                    case 401:
                        _mapsProgress.dismiss();
                        myDialog.show();
                        break;
                    case 404:
                        _mapsProgress.dismiss();
                        myDialog.show();
                        break;
                    case 500:
                        _mapsProgress.dismiss();
                        myDialog.show();
                        break;
                    case -1:
                        _mapsProgress.dismiss();
                        break;
                    case 0:
                        _mapsProgress.dismiss();
                        myDialog.show();
                        break;
                    default:
                        _mapsProgress.dismiss();
                        myDialog.show();
                        break;
                }
            }
        };
        // The receiver is registered before the task starts, so a result that arrives quickly is
        // still caught, and the progress dialog is up before any result can dismiss it.
        C_F.registerReceiver(this, _typesReceiver, typesFilter);
        _mapsProgress.show();
        GetMappeTypes getMapsType = new GetMappeTypes(_activity);
        getMapsType.execute();
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate and before onResume, so once the refetch in onResume succeeds it
        // replaces the list restored here.
        mappe = (ArrayList<MappaType>) savedInstanceState.getSerializable("mappe");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the last list received; it is null if no 200 has arrived yet.
        outState.putSerializable("mappe", mappe);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mappe_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        Intent nextActivity = null;

        // Same navigation rule as in Info, with this screen offering info instead of maps; radar
        // and earthquakes again start without the reorder flag.
        switch (id) {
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
            case R.id.action_info:
                nextActivity = new Intent(_activity, Info.class);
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

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called from onServiceConnected: hides the container when ads are blocked, otherwise shows
     * it, wires the remove-ad button and loads the mappeListAd banner.
     */
    private void initAd(boolean blockAds) {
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

            AdView mapListAd = (AdView) findViewById(R.id.mappeListAd);
            AdRequest adRequest = new AdRequest.Builder().build();
            mapListAd.loadAd(adRequest);
        }
    }

    private void bindService() {
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
    }
}
