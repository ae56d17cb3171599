/*
 * Shows the user's favorite municipalities from Comuni_table in a list, and a search field that
 * swaps that list for search results while it holds text. On each resume the activity binds to the
 * in-app billing service. When the connection arrives, the purchase check decides whether the
 * banner is shown and is passed on to the interstitial request. The options menu opens the other
 * sections of the app, first handing the target intent to MeteoApplication's interstitial when
 * C_F.needInterstitial says one is due.
 */
package net.ixroto.meteoindiretta;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import net.ixroto.meteoindiretta.adapters.FavoriteAdapter;
import net.ixroto.meteoindiretta.customcomponents.BottomActionbar;
import net.ixroto.meteoindiretta.customcomponents.TopActionbar;
import net.ixroto.meteoindiretta.data.Comune;
import net.ixroto.meteoindiretta.db.Comuni_table;
import net.ixroto.meteoindiretta.helpers.C_F;

public class Favorites extends Activity {
	
	/**
	 * Holds this activity so the anonymous listeners below can pass it as a Context, where a bare
	 * this would mean the listener.
	 */
	private Activity _activity;
	private BottomActionbar bottombar;
	private ListView results;
	private ImageView clear;
	private EditText search;
	private TextView favorites;
	private Comuni_table _comuniTable;
	private ArrayList<Comune> _comuni;
	private FavoriteAdapter favAdapter;
	private RelativeLayout adContainer;
	private IInAppBillingService mService;
	
	/**
	 * Ads are set up only from onServiceConnected, so the ad container keeps its layout visibility
	 * until the billing binding succeeds.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		   
	   @Override
	   public void onServiceDisconnected(ComponentName name) {
	        mService = null;
	   }

	   @Override
	   public void onServiceConnected(ComponentName name, 
      IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
            // A single purchase check drives both the banner in initAd and the interstitial
            // request.
            boolean alreadyPurchased = C_F.blockAds(_activity, mService);
            initAd(alreadyPurchased);
            MeteoApplication.requestNewInterstitial(_activity, alreadyPurchased);
	   }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorites);
		// Registers this activity in the stack kept by MeteoApplication.
		MeteoApplication.stack.add(this);
		_activity = this;
		results = (ListView) findViewById(R.id.favNearby);
		favorites = (TextView) findViewById(R.id.searchListHeader);
		
		_comuniTable = new Comuni_table(_activity);
		_comuni = _comuniTable.getFavorites();
		// updateScreen uses results and favorites, so both must be looked up before this call.
		this.updateScreen();
		
		// Assigned here because onResume calls setSelected on it and runs after onCreate.
		this.bottombar = (BottomActionbar) findViewById(R.id.favBottomBar);
		TopActionbar topBar = (TopActionbar) findViewById(R.id.favTopBar);
		topBar.setTopLeftOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topBar.setTopTitleText(getString(R.string.fav_title));
		topBar.setTopLogoVisibility(View.GONE);
		topBar.setTopTitleVisibility(View.VISIBLE);
		
		this.clear = (ImageView) findViewById(R.id.clear_search);
		this.search = (EditText) findViewById(R.id.searchFav);
		
		this.clear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Emptying the field fires onTextChanged with empty text, which hides this button
				// and brings back the favorites list.
				search.setText("");
			}
		});
		
		this.search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String currentText = search.getText().toString();
				// Any non-empty text replaces the list with searchComuni results under the results
				// header, so typing two letters queries the table with those two letters.
				if(currentText.length() > 0) {
					favorites.setText(getString(R.string.results));
					clear.setVisibility(View.VISIBLE);
					_comuni = _comuniTable.searchComuni(currentText);
					favAdapter = new FavoriteAdapter(_activity, _comuni);
					results.setAdapter(favAdapter);
				} else {
					// Reloads favorites from the table rather than reusing the last list, so
					// changes made through editFavorite during a search show up.
					clear.setVisibility(View.GONE);
					updateScreen();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the bind in onResume, so each return to the screen opens a new connection and
		// repeats the purchase check.
		if(mConnection != null) unbindService(mConnection);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        this.bindService();
		C_F.checkMemory(this);
		// Marks the bottom bar entry at index 1 as selected every time the screen comes back.
		bottombar.setSelected(1);
	}

	/**
	 * Only writes to the table; the list stays as it is until updateScreen runs.
	 */
	public void editFavorite(Comune comune) {
		_comuniTable.setFavorite(comune);
	}
	
