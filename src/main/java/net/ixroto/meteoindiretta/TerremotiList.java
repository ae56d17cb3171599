/*
 * Shows a list of earthquakes (Terremoto items) and opens the one the user taps in
 * TerremotoDetails. While the screen is resumed, a Timer runs a GetTerremotiList task at once and
 * then every 15 minutes. A receiver registered for C.GET_TERREMOTI swaps in a new list adapter
 * whenever a result with code 200 arrives. onPause cancels the timer and unregisters the receiver,
 * so it must stay paired with onResume. Each resume also binds the in-app billing service, and its
 * connection callback uses C_F.blockAds to decide whether the banner and interstitial ads are
 * used.
 */
package net.ixroto.meteoindiretta;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.ixroto.meteoindiretta.adapters.TerremotiAdapter;
import net.ixroto.meteoindiretta.customcomponents.TopActionbar;
import net.ixroto.meteoindiretta.data.C;
import net.ixroto.meteoindiretta.data.Terremoto;
import net.ixroto.meteoindiretta.helpers.C_F;
import net.ixroto.meteoindiretta.threads.GetTerremotiList;

public class TerremotiList extends Activity {

	private Activity _activity = this;
	/**
	 * Filled only by terremotiReceiver and null until the first successful result; list positions
	 * index straight into it.
	 */
	private ArrayList<Terremoto> _terremoti;
	private ListView _terremotiListView;
	/**
	 * A cancelled Timer cannot be scheduled again, which is why startUpdate builds a new one on
	 * every resume.
	 */
	private Timer _timer;
	/**
	 * Set when the billing service connects and cleared again on disconnect.
	 */
	private IInAppBillingService mService;
    private RelativeLayout adContainer;
	private ProgressDialog earthProgress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terremoti_list);
		
		TopActionbar topBar = (TopActionbar) findViewById(R.id.terremotiListTopBar);
		topBar.setTopLeftOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topBar.setRightBtnImg(R.drawable.ic_action_action_autorenew);
		topBar.setTopRightOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The refresh button starts one extra fetch right away and leaves the 15-minute
				// schedule as it is.
				forceUpdate();
			}
		});
		
		topBar.setTopLogoVisibility(View.GONE);
		topBar.setTopTitleText(getString(R.string.terremoti));
		topBar.setTopTitleVisibility(View.VISIBLE);
		
		ImageView removeAd = (ImageView) findViewById(R.id.remove_ad);
		removeAd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_activity, RemoveAds.class);
				startActivity(intent);
			}
		});
		
		earthProgress = new ProgressDialog(_activity);
		earthProgress.setCancelable(false);
		earthProgress.setMessage(getString(R.string.loading));
		
		_terremotiListView = (ListView) findViewById(R.id.terremotiListView);
		_terremotiListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(_activity, TerremotoDetails.class);
				// The position matches _terremoti because terremotiReceiver builds the adapter
				// from that same list. The cast picks the Serializable putExtra overload, and
				// TerremotoDetails reads the item back under the same "terremoto" key.
				intent.putExtra("terremoto", (Serializable)_terremoti.get(position));
				
				// When an interstitial is due, the intent is stored in
				// MeteoApplication.interstitialIntent and showInterstitial is called instead of
				// starting the activity here.
				if(C_F.needInterstitial(_activity)) {
					MeteoApplication.interstitialIntent = intent;
					MeteoApplication.showInterstitial();
				}else {
					startActivity(intent);
				}
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mConnection != null) {
			// Unbinding here balances the bindService call made in every onResume.
			unbindService(mConnection);
		}
		cancelUpdate();
		// Must match the registration in onResume, because unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(terremotiReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		bindService();
		IntentFilter terremotiFilter = new IntentFilter(C.GET_TERREMOTI);
		// The receiver is registered before startUpdate, whose first run has no delay.
		C_F.registerReceiver(this, terremotiReceiver, terremotiFilter);
		startUpdate();
	}
	
	private void startUpdate() {
		
		_timer = new Timer();
		// The task runs on the Timer's own background thread: first with delay 0, then every
		// 1000*60*15 = 900000 ms, which is 15 minutes.
		_timer.schedule(new TimerTask() {
			@Override
			public void run() {
				GetTerremotiList getTerremotiList = new GetTerremotiList(_activity);
				getTerremotiList.execute();
			}
		}, 0, 1000*60*15);// ogni 15 minuti
	}
	
	private void forceUpdate() {
		
		GetTerremotiList getTerremotiList = new GetTerremotiList(_activity);
		getTerremotiList.execute();
		
	}
	
	private void cancelUpdate() {
		// Discards the scheduled runs; a task already running is allowed to finish.
		_timer.cancel();
	}
	
	private BroadcastReceiver terremotiReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing resultCode extra defaults to 0. Any code other than 200 leaves the
			// previous list and adapter on screen.
			if(intent.getIntExtra("resultCode", 0) == 200) {
				_terremoti = (ArrayList<Terremoto>)intent.getSerializableExtra("terremoti");
				// A fresh adapter replaces the old one each time, so the list always shows the
				// latest delivered ArrayList.
				_terremotiListView.setAdapter(new TerremotiAdapter(_activity, _terremoti));
			}
		}
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.terremoti, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.action_satelliti:
			Intent satellitiIntent = new Intent(_activity, SatellitiList.class);
			// REORDER_TO_FRONT brings an existing instance of the target screen forward instead of
			// creating another.
			satellitiIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			if(C_F.needInterstitial(_activity)) {
				MeteoApplication.interstitialIntent = satellitiIntent;
				MeteoApplication.showInterstitial();
			}else {
				startActivity(satellitiIntent);
			}
			break;
			
		case R.id.action_news:
			Intent news = new Intent(_activity, News.class);
			news.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			if(C_F.needInterstitial(_activity)) {
				MeteoApplication.interstitialIntent = news;
				MeteoApplication.showInterstitial();
			}else {
				startActivity(news);
			}
			break;
			
		case R.id.action_mappe:
			Intent mapIntent = new Intent(_activity, MappeList.class);
			mapIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			if(C_F.needInterstitial(_activity)) {
				MeteoApplication.interstitialIntent = mapIntent;
				MeteoApplication.showInterstitial();
			}else {
				startActivity(mapIntent);
			}
			break;
			
		case R.id.action_radar:
			Intent radar = new Intent(_activity, RadarList.class);
			if(C_F.needInterstitial(_activity)) {
				MeteoApplication.interstitialIntent = radar;
				MeteoApplication.showInterstitial();
			}else {
				startActivity(radar);
			}
			break;
			
		case R.id.action_segnala:
			Toast.makeText(_activity, "Questa funzionalità non è al momento disponibile.", Toast.LENGTH_SHORT).show();
			break;
			
		case R.id.action_info:
			Intent info = new Intent(_activity, Info.class);
			info.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			if(C_F.needInterstitial(_activity)) {
				MeteoApplication.interstitialIntent = info;
				MeteoApplication.showInterstitial();
			}else {
				startActivity(info);
			}
			break;
		}
		// The superclass result is returned even for items handled above.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Called only from onServiceConnected. When blockAd is true the whole ad container is hidden
	 * and no ad request is made.
	 */
	private void initAd(boolean blockAd) {
		adContainer = (RelativeLayout)findViewById(R.id.adContainer);
		if(blockAd) {
			adContainer.setVisibility(View.GONE);
		}else {
			adContainer.setVisibility(View.VISIBLE);
            ImageView removeAd = (ImageView) findViewById(R.id.remove_ad);
            removeAd.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(_activity, RemoveAds.class);
                    startActivity(intent);
                }
            });
			AdView ad = (AdView)findViewById(R.id.terremotiListAd);
			AdRequest adRequest = new AdRequest.Builder().build();
			ad.loadAd(adRequest);
		}
	}
	
	private void bindService() {
		// setPackage makes the service intent explicit, because implicit service intents make
		// bindService throw on newer Android versions.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
	}
	
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
			boolean blockAd = C_F.blockAds(_activity, mService);
			initAd(blockAd);
			// The same blockAd decision is passed on, so interstitial preparation agrees with the
			// banner shown here.
			MeteoApplication.requestNewInterstitial(_activity, blockAd);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
		
	};

}
