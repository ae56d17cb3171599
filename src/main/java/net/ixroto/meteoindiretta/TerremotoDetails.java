/*
 * Shows one earthquake received from the list screen under the "terremoto" extra: its title in a
 * label, a map fragment at its latitude and longitude, and its description as HTML in a WebView.
 * Ads follow the list screen's pattern. The billing service is bound in onResume and unbound in
 * onPause. Its connection callback uses C_F.blockAds to decide whether the banner is shown and
 * what MeteoApplication prepares for interstitials. The options menu reuses R.menu.terremoti and
 * goes through an interstitial when C_F.needInterstitial asks for one.
 */
package net.ixroto.meteoindiretta;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import net.ixroto.meteoindiretta.customcomponents.TopActionbar;
import net.ixroto.meteoindiretta.data.Terremoto;
import net.ixroto.meteoindiretta.fragments.TerremotoMapFragment;
import net.ixroto.meteoindiretta.helpers.C_F;

/**
 * FragmentActivity is needed here for getSupportFragmentManager, which hosts the map fragment.
 */
public class TerremotoDetails extends FragmentActivity {
	
	private Activity _activity = this;
	private RelativeLayout adContainer;
	private IInAppBillingService mService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terremoto_details);
		
		TopActionbar topBar = (TopActionbar) findViewById(R.id.terremotoDetailsTopBar);
		topBar.setTopTitleText(getString(R.string.terremoto_details));
		topBar.setTopTitleVisibility(View.VISIBLE);
		topBar.setTopLogoVisibility(View.GONE);
		topBar.setTopLeftOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ImageView removeAd = (ImageView) findViewById(R.id.remove_ad);
		removeAd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_activity, RemoveAds.class);
				startActivity(intent);
			}
		});
		
		Intent intent = getIntent();
		// Precondition: the launching intent must carry a Terremoto under "terremoto". Without it
		// the cast gives null and getTitolo throws.
		Terremoto terremoto = (Terremoto) intent.getSerializableExtra("terremoto");
		TextView titleLabel = (TextView) findViewById(R.id.terremotoImageLabel);
		titleLabel.setText(terremoto.getTitolo());
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// A re-created screen gets back the map fragment it had.
		if (savedInstanceState == null) {
			// The coordinates are handed to the fragment through its constructor, read from the
			// same Terremoto as the title.
			TerremotoMapFragment mapFragment = new TerremotoMapFragment(terremoto.getLat(), terremoto.getLon());
			transaction.add(R.id.terremotoMapView, mapFragment);
			transaction.commit();
		}
		
		WebView description = (WebView) findViewById(R.id.terremotoDetailsDesc);
		// The description string is rendered as HTML in UTF-8, with a null base URL and no history
		// URL.
		description.loadDataWithBaseURL(null, terremoto.getDescrizione(), "text/html", "UTF-8", null);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mConnection != null) {
			// Balances the bindService call made in each onResume.
			unbindService(mConnection);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		bindService();
	}
	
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
			satellitiIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// When an interstitial is due, the intent is stored in
			// MeteoApplication.interstitialIntent and shown from there instead of being started
			// directly.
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
			// This item only shows a short toast and opens no screen.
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
		// The superclass result is returned whether or not a case above handled the item.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Called only from onServiceConnected. When blockAd is true the container is hidden and no ad
	 * is loaded.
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
			// This screen loads its banner into its own AdView id, terremotoDetailsAd.
			AdView ad = (AdView)findViewById(R.id.terremotoDetailsAd);
			AdRequest adRequest = new AdRequest.Builder().build();
			ad.loadAd(adRequest);
		}
	}
	
	private void bindService() {
		// The explicit package keeps bindService from rejecting the intent as an implicit service
		// intent.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
	}
	
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
			// The same blockAd value drives both the banner here and the interstitial request
			// below.
			boolean blockAd = C_F.blockAds(_activity, mService);
			initAd(blockAd);
			MeteoApplication.requestNewInterstitial(_activity, blockAd);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the reference is cleared; no other state here depends on the service after the
			// ads have been set up.
			mService = null;
		}
		
	};

}