	/**
	 * Re-reads favorites and builds a new adapter on each call; an empty result switches the
	 * header to the no-favorites text, otherwise it shows the favorites title.
	 */
	public void updateScreen() {
		_comuni = _comuniTable.getFavorites();
		if(_comuni.size() == 0) {
			favorites.setText(getString(R.string.no_favs));
		} else {
			favorites.setText(getString(R.string.fav_title));
		}
		favAdapter = new FavoriteAdapter(_activity, _comuni);
		results.setAdapter(favAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.preferiti, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
	      // Handle presses on the action bar items
	      int id = item.getItemId();
	      // Each navigation case either starts its activity directly or stores it in
	      // MeteoApplication.interstitialIntent and shows the interstitial; the radar and
	      // terremoti cases add no REORDER_TO_FRONT flag.
	      switch(id){
	         case R.id.action_satelliti:
	            Intent satellitiIntent = new Intent(_activity, SatellitiList.class);
	            satellitiIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				if(C_F.needInterstitial(_activity)) {
					MeteoApplication.interstitialIntent = satellitiIntent;
					MeteoApplication.showInterstitial();
				} else startActivity(satellitiIntent);
	            break;
	         case R.id.action_news:
	            Intent news = new Intent(_activity, News.class);
	            news.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				if(C_F.needInterstitial(_activity)) {
					MeteoApplication.interstitialIntent = news;
					MeteoApplication.showInterstitial();
				} else startActivity(news);
	            break;
	         case R.id.action_mappe:
	        	 Intent mapIntent = new Intent(_activity, MappeList.class);
	        	 mapIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	        	 if(C_F.needInterstitial(_activity)) {
	        		 MeteoApplication.interstitialIntent = mapIntent;
	 				 MeteoApplication.showInterstitial();
	        	 } else startActivity(mapIntent);
	            break;
	         case R.id.action_radar:
	            Intent radar = new Intent(_activity, RadarList.class);
				if(C_F.needInterstitial(_activity)) {
					MeteoApplication.interstitialIntent = radar;
					MeteoApplication.showInterstitial();
				} else startActivity(radar);
	            break;
	         case R.id.action_terremoti:
	            Intent terremoti = new Intent(_activity, TerremotiList.class);
				if(C_F.needInterstitial(_activity)) {
					MeteoApplication.interstitialIntent = terremoti;
					MeteoApplication.showInterstitial();
				} else startActivity(terremoti);
	        	 break;
	         case R.id.action_segnala:
	        	 // This entry opens nothing and only shows a short toast.
	        	 Toast.makeText(_activity, "Questa funzionalità non è al momento disponibile.", Toast.LENGTH_SHORT).show();
	        	 break;
	         case R.id.action_info:
	            Intent info = new Intent(_activity, Info.class);
	            info.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				if(C_F.needInterstitial(_activity)) {
					MeteoApplication.interstitialIntent = info;
					MeteoApplication.showInterstitial();
				} else startActivity(info);
	            break;
	      }
	      return super.onOptionsItemSelected(item);
	}
	
	/**
	 * A purchase hides the whole container; otherwise the container is shown, its remove button
	 * opens RemoveAds, and the banner loads a fresh request.
	 */
	private void initAd(boolean alreadyPurchased) {
		this.adContainer = (RelativeLayout) findViewById(R.id.adContainer);
		if(alreadyPurchased) {
			this.adContainer.setVisibility(View.GONE);
		} else {
			this.adContainer.setVisibility(View.VISIBLE);
			ImageView removeAd = (ImageView) findViewById(R.id.remove_ad);
			removeAd.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(_activity, RemoveAds.class);
					startActivity(intent);
				}
			});
			AdView adFav = (AdView) findViewById(R.id.favAd);
			AdRequest adRequestSearch = new AdRequest.Builder().build();
			adFav.loadAd(adRequestSearch);
		}
	}

	private void bindService() {
		// The service is addressed by action and package, because Android 5.0 and later reject
		// implicit intents passed to bindService.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
	}
}
