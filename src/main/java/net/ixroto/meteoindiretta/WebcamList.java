/*
 * Shows the webcams of a municipality passed in the launching intent under "selected", fetching
 * them in the background and listing them. onCreate builds the bars and a non-cancellable progress
 * dialog. Each onResume binds the billing service, registers a receiver for C.GET_WEBCAM and,
 * while that dialog still shows, starts a GetComuneWebcam task; onPause undoes the binding and the
 * registration. The receiver fills the list on code 200 or shows an error alert, and it dismisses
 * the dialog in every branch. When the billing service connects, its answer decides whether the ad
 * banner is hidden or loaded.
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import net.ixroto.meteoindiretta.adapters.WebcamListAdapter;
import net.ixroto.meteoindiretta.customcomponents.BottomActionbar;
import net.ixroto.meteoindiretta.customcomponents.TextViewPlus;
import net.ixroto.meteoindiretta.customcomponents.TopActionbar;
import net.ixroto.meteoindiretta.data.C;
import net.ixroto.meteoindiretta.data.Comune;
import net.ixroto.meteoindiretta.data.Webcam;
import net.ixroto.meteoindiretta.helpers.C_F;
import net.ixroto.meteoindiretta.threads.GetComuneWebcam;

public class WebcamList extends Activity{
    /**
     * Holds this activity so the anonymous listeners and the receiver can use it as a Context,
     * since inside them "this" is the listener itself.
     */
    private Activity _activity;
    /**
     * Shown in onCreate and dismissed by every branch of the receiver, so "still showing" means no
     * result has arrived yet; onResume uses exactly that test to decide whether to fetch.
     */
    private ProgressDialog _webcamProgress;
    private TextViewPlus listHeader;
    private BroadcastReceiver _webcamReceiver;
    /**
     * The last list delivered with a 200 result; item clicks read from it by position, and it is
     * written to and read back from the saved instance state.
     */
    private ArrayList<Webcam> webcams;
    private RelativeLayout adContainer;
    /**
     * Billing binder, set when the connection is made and cleared to null when the service
     * disconnects.
     */
    private IInAppBillingService mService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_cam_list);

        MeteoApplication.stack.add(this);

        _activity = this;

        //top bar stuff///////////////////////////////////////////////////////////////////////////////////////////////
        TopActionbar topBar=(TopActionbar)findViewById(R.id.webcamListTopBar);
        topBar.setTopLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        topBar.setTopLogoVisibility(View.GONE);
        topBar.setTopTitleVisibility(View.VISIBLE);
        topBar.setTopTitleText("Webcam");

        // Not cancellable, so the user cannot dismiss it and silently stop onResume from asking
        // for the webcams again.
        _webcamProgress = new ProgressDialog(_activity);
        _webcamProgress.setCancelable(false);
        _webcamProgress.setMessage("Caricamento..");
        _webcamProgress.show();

        //bottom bar stuff///////////////////////////////////////////////////////////////////////////////////////////////
        BottomActionbar bottombar = (BottomActionbar) findViewById(R.id.webcamListBottomBar);
        bottombar.setSelected(5);

        //set up for remove ad
        ImageView removeAd = (ImageView) findViewById(R.id.remove_ad);
        removeAd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent removeAds = new Intent(_activity,RemoveAds.class);
                startActivity(removeAds);
            }
        });
        //end remove ad

        Comune selectedComune = (Comune) getIntent().getSerializableExtra("selected");

        listHeader = (TextViewPlus)findViewById(R.id.webcamListLabel);
        // Upper-cases only the first character of the municipality name, for example "roma"
        // becomes "Roma"; substring(0, 1) needs a non-empty name, and the intent must carry a
        // Comune under "selected" or getSerializableExtra returns null.
        listHeader.setText(selectedComune.get_nome_comune().substring(0, 1).toUpperCase() + selectedComune.get_nome_comune().substring(1));

    }

    @Override
    protected void onPause() {
        // Unbinding and unregistering here pair with bindService and registerReceiver in onResume,
        // so each resume/pause cycle binds and registers exactly once.
        super.onPause();
        if (mConnection != null) {
            unbindService(mConnection);
        }
        unregisterReceiver(_webcamReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        C_F.callGa(this);
        bindService();
        SharedPreferences sharedPref = C_F.getSharedPreference(_activity);

        long lastCorrectSync= sharedPref.getLong("lastCorrectSyncWebcam", 0);
        Calendar lastCal = Calendar.getInstance();
        lastCal.setTimeInMillis(lastCorrectSync);

        Calendar nowMinus4Hour = Calendar.getInstance();
        nowMinus4Hour.add(Calendar.HOUR_OF_DAY, -4);

        IntentFilter webcamFilter = new IntentFilter(C.GET_WEBCAM);

        // A new receiver is built on every resume and replaces the field, which onPause later
        // unregisters.
        _webcamReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context pContext, Intent pIntent) {
                // A missing extra yields 0, which matches no known code and ends in the final else
                // branch, showing "Error 0".
                int resultCode = pIntent.getIntExtra("resultCode", 0);
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(_activity);
                alertBuilder.setTitle("ATTENZIONE!");
                alertBuilder.setMessage("Error "+resultCode);
                alertBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // The alert is built before the code is checked, so every error branch can show
                // the same dialog, whose message carries the numeric code.
                final AlertDialog myAlert = alertBuilder.create();

                if(resultCode==200){
                    Calendar nowCal = Calendar.getInstance();
                    // Stores the success time in milliseconds under "lastCorrectSyncWebcam", the
                    // same key read back at the start of onResume.
                    C_F.getSharedPreference(_activity).edit().putLong(
                            "lastCorrectSyncWebcam", nowCal.getTime().getTime()).apply();

                    webcams = (ArrayList<Webcam>)pIntent.getSerializableExtra("webcams");
                    // An empty list leaves the list view without an adapter and instead prefixes
                    // the header, for example "Roma" becomes "Al momento non sono state rilevate
                    // webcam per Roma".
                    if(webcams.size()>0) {
                        ListView webcamList = (ListView) findViewById(R.id.webcamListView);
                        webcamList.setAdapter(new WebcamListAdapter(_activity, webcams));
                        webcamList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent webcamDetailsIntent = new Intent(_activity, WebcamDetails.class);
                                // The webcam is looked up in the webcams field by the clicked
                                // position, the same list passed to the adapter.
                                webcamDetailsIntent.putExtra("webcam", (Serializable) webcams.get(position));
                                // When an interstitial is due, the intent is handed to
                                // MeteoApplication instead of being started here; otherwise the
                                // details screen opens at once.
                                if(C_F.needInterstitial(_activity)) {
                                    MeteoApplication.interstitialIntent = webcamDetailsIntent; //salva l'intento nella classe singleton
                                    MeteoApplication.showInterstitial();
                                }else{
                                    startActivity(webcamDetailsIntent);
                                }
                            }
                        });
                    }
                    else {
                        String currentComune = listHeader.getText().toString();
                        listHeader.setText("Al momento non sono state rilevate webcam per " + currentComune);
                    }
                    _webcamProgress.dismiss();
                }
                else if(resultCode==400){
                    _webcamProgress.dismiss();
                    myAlert.show();
                }
                else if(resultCode==401){
                    _webcamProgress.dismiss();
                    myAlert.show();
                }
                else if(resultCode==404){
                    _webcamProgress.dismiss();
                    myAlert.show();
                }
                else if(resultCode==500){
                    _webcamProgress.dismiss();
                    myAlert.show();
                }
                else if(resultCode==-1){
                    _webcamProgress.dismiss();
                }
                else {
                    _webcamProgress.dismiss();
                    myAlert.show();
                }
            }
        };
        C_F.registerReceiver(this, _webcamReceiver, webcamFilter);
        // Results come back as a C.GET_WEBCAM broadcast, handled by the receiver registered above.
        // A result broadcast while paused is lost, so a return with the dialog still showing asks
        // again.
        if (_webcamProgress.isShowing()) {
            // The municipality id is read again from the launching intent, since onCreate keeps
            // the Comune only as a local variable.
            GetComuneWebcam getWebcams = new GetComuneWebcam(_activity, ((Comune) getIntent().getSerializableExtra("selected")).get_id_comune());
            getWebcams.execute();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the list back before calling super, so the field is set before the base class
        // restores the views.
        webcams = (ArrayList<Webcam>)savedInstanceState.getSerializable("webcams");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the current list, which is null if no 200 result has arrived yet.
        outState.putSerializable("webcams", webcams);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.web_cam_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each navigation case follows the same pattern: build the intent, then either hand it to
        // MeteoApplication for an interstitial or start it directly. News, Info, SatellitiList and
        // MappeList add FLAG_ACTIVITY_CLEAR_TOP; RadarList and TerremotiList do not.
        switch (id){
            case R.id.action_radar:
                Intent radarListIntent = new Intent(_activity, RadarList.class);
                if(C_F.needInterstitial(_activity)) {
                    MeteoApplication.interstitialIntent = radarListIntent; //salva l'intento nella classe singleton
                    MeteoApplication.showInterstitial();
                }else{
                    startActivity(radarListIntent);
                }
                break;
            case R.id.action_news:
                Intent newsIntent = new Intent(_activity, News.class);
                newsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if(C_F.needInterstitial(_activity)) {
                    MeteoApplication.interstitialIntent = newsIntent; //salva l'intento nella classe singleton
                    MeteoApplication.showInterstitial();
                }else{
                    startActivity(newsIntent);
                }
                break;
            case R.id.action_info:
                Intent infoIntent = new Intent(_activity, Info.class);
                infoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if(C_F.needInterstitial(_activity)) {
                    MeteoApplication.interstitialIntent = infoIntent; //salva l'intento nella classe singleton
                    MeteoApplication.showInterstitial();
                }else{
                    startActivity(infoIntent);
                }
                break;
            case R.id.action_satelliti:
                Intent satelliti = new Intent(_activity, SatellitiList.class);
                satelliti.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if(C_F.needInterstitial(_activity)) {
                    MeteoApplication.interstitialIntent = satelliti; //salva l'intento nella classe singleton
                    MeteoApplication.showInterstitial();
                }else{
                    startActivity(satelliti);
                }
                break;
            case R.id.action_terremoti:
                Intent terremoti = new Intent(_activity, TerremotiList.class);
                if(C_F.needInterstitial(_activity)) {
                    MeteoApplication.interstitialIntent = terremoti; //salva l'intento nella classe singleton
                    MeteoApplication.showInterstitial();
                }else{
                    startActivity(terremoti);
                }
                break;
            case R.id.action_mappe:
                Intent mappe = new Intent(_activity, MappeList.class);
                mappe.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if(C_F.needInterstitial(_activity)) {
                    MeteoApplication.interstitialIntent = mappe; //salva l'intento nella classe singleton
                    MeteoApplication.showInterstitial();
                }else{
                    startActivity(mappe);
                }
                break;
            case R.id.action_segnala:
                // The report entry opens nothing and only shows a short toast.
                Toast.makeText(_activity, "Questa funzionalità non è al momento disponibile.",
                        Toast.LENGTH_SHORT).show();
                break;
        }
        // The base class result is returned for every item, including those handled above.
        return super.onOptionsItemSelected(item);
    }

    //set up ad
    private void initAd(boolean removeAd) {
        //define ad view
        adContainer = (RelativeLayout) findViewById(R.id.adContainer);
        //if need remove ad, make disappear this relative layout,
        //otherwise build and load the ad

        if(removeAd){
            //dont need ad
            adContainer.setVisibility(View.GONE);
        }
        else{
            // With ads kept, the remove-ad button gets the same listener it received in onCreate,
            // which opens RemoveAds, and a default AdRequest is loaded into the banner.
            adContainer.setVisibility(View.VISIBLE);
            ImageView removeAd2 = (ImageView) findViewById(R.id.remove_ad);
            removeAd2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent removeAds = new Intent(_activity,RemoveAds.class);
                    startActivity(removeAds);
                }
            });
            AdView webcamAd = (AdView) findViewById(R.id.webcamListAd);
            AdRequest adRequest = new AdRequest.Builder().build();
            webcamAd.loadAd(adRequest);
        }
    }

    /**
     * Overloads the Context method: it builds the billing bind intent and forwards it to the
     * framework bindService with mConnection.
     */
    private void bindService(){
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the intent explicit; Android 5.0 and later reject implicit
        // intents passed to bindService.
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Initialised with the instance, so it already exists when onResume first calls bindService,
     * even though it is declared below the methods that use it.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            // The answer from C_F.blockAds both hides or loads the banner through initAd and is
            // passed on to MeteoApplication for the next interstitial; this runs on every
            // connection, so on each resume.
            boolean removeAds = C_F.blockAds(_activity, mService);
            initAd(removeAds);
            MeteoApplication.requestNewInterstitial(_activity, removeAds);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the binder is dropped here; an ad state already applied by initAd stays as it
            // is.
            mService = null;
        }
    };
}
