/*
 * Shows the maps of one map type in a swipeable pager, with one page for each entry of a per-day
 * list. onCreate reads the MappaType from the launching intent and shows a loading dialog that
 * cannot be cancelled. onResume registers a receiver for C.GET_MAPS and, while that dialog is
 * still up, starts GetMapsPerType with the type's id. The receiver builds the pager only on result
 * code 200, and it closes the dialog on every code. Each resume binds the Play billing service; on
 * connection C_F.blockAds decides whether the banner is shown and whether interstitials are
 * requested.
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import net.ixroto.meteoindiretta.customcomponents.TopActionbar;
import net.ixroto.meteoindiretta.data.C;
import net.ixroto.meteoindiretta.data.MappaType;
import net.ixroto.meteoindiretta.data.MapsPerDay;
import net.ixroto.meteoindiretta.fragments.ViewMapTypeFragment;
import net.ixroto.meteoindiretta.helpers.C_F;
import net.ixroto.meteoindiretta.threads.GetMapsPerType;

public class ViewMapType extends FragmentActivity{
	/**
	 * Set to this activity in onCreate, so the anonymous listeners, the receiver and the service
	 * connection can use it as their Context.
	 */
	private Activity _activity;
	/**
	 * Filled only by the receiver on code 200, before the adapter is attached, because getItem
	 * reads pages from it by position.
	 */
	private ArrayList<MapsPerDay> _mapsPerDay;
	public ViewPager mapsPerDayPager;
	private BroadcastReceiver _mapReceiver;
	private ProgressDialog _mapsProgress;
	/**
	 * The map type from the launching intent: its id selects what GetMapsPerType fetches, and its
	 * name goes to every page.
	 */
	private MappaType current;
	private RelativeLayout adContainer;
	/**
	 * Null until the billing service connects, and null again after it disconnects.
	 */
	private IInAppBillingService mService;
	/**
	 * Bound in each onResume and unbound in each onPause, so onServiceConnected can run again
	 * after each return and repeat the ad setup.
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
	       // Computed once per connection, and the same value drives both the banner and the
	       // interstitial request.
	       boolean blockAds = C_F.blockAds(_activity, mService);
	       initAd(blockAds);
	       MeteoApplication.requestNewInterstitial(_activity, blockAds);
	   }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_map_type);		
		MeteoApplication.stack.add(this);
		_activity = this;
		
		TopActionbar topBar= (TopActionbar)findViewById(R.id.viewMapTypeTopBar);
		topBar.setTopLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View back) {
				finish();
			}
			
    	});
		topBar.setTopLogoVisibility(View.GONE);
		topBar.setTopTitleVisibility(View.VISIBLE);
		topBar.setTopTitleText("Dettaglio Mappa");
		
		final ImageView removeAd = (ImageView)findViewById(R.id.remove_ad);
		removeAd.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_activity, RemoveAds.class);
			    startActivity(intent);
			}
		});
		
		// Not cancelable, so only the receiver closes it, whatever the result code, or onDestroy.
		this._mapsProgress = new ProgressDialog(_activity);
        this._mapsProgress.setCancelable(false);
        this._mapsProgress.setMessage("Caricamento..");      
        this._mapsProgress.show();
        
        // The launching intent must carry a MappaType under "mapType", because onResume calls
        // get_id on it.
        current = (MappaType) getIntent().getSerializableExtra("mapType");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the dialog if no broadcast ever arrived to close it.
		this._mapsProgress.dismiss();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// mConnection is assigned when the object is built and is never reassigned, so this unbind
		// always runs, pairing with the bind in onResume.
		if (mConnection != null) {
		    unbindService(mConnection);
		}
  	    // A new receiver is created on every resume, so unregistering here keeps only one
  	    // registration live at a time.
  	    unregisterReceiver(_mapReceiver);
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		C_F.callGa(this);
		bindService();
		IntentFilter mapFilter = new IntentFilter(C.GET_MAPS);
        this._mapReceiver = new BroadcastReceiver () {
            @Override
            public void onReceive (Context pContext, Intent pIntent) {
                // A broadcast without "resultCode" reads as 0 and ends in the final else branch.
                int resultCode = pIntent.getIntExtra("resultCode", 0);
                
                // Only 200 fills the pager; every other code, listed or not, just closes the
                // dialog and leaves the pager without an adapter.
                if (resultCode == 200) {
                	_mapsPerDay = (ArrayList<MapsPerDay>) pIntent.getSerializableExtra("mapsList");
                	mapsPerDayPager = (ViewPager) findViewById(R.id.viewMapTypePager);
                    // The page count is fixed when the adapter is built: a list of 3 entries gives
                    // pages 0 to 2.
                    ScreenSlidePagerAdapter manager = new ScreenSlidePagerAdapter(getSupportFragmentManager(), _mapsPerDay.size());
                    mapsPerDayPager.setAdapter(manager);
                    
                    _mapsProgress.dismiss();
                } else if (resultCode == 400) {
                	_mapsProgress.dismiss();
                } else if (resultCode == 401) {
                	_mapsProgress.dismiss();
                } else if (resultCode == 404) {
                	_mapsProgress.dismiss();
                } else if (resultCode == 500) {
                	_mapsProgress.dismiss();
                } else if (resultCode == -1) {
                	_mapsProgress.dismiss();
                } else {
                	_mapsProgress.dismiss();
                }
            }
        };
        C_F.registerReceiver(this, _mapReceiver, mapFilter);
        // Runs in the background; the result is handled by the receiver registered above. A
        // result broadcast while paused is lost, so a return with the dialog still showing asks
        // again.
        if (this._mapsProgress.isShowing()) {
            GetMapsPerType getMappeTypes = new GetMapsPerType(_activity, current.get_id());
            getMappeTypes.execute();
        }
	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mappe_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();                          
	    // Each navigation case either starts the screen directly, or stores its intent in
	    // MeteoApplication.interstitialIntent and shows the interstitial instead.
	    switch(id){
	        case R.id.action_satelliti:
	        	Intent satellitiIntent = new Intent(_activity, SatellitiList.class);
				
	        	// Satellites, news and info get FLAG_ACTIVITY_SINGLE_TOP; radar and earthquakes
	        	// are started without it.
	        	satellitiIntent.addFlags (Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        	if(C_F.needInterstitial(_activity)){
		        	MeteoApplication.interstitialIntent = satellitiIntent;
			        MeteoApplication.showInterstitial();
	        	}else{
	        		startActivity (satellitiIntent);
	        	}
	        	break;
	        case R.id.action_news:
	        	Intent news = new Intent(_activity, News.class);
	        	news.addFlags (Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        	if(C_F.needInterstitial(_activity)){
		        	MeteoApplication.interstitialIntent = news;
			        MeteoApplication.showInterstitial();
	        	}else{
	        		startActivity (news);
	        	}
	        	break;
	        case R.id.action_radar:
	        	Intent radar = new Intent(_activity, RadarList.class);
	        	if(C_F.needInterstitial(_activity)){
		        	MeteoApplication.interstitialIntent = radar;
			        MeteoApplication.showInterstitial();
	        	}else{
	        		startActivity (radar);
	        	}
	        	break;
	        case R.id.action_terremoti:
	        	Intent terremoti = new Intent(_activity, TerremotiList.class);
	        	if(C_F.needInterstitial(_activity)){
		        	MeteoApplication.interstitialIntent = terremoti;
			        MeteoApplication.showInterstitial();
	        	}else{
	        		startActivity (terremoti);
	        	}
	        	break;
	        case R.id.action_segnala:
	        	// Only shows a toast saying the feature is not available at the moment.
	        	Toast.makeText(_activity, "Questa funzionalità non è al momento disponibile.", Toast.LENGTH_SHORT).show();
	            break;
	        case R.id.action_info:
	        	Intent info = new Intent(_activity, Info.class);
	        	info.addFlags (Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        	if(C_F.needInterstitial(_activity)){
		        	MeteoApplication.interstitialIntent = info;
			        MeteoApplication.showInterstitial();
	        	}else{
	        		startActivity (info);
	        	}
	            break;
	        default:
	            break;
	    }
	        
	    // The superclass result is returned even for items handled above.
	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * FragmentStatePagerAdapter keeps only the nearby pages and rebuilds the others through
	 * getItem, so each page must be rebuilt from _mapsPerDay.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		private int pages;
		public ScreenSlidePagerAdapter(FragmentManager fm, int pages) {
			super(fm);
			this.pages = pages;
		}
		
		@Override
		public Fragment getItem(int position) {
			// Each page gets the day entry at its position together with the map type's name.
			return new ViewMapTypeFragment(_mapsPerDay.get(position), current.get_name());
		}
		
		@Override
		public int getCount() {
			// Returns the count given to the constructor, so later changes to _mapsPerDay do not
			// change it.
			return this.pages;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) { 
		       return super.instantiateItem(container, position);
		}
	}
	
	/**
	 * With block true the whole ad container is hidden; otherwise it is shown, the remove-ad tap
	 * is wired again and a banner request is loaded.
	 */
	private void initAd(boolean block){
		adContainer = (RelativeLayout)findViewById(R.id.adContainer);
        if(block){
        	adContainer.setVisibility(View.GONE);
        }else{
        	adContainer.setVisibility(View.VISIBLE);
        	final ImageView removeAd = (ImageView)findViewById(R.id.remove_ad);
    		removeAd.setOnClickListener(new View.OnClickListener() { 
    			@Override
    			public void onClick(View v) {
    				Intent intent = new Intent(_activity, RemoveAds.class);
    			    startActivity(intent);
    			}
    		});
        	AdView ad = (AdView) this.findViewById(R.id.viewMapTypeAd);
        	AdRequest adRequest = new AdRequest.Builder().build();
 			ad.loadAd(adRequest);
        }
	}
	
	private void bindService(){
		// The intent is made explicit by setting the Play Store package; BIND_AUTO_CREATE creates
		// the service if it is not already running.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
	}

}
