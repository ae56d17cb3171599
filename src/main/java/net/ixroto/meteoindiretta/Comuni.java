/*
 * Activity that lists comuni near the device, filters them through a local table as the user
 * types, and opens a week forecast for the tapped one. Each onResume binds the in-app billing
 * service, gets a location, and starts GetNearbyComuni. It also registers a receiver for the
 * C.GET_NEARBY_COM action, which delivers the nearby list; onPause unbinds the service and
 * unregisters the receiver. _comuni is the list on screen and _comuniOld the last nearby list, so
 * clearing the search brings that list back. Both lists survive activity recreation through the
 * saved instance state.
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
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import net.ixroto.meteoindiretta.adapters.NearbyComuniAdapter;
import net.ixroto.meteoindiretta.customcomponents.BottomActionbar;
import net.ixroto.meteoindiretta.customcomponents.TopActionbar;
import net.ixroto.meteoindiretta.data.C;
import net.ixroto.meteoindiretta.data.Comune;
import net.ixroto.meteoindiretta.db.Comuni_table;
import net.ixroto.meteoindiretta.helpers.C_F;
import net.ixroto.meteoindiretta.helpers.Location_getter;
import net.ixroto.meteoindiretta.threads.GetNearbyComuni;

public class Comuni extends Activity{

	private Activity 								_activity;
	/**
	 * List behind the current adapter; item taps index into it by position, so it must always be
	 * replaced together with the adapter.
	 */
	private ArrayList<Comune> 						_comuni;
	/**
	 * Last list delivered by the nearby lookup, restored when the search box becomes empty; it
	 * stays null until the first successful broadcast or a state restore.
	 */
	private ArrayList<Comune> 						_comuniOld;
	private Comuni_table 							_comuniTable;
	private ListView 								_nearbyComuniView;	
	/**
	 * Shown in onCreate and dismissed only by the receiver, whatever result code arrives.
	 */
	private ProgressDialog 							_comuniProgress;
	private EditText 								_searchBox;
	private BottomActionbar 						bottomBar ; 
	/**
	 * Created anew in every onResume and unregistered in onPause, so each registration is paired
	 * with one removal.
	 */
	private BroadcastReceiver 						_comuniReceiver;
	private ImageView								_clearSearch;
	/**
	 * Billing binder, set when the service connects and cleared to null when it disconnects.
	 */
	private IInAppBillingService 					mService;
	private RelativeLayout							adContainer;
	/**
	 * On connect, the binder is wrapped and passed to C_F.blockAds; the same flag then decides
	 * both the banner in initAd and the interstitial request.
	 */
	private ServiceConnection mConnection = new ServiceConnection(){

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
			boolean blockAds = C_F.blockAds(_activity, mService);
			initAd(blockAds);
			
			MeteoApplication.requestNewInterstitial(_activity, blockAds);
			
			
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comuni);
		MeteoApplication.stack.add(this);
		_activity = this;
		
		_comuniProgress = new ProgressDialog(_activity);
		// Not cancelable, so the list screen stays blocked until a result broadcast dismisses it.
		_comuniProgress.setCancelable(false);
		_comuniProgress.setMessage("Loading...");
		_comuniProgress.show(); 
		
		bottomBar = (BottomActionbar) findViewById(R.id.comuniBottomBar);
		ImageView removeAd = (ImageView)findViewById(R.id.remove_ad);
		removeAd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(_activity, RemoveAds.class);
				startActivity(intent);
			}
		});
		
		_comuniTable = new Comuni_table(_activity);
		
		TopActionbar topActionbar = (TopActionbar) findViewById(R.id.comuniTopBar);
		topActionbar.setTopLeftOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View leftBtn) {
				Comuni.this.finish();				
			}
		});
		
		topActionbar.setTopLogoVisibility(View.GONE);
		topActionbar.setTopTitleVisibility(View.VISIBLE);
		
		
		_nearbyComuniView = (ListView) findViewById(R.id.comuniNearby);
		topActionbar.setTopTitleText("Cerca Comune");
		_nearbyComuniView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is valid for _comuni because the adapter shown was built from that same
				// list.
				Comune selected = _comuni.get(position);
				Intent selectedWeek = new Intent(_activity, WeekOverview.class);
				selectedWeek.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				selectedWeek.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				selectedWeek.putExtra("selected", selected);
		        // When an interstitial is due, the intent is stored in
		        // MeteoApplication.interstitialIntent and the ad is shown instead of starting the
		        // activity here.
		        if(C_F.needInterstitial(_activity)){
		        	MeteoApplication.interstitialIntent = selectedWeek;
			        MeteoApplication.showInterstitial();		        	
		        }
		        else
		        	startActivity(selectedWeek);
				
			}
		});

		_searchBox = (EditText) findViewById(R.id.searchComuni);
		_clearSearch = (ImageView) findViewById(R.id.clear_search);
		_clearSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View clear) {
				// Setting empty text fires onTextChanged, which hides this icon and puts the
				// nearby list back.
				_searchBox.setText("");
				
			}
		});

		_searchBox.setTypeface(Typeface.createFromAsset(_activity.getAssets(), "Lato-Light.ttf"));
		_searchBox.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s){
				
			}
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				  				
			}
			public void onTextChanged(CharSequence s, int start,int before, int count) {
	           	String currentText = _searchBox.getText().toString();
	           	
	        	// Every keystroke with non-empty text runs a new table search, e.g. typing "Ro"
	        	// then "Rom" runs two searches and builds two adapters.
	        	if(currentText.length() > 0){
				    _clearSearch.setVisibility(View.VISIBLE);
				    _comuni = _comuniTable.searchComuni(currentText);
	           	}
	        	else{
				    // empty search restores the nearby list
				    _clearSearch.setVisibility(View.GONE);
				    // Assigns the same list object, not a copy, so no query is made for an empty
				    // box.
				    _comuni = _comuniOld;
	           	}
				
				// A fresh adapter is set on every change instead of updating the old one.
				_nearbyComuniView.
				setAdapter(new NearbyComuniAdapter(_activity, _comuni));
				
			}
		});


		 _searchBox.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        // Pressing the keyboard action only hides the soft keyboard; returning true marks
		        // the action as handled.
		        InputMethodManager inputManager = (InputMethodManager) _activity
		                .getSystemService(Context.INPUT_METHOD_SERVICE); 

		            // hide virtual keyboard
		            inputManager.hideSoftInputFromWindow(v.getApplicationWindowToken(),
		                    InputMethodManager.HIDE_NOT_ALWAYS);
		            return true;

			}
		});
		 _searchBox.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
					
				
				// Pan mode moves the window to keep the focused box visible rather than resizing
				// the layout.
				if(hasFocus)
					_activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				
			}
		});
		 
		
		
	}
	@Override
	protected void onPause() {
		super.onPause();
	    if (mConnection != null) {
	        // Matches the bindService call made in every onResume.
	        unbindService(mConnection);
	    }
		// Pairs with the C_F.registerReceiver call at the end of onResume.
		unregisterReceiver(_comuniReceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume(); 
		C_F.callGa(this);
		
		// Binding on every resume reruns the connection callback, so the ad state is decided again
		// each time the screen returns.
		bindService();
		
		Location_getter myLocationGetter = new Location_getter();
		Location_getter.LocationResult myLocationResult = new Location_getter.LocationResult() {

	        @Override
	        public void gotLocation(Location location) {

				// Only a non-null fix is saved, as decimal strings under "latitude" and
				// "longitude"; the lookup below is still started with a null location.
				if(location != null){
		        	C_F.getSharedPreference(_activity)
		        	.edit()
		        	.putString("latitude", Double.toString(location.getLatitude()))
		        	.putString("longitude", Double.toString(location.getLongitude()))
		        	.commit();
				}

	    		GetNearbyComuni nearbyComuni = new GetNearbyComuni(_activity, location);
	    		// The location reaches the task through its constructor; execute gets no
	    		// arguments.
	    		nearbyComuni.execute(new Void[0]);

	        }
	    };
		
	    myLocationGetter.getLocation(_activity, myLocationResult);

		
		
		
		
		bottomBar.setSelected(4);
		IntentFilter comuniFilter = new IntentFilter(C.GET_NEARBY_COM);
        _comuniReceiver = new BroadcastReceiver() {
           
			@Override
            public void onReceive(Context context, Intent intent) {
            	// A missing extra reads as 0, which falls to the final branch and shows "Errore
            	// 0".
            	int resultCode = intent.getIntExtra("resultCode", 0);
            	// Only 200 replaces the lists; every other code just dismisses the dialog, and all
            	// but -1 show the code in a toast, e.g. 404 gives "Errore 404".
            	if (resultCode == 200) {
            		_comuni = (ArrayList<Comune>) intent.getSerializableExtra("comuni");
            		// Both fields point to the received list; later searches assign a new list to
            		// _comuni, so _comuniOld keeps the nearby one.
            		_comuniOld = _comuni;
            		_nearbyComuniView.
            		setAdapter(new NearbyComuniAdapter(_activity, _comuni));    		
            		_comuniProgress.dismiss();
            	}
            	else if(resultCode == 400){
            		_comuniProgress.dismiss();
                    Toast.makeText(_activity, "Errore " + resultCode, Toast.LENGTH_SHORT).show();
            	}
            	else if(resultCode == 401){
            		_comuniProgress.dismiss();
                    Toast.makeText(_activity, "Errore " + resultCode, Toast.LENGTH_SHORT).show();
            	}
            	else if(resultCode == 404){
            		_comuniProgress.dismiss();
                    Toast.makeText(_activity, "Errore " + resultCode, Toast.LENGTH_SHORT).show();
            	}
            	else if(resultCode == -1){
            		_comuniProgress.dismiss();
            	}
            	else {
            		_comuniProgress.dismiss();
                    Toast.makeText(_activity, "Errore " + resultCode, Toast.LENGTH_SHORT).show();
            	}
            }
        };
        C_F.registerReceiver(this, _comuniReceiver, comuniFilter);

	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The lists are read before super restores the views, so they are already set if the
		// restored search text fires the text watcher.
		_comuni 		= (ArrayList<Comune>) savedInstanceState.getSerializable("comuni");
		_comuniOld 		= (ArrayList<Comune>) savedInstanceState.getSerializable("oldComuni");
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Saves the current and the nearby comuni lists so they can be restored when the activity is recreated.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keys must match those read in onRestoreInstanceState.
		outState.putSerializable("comuni", _comuni);
		outState.putSerializable("oldComuni", _comuniOld);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.comuni, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Each navigation case builds an intent for its screen and shows an interstitial first
		// when C_F.needInterstitial says so; every case except radar and terremoti adds
		// REORDER_TO_FRONT.
		switch (id) {
		case R.id.action_satelliti:
			Intent satellitiIntent = new Intent(_activity, SatellitiList.class);
			satellitiIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

	        if(C_F.needInterstitial(_activity)){
	        	MeteoApplication.interstitialIntent = satellitiIntent;
		        // Here the stored ad object is shown directly, whereas a list tap goes through
		        // MeteoApplication.showInterstitial.
		        MeteoApplication.mInterstitialAd.show();		        	
	        }
	        else
	        	startActivity(satellitiIntent);		   			
			break;
			
		case R.id.action_news:
			Intent news = new Intent(_activity, News.class);
			news.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			
	        if(C_F.needInterstitial(_activity)){
	        	MeteoApplication.interstitialIntent = news;
		        MeteoApplication.mInterstitialAd.show();		        	
	        }
	        else
	        	startActivity(news);					
			break;
		
		case R.id.action_mappe:
			Intent mapIntent = new Intent(_activity, MappeList.class);
			mapIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			
	        if(C_F.needInterstitial(_activity)){
	        	MeteoApplication.interstitialIntent = mapIntent;
		        MeteoApplication.mInterstitialAd.show();		        	
	        }
	        else
	        	startActivity(mapIntent);					
			break;
		
		case R.id.action_radar:
			Intent radar = new Intent(_activity, RadarList.class);
			
	        if(C_F.needInterstitial(_activity)){
	        	MeteoApplication.interstitialIntent = radar;
		        MeteoApplication.mInterstitialAd.show();		        	
	        }
	        else
	        	startActivity(radar);					
			break;
			
		case R.id.action_terremoti:
			Intent terremoti = new Intent(_activity, TerremotiList.class);
			
	        if(C_F.needInterstitial(_activity)){
	        	MeteoApplication.interstitialIntent = terremoti;
		        MeteoApplication.mInterstitialAd.show();		        	
	        }
	        else
	        	startActivity(terremoti);					
			break;
		
		case R.id.action_segnala:
			// This item shows only a notice and opens no screen.
			Toast.makeText(_activity, "Questa funzionalit\u00e0 non \u00e8 al momento disponibile.", Toast.LENGTH_SHORT).show();
			break;
			
		case R.id.action_info:
			Intent info = new Intent(_activity, Info.class);
			info.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			
	        if(C_F.needInterstitial(_activity)){
	        	MeteoApplication.interstitialIntent = info;
		        MeteoApplication.mInterstitialAd.show();		        	
	        }
	        else
	        	startActivity(info);					
			break;
			
		}
		
		// Every item, handled or not, falls through to the superclass, whose result is returned.
		return super.onOptionsItemSelected(item);
	}
	
	private void initAd(boolean blockAds){
		   adContainer = (RelativeLayout) findViewById(R.id.adContainer);
		
		// With ads blocked the whole container is hidden and no ad request is made.
		if(blockAds){

	    	 adContainer.setVisibility(View.GONE);
		}else{
		    	 adContainer.setVisibility(View.VISIBLE);
				
			 ImageView removeAd = (ImageView)findViewById(R.id.remove_ad);
			removeAd.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(_activity, RemoveAds.class);
					startActivity(intent);
				}
			});
			 

			   
			   AdView ad = (AdView)findViewById(R.id.comuniAd);
			   AdRequest adRequest = new AdRequest.Builder().build();
			   // A default request is built with no targeting options.
			   ad.loadAd(adRequest);
	    }		
	}
    private void bindService(){
    	
    	// setPackage makes the service intent explicit, which Android 5.0 and later require for
    	// bindService.
    	Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
	    serviceIntent.setPackage("com.android.vending");
		// BIND_AUTO_CREATE starts the service if needed; the binder arrives later through
		// mConnection, not as a result of this call.
		bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE); 
    }
}
