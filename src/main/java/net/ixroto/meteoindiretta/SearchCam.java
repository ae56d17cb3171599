/*
 * Lists comuni near the device's location, lets the user filter them by typing, and opens a weekly
 * forecast or a webcam list for the tapped one, depending on the "type" extra. Each resume binds
 * the in-app billing service, whose connection decides whether ads show, and requests a location
 * that starts a GetNearbyComuni task. A receiver registered for C.GET_NEARBY_COM takes the
 * resulting list, fills the ListView and dismisses the loading dialog opened in onCreate. The
 * receiver and the billing binding are set up in onResume and released in onPause, so each resume
 * gets fresh ones.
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

import java.io.Serializable;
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

public class SearchCam extends Activity {
	private Activity _activity;
	private Comuni_table _comuniTable;
	private ListView _nearbyComuniView;
	/**
	 * _comuni is the list the ListView currently shows and the click handlers index by position.
	 * _comuniOld keeps the last nearby result so that an emptied search box can restore it.
	 */
	private ArrayList<Comune> _comuni,_comuniOld;
	/**
	 * Opened non-cancelable in onCreate. Only the broadcast receiver dismisses it, whatever result
	 * code arrives.
	 */
	private ProgressDialog _comuniProgress;
	/**
	 * Rebuilt in every onResume and unregistered in onPause, so one receiver is live while the
	 * activity is in the foreground.
	 */
	private BroadcastReceiver _comuniReceiver;
	private BottomActionbar bottomBar;
	private EditText _searchBox;
	private ImageView _clearSearch;
	//PLAY SERVICES
	private RelativeLayout adContainer;
	/**
	 * Null until the billing service connects, and null again after it disconnects.
	 */
	private IInAppBillingService mService;
	
	private ServiceConnection mConnection = new ServiceConnection() {
	   @Override
	   public void onServiceDisconnected(ComponentName name) {
	       mService = null;
	   }

	   @Override
	   public void onServiceConnected(ComponentName name, 
	      IBinder service) {
	       // Once bound, both the banner and the next interstitial are decided from C_F.blockAds,
	       // queried with the live service.
	       mService = IInAppBillingService.Stub.asInterface(service);
	       boolean blockAds = C_F.blockAds(_activity, mService);
	       SearchCam.this.initAd(blockAds);
	       MeteoApplication.requestNewInterstitial(_activity,blockAds);
	   }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comuni);
		
		MeteoApplication.stack.add(this);
		
		_activity = this;
		
		// Shown before any list exists, so it covers the time until the nearby search reports
		// back.
		_comuniProgress = new ProgressDialog(_activity);
		_comuniProgress.setCancelable(false);
		_comuniProgress.setMessage("Loading...");
		_comuniProgress.show();
		
		bottomBar = (BottomActionbar) findViewById(R.id.comuniBottomBar);
		_comuniTable = new Comuni_table(_activity);
		
		//Ads
		ImageView removeAd = (ImageView) findViewById(R.id.remove_ad);
		// The same click action is set again in initAd when ads are shown.
		removeAd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent (_activity, RemoveAds.class);
				startActivity(intent);			
			}
		});
		//Ads end
		
		//Top Bar
		TopActionbar topActionbar = (TopActionbar) this.findViewById(R.id.comuniTopBar);
		topActionbar.setTopLeftOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View leftBtn) {
				finish();
			}
		});
		topActionbar.setTopLogoVisibility(View.GONE);
		topActionbar.setTopTitleVisibility(View.VISIBLE);
		
		//Top Bar end
		Intent type = getIntent();
		_nearbyComuniView = (ListView) findViewById(R.id.comuniNearby);
		// The "type" extra picks the destination: 1 opens WeekOverview, 2 opens WebcamList. Any
		// other value, or a missing extra read as 0, shows a toast and sets no item listener, so
		// taps do nothing.
		if (type.getIntExtra("type",0) == 1) {
			topActionbar.setTopTitleText("Cerca Comune");
			_nearbyComuniView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The position comes from the adapter built on this same list. Every
					// assignment to _comuni in this class replaces the adapter along with it,
					// which keeps the two in step.
					Comune selected = _comuni.get(position);
					Intent selectedWeek = new Intent(_activity, WeekOverview.class);
					selectedWeek.putExtra("selected", (Serializable) selected);
					// When an interstitial is due, the intent is parked in
					// MeteoApplication.interstitialIntent rather than started here.
					if (C_F.needInterstitial(_activity)) { 
						MeteoApplication.interstitialIntent = selectedWeek;
						MeteoApplication.showInterstitial();
					}
					else {
						startActivity(selectedWeek);
					}					
				}
			});
		}
		else if (type.getIntExtra("type",0) == 2) {
			topActionbar.setTopTitleText("Cerca Webcam");
			_nearbyComuniView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Comune selected = _comuni.get(position);
					Intent selectedWeek = new Intent(_activity, WebcamList.class);
					selectedWeek.putExtra("selected", (Serializable) selected);
					if (C_F.needInterstitial(_activity)) { 
						MeteoApplication.interstitialIntent = selectedWeek;
						MeteoApplication.showInterstitial();
					}
					else {
						startActivity(selectedWeek);
					}					
				}
			});
		}
		else {
			// Only a toast is shown. The screen still loads nearby comuni, but tapping an item
			// does nothing.
			Toast.makeText(_activity, "Error! Intent not recived.", Toast.LENGTH_SHORT).show();
		}
		
		//SearchBox
		this._searchBox = (EditText) findViewById(R.id.searchComuni);
		this._clearSearch = (ImageView) findViewById(R.id.clear_search);
		this._clearSearch.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View clear) {
				_searchBox.setText("");
			}
		});
		
		this._searchBox.setTypeface(Typeface.createFromAsset(_activity.getAssets(), "Lato-Light.ttf"));
		this._searchBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reads the box itself rather than s. Typing "Ro" runs searchComuni("Ro") against
				// the table on that keystroke, and clearing the text falls back to _comuniOld.
				String currentText = _searchBox.getText().toString();
				if (currentText.length() > 0){
					_clearSearch.setVisibility(View.VISIBLE);
					_comuni = _comuniTable.searchComuni(currentText);
				}
				else {
					_clearSearch.setVisibility(View.GONE);
					_comuni = _comuniOld;
				}
				
				// A fresh adapter is built on every change, so the list always matches whichever
				// list _comuni now holds.
				_nearbyComuniView.setAdapter(new NearbyComuniAdapter(_activity, _comuni));
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		this._searchBox.setOnEditorActionListener(new OnEditorActionListener() {        
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                InputMethodManager inputManager = (InputMethodManager) _activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Any editor action only hides the keyboard. Returning true consumes the action,
                // so no default handling follows.
                inputManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return true;
            }
        });
		
		this._searchBox.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean focused) {
				if(focused) {
					// Panning the window on focus keeps the search box visible above the soft
					// keyboard.
					_activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				}
			}
		});		
	}

	@Override
	protected void onPause() {
		super.onPause();
		//ANY CODE TO UNBIND IN APPBILLING SERVICE
    	//unbind in-app billing
    	if (mConnection != null) {
    		// Pairs with bindService in onResume, which binds again on every resume.
    		this.unbindService(mConnection);
    	}
    	//end unbind
		unregisterReceiver(_comuniReceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		C_F.callGa(this);
		//ANY CODE TO BIND IN APPBILLING
		bindService();
		//end bind
		Location_getter myLocationGetter = new Location_getter();
		Location_getter.LocationResult myLocationResult = new Location_getter.LocationResult(){
		    @Override
		    public void gotLocation(Location location){
		        // Coordinates are saved to shared preferences only for a real fix. The nearby task
		        // still starts with a null location.
		        if(location != null) {
		        	C_F.getSharedPreference(_activity).edit().putString("latitude", Double.toString(location.getLatitude()))
	    			.putString("longitude", Double.toString(location.getLongitude())).commit();
		        }
		        
		        GetNearbyComuni nearbyComuni = new GetNearbyComuni(_activity, location);
		        nearbyComuni.execute();		         
		    }
		};
		myLocationGetter.getLocation(_activity, myLocationResult);
		bottomBar.setSelected(5);
		
		IntentFilter comuniFilter = new IntentFilter(C.GET_NEARBY_COM);
		_comuniReceiver = new BroadcastReceiver() {
    		
    		@Override
    		public void onReceive(Context context, Intent intent){    			
    			// A missing code reads as 0 and shows "Errore 0", like any other code not listed.
    			// Code -1 only dismisses the dialog.
    			int resultCode = intent.getIntExtra("resultCode", 0);
    			if (resultCode == 200) {
    				// A 200 result stores one list as both the current and the restore list, then
    				// shows it.
    				_comuni = (ArrayList<Comune>) intent.getSerializableExtra("comuni");
    				_comuniOld = _comuni;
    				_nearbyComuniView.setAdapter(new NearbyComuniAdapter(_activity, _comuni));
    				_comuniProgress.dismiss();
    			}
    			else if (resultCode == 400) {
    				_comuniProgress.dismiss();
    				Toast.makeText(_activity, "Errore "+resultCode, Toast.LENGTH_SHORT).show();
    			}
    			else if (resultCode == 401) {
    				_comuniProgress.dismiss();
    				Toast.makeText(_activity, "Errore "+resultCode, Toast.LENGTH_SHORT).show();
    			}
    			else if (resultCode == 404) {
    				_comuniProgress.dismiss();
    				Toast.makeText(_activity, "Errore "+resultCode, Toast.LENGTH_SHORT).show();
    			}
    			else if (resultCode == -1) {
    				// A -1 result closes the dialog without a toast and leaves the list unchanged.
    				_comuniProgress.dismiss();
    			}
    			else {
    				_comuniProgress.dismiss();
    				Toast.makeText(_activity, "Errore "+resultCode, Toast.LENGTH_SHORT).show();
    			}
    		}
    	};
    	C_F.registerReceiver(this, _comuniReceiver, comuniFilter);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restores both lists so clicks and clearing the search still work after recreation. The
		// ListView adapter is not rebuilt here.
		_comuni = (ArrayList<Comune>) savedInstanceState.getSerializable("comuni");
		_comuniOld = (ArrayList<Comune>) savedInstanceState.getSerializable("oldComuni");
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Both lists go into the bundle as Serializable, so Comune must stay serializable.
		outState.putSerializable("comuni", _comuni);
		outState.putSerializable("oldComuni", _comuniOld);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * ******************************************************************************
	 * ACTION BAR MENU
	 * *****************************************************************************
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.web_cam_list, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Most destinations follow the same rule: when an interstitial is due, park the intent and
		// show the ad, otherwise start the activity directly. Radar and terremoti omit
		// FLAG_ACTIVITY_REORDER_TO_FRONT, so they can stack a new instance.
		switch (id){
			case R.id.action_satelliti:
				Intent satellitiIntent = new Intent(_activity, SatellitiList.class);
				satellitiIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				if (C_F.needInterstitial(_activity)) { 
					MeteoApplication.interstitialIntent = satellitiIntent;
					MeteoApplication.showInterstitial();
				}
				else {
					startActivity(satellitiIntent);
				}
				break;
			case R.id.action_news:
				Intent news = new Intent(_activity, News.class);
				news.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				if (C_F.needInterstitial(_activity)) { 
					MeteoApplication.interstitialIntent = news;
					MeteoApplication.showInterstitial();
				}
				else {
					startActivity(news);
				}
				break;
			case R.id.action_mappe:
				Intent mapIntent = new Intent(_activity, MappeList.class);
				mapIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				if (C_F.needInterstitial(_activity)) { 
					MeteoApplication.interstitialIntent = mapIntent;
					MeteoApplication.showInterstitial();
				}
				else {
					startActivity(mapIntent);
				}
				break;
			case R.id.action_radar:
				Intent radar = new Intent(_activity, RadarList.class);
				if (C_F.needInterstitial(_activity)) { 
					MeteoApplication.interstitialIntent = radar;
					MeteoApplication.showInterstitial();
				}
				else {
					startActivity(radar);
				}
				break;
			case R.id.action_terremoti:
				Intent terremoti = new Intent(_activity, TerremotiList.class);
				if (C_F.needInterstitial(_activity)) { 
					MeteoApplication.interstitialIntent = terremoti;
					MeteoApplication.showInterstitial();
				}
				else {
					startActivity(terremoti);
				}
				break;
			case R.id.action_segnala:
				// This item only shows a notice and opens no screen.
				Toast.makeText(_activity, "Questa funzionalità non è al momento disponibile.", Toast.LENGTH_SHORT).show();
				break;
			case R.id.action_info:
				Intent info = new Intent(_activity, Info.class);
				info.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				if (C_F.needInterstitial(_activity)) { 
					MeteoApplication.interstitialIntent = info;
					MeteoApplication.showInterstitial();
				}
				else {
					startActivity(info);
				}
				break;
			default:
		}

		// The superclass result is returned for every item, handled or not.
		return super.onOptionsItemSelected(item);
	}
	//END ACTION BAR MENU
	
	//ADS
	private void initAd(boolean block){
		// With block true the ad container is hidden and nothing is loaded. Otherwise it is shown,
		// the remove-ads action is wired, and a banner request is sent.
		adContainer = (RelativeLayout) findViewById(R.id.adContainer);
		if (block) {
			//Hide layout
			adContainer.setVisibility(View.GONE);
		}else {
			//Show layout
			adContainer.setVisibility(View.VISIBLE);
			//Create click action
			ImageView removeAd = (ImageView) findViewById(R.id.remove_ad);
			removeAd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent (_activity, RemoveAds.class);
					startActivity(intent);			
				}
			});
			//Ad init
			AdView ad = (AdView) findViewById(R.id.comuniAd);
		    AdRequest request = new AdRequest.Builder().build();
		    ad.loadAd(request);
		}		
	}
	
	private void bindService() {
		// The explicit package restricts this implicit bind intent to the Play Store's billing
		// service.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
	    serviceIntent.setPackage("com.android.vending");
	    bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
	}
}
