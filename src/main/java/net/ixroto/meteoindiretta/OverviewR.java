/*
 * Shows the forecast overview for one region as a set of swipeable pages, with an optional
 * full-screen zoomed image. onCreate wires the views and shows a loading dialog. Each onResume
 * binds the in-app billing service, registers a receiver for C.GET_OVERVIEW_REGION and starts
 * GetOverviewRegion for the region name passed in the intent. On a 200 result the receiver parses
 * the stored "regionMeteo" JSON, copies it to "meteoInfo" and builds one pager page per top-level
 * key; any other code shows an error dialog that closes the screen. onPause undoes the binding and
 * the registration, then finishes the activity.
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;

import net.ixroto.meteoindiretta.customcomponents.BottomActionbar;
import net.ixroto.meteoindiretta.customcomponents.TopActionbar;
import net.ixroto.meteoindiretta.data.C;
import net.ixroto.meteoindiretta.fragments.OverviewFragmentR;
import net.ixroto.meteoindiretta.helpers.C_F;
import net.ixroto.meteoindiretta.threads.GetOverviewRegion;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

public class OverviewR extends FragmentActivity {
	private IInAppBillingService 	mService;
	private RelativeLayout 				adContainer;
	public BottomActionbar 			bottombar;
	public  ViewPager 				_overviewPager;
    private PagerAdapter 			_pagerAdapter;
	/**
	 * Set true when zoom shows the enlarged image and false when the top-left button leaves it.
	 */
	private boolean zoomState = false;
	/**
	 * Drawable id of the preloader; it survives recreation through the "loader" key in the saved
	 * instance state.
	 */
	public int _loader;

	private Activity 		_activity;

	/**
	 * _overviewProgress is shown from onCreate and dismissed only when the region JSON is parsed
	 * or fails to parse; _regionsProgress covers each GetOverviewRegion request and is dismissed
	 * for every result code.
	 */
	private ProgressDialog 		_overviewProgress;
	private ProgressDialog 		_regionsProgress;
	private BroadcastReceiver 	_regionsReceiver;
	private LinearLayout 		container;
	private ImageView 			zoomed;
	private String 		 		regionName;
	private TopActionbar 		topActionbar;
	/**
	 * Read from the intent in onResume and -1 when absent; with -1, a 200 result builds no pages.
	 */
	private int 				position;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_overview_ita);
		
		MeteoApplication.stack.add(this);

		_activity = this;
		
		_overviewProgress = new ProgressDialog(_activity);
		_overviewProgress.setCancelable(false);
		_overviewProgress.setMessage("Loading...");
		_overviewProgress.show();
		
		// Resets the stored "currentPage" index to 0; onResume and onPause reset the separate
		// "currentPageR" key the same way.
		C_F.getSharedPreference(_activity).edit().putInt("currentPage", 0).commit();
		
		/* VISTA NORMALE */
		topActionbar = (TopActionbar) findViewById(R.id.overviewTopActionbar);
		// By default the top-left button closes the screen; zoom swaps this listener while an
		// image is enlarged and reinstalls it on the way out.
		topActionbar.setTopLeftOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View leftBtn) {
				finish();
			}
		});
		topActionbar.setTopLogoVisibility(View.GONE);
		topActionbar.setTopTitleVisibility(View.VISIBLE);
	
	
		container = (LinearLayout) findViewById(R.id.overview_container);
		
		zoomed = (ImageView) findViewById(R.id.overview_zoom);
		// PhotoViewAttacher adds pinch and double-tap zoom to the zoom ImageView; no further
		// reference to it is kept here.
		@SuppressWarnings("unused") PhotoViewAttacher attacher = new PhotoViewAttacher(zoomed);
		
		bottombar = (BottomActionbar) findViewById(R.id.babOverview);
		ImageView removeAd = (ImageView) findViewById(R.id.remove_ad);
		removeAd.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent(_activity, RemoveAds.class);
				startActivity(intent);
			}
		});
		
		_loader = R.drawable.preloader_meteo;
		
		// Highlights entry 3 of the bottom bar; onResume repeats this.
		bottombar.setSelected(3);
		
		_regionsProgress = new ProgressDialog(_activity);
		_regionsProgress.setCancelable(false);
		_regionsProgress.setMessage("Loading...");
		
		// Region name from the launching intent, used both as the title and as the request
		// parameter in onResume.
		regionName = getIntent().getStringExtra("region");
		_overviewPager = (ViewPager) findViewById(R.id.view_pager);
	}
	
	@Override protected void onResume() {
		super.onResume();
		C_F.callGa(this);
		
		bindService();
		
		C_F.checkMemory(this);
		
		C_F.getSharedPreference(_activity).edit().putInt("currentPageR", 0).commit();

		bottombar.setSelected(3);
		
		topActionbar.setTopTitleText(regionName);
		position = getIntent().getIntExtra("position", -1);

		
		long lastCorrectSync = C_F.getSharedPreference(_activity).getLong("lastCorrectSyncRegion", 0);

		Calendar lastCal = Calendar.getInstance();
		lastCal.setTimeInMillis(lastCorrectSync);
		Calendar fourHoursAgo = Calendar.getInstance();
		fourHoursAgo.add(Calendar.HOUR_OF_DAY, -4);
		
		IntentFilter regionsFilter = new IntentFilter(C.GET_OVERVIEW_REGION);
		// A new receiver is built on every resume because onPause unregisters the previous one.
		_regionsReceiver = new BroadcastReceiver() {

			@Override public void onReceive(Context context, Intent intent) {
	             int resultCode = intent.getIntExtra("resultCode", 0);
	             // The error dialog is built before the code is examined so every failure branch
	             // can show it. Its title embeds the code, so 404 gives "Error404!", and pressing
	             // ok finishes the activity.
	             AlertDialog.Builder myAlertDialogBuilder = new AlertDialog.Builder(_activity);
	    		 myAlertDialogBuilder.setTitle("Error"+Integer.toString(resultCode)+"!");
	    		 myAlertDialogBuilder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
	    			 @Override public void onClick(DialogInterface dialog, int which) {
	    				 finish();
	    			 }
	    		 });
	    		 myAlertDialogBuilder.setMessage("Qualcosa è andato storto, riprova più tardi.");
	    		 AlertDialog myAlertDialog = myAlertDialogBuilder.create();
	             if(resultCode == 200){
	            	 _regionsProgress.dismiss();
	            	 
	            	 Calendar nowCal = Calendar.getInstance();
					 // Stores the time of this successful sync, in milliseconds, under
					 // "lastCorrectSyncRegion".
					 C_F.getSharedPreference(_activity).edit().putLong("lastCorrectSyncRegion", nowCal.getTime().getTime()).apply();
					 if(position != -1){
						 
		            	 String regions = 		C_F.getSharedPreference(_activity).getString("regionMeteo", "dummy");
		            	 JSONObject currentRegion = null;
		            	 try {
							// Parsing fails when the stored text is not a JSON object, which
							// includes the "dummy" default returned when "regionMeteo" was never
							// written.
							currentRegion = new JSONObject(regions);
						} catch (JSONException e) {
							// No forecast was stored for this region: the error is shown.
							e.printStackTrace();
							_overviewProgress.dismiss();
							myAlertDialog.show();
							return;
						}
	            	     // commit writes the "meteoInfo" copy synchronously, before the pages are
	            	     // created.
	            	     C_F.getSharedPreference(_activity).edit().putString("meteoInfo",currentRegion.toString()).commit();
		            	 _overviewProgress.dismiss();  
		                 // The old adapter reference is dropped and a collection is requested
		                 // before the replacement adapter is built.
		                 _pagerAdapter = null;
		                 System.gc();

		                 // One page per top-level key of the region object: an object with 3 keys
		                 // gives 3 pages, and an offscreen limit of 3 keeps every created page
		                 // alive.
		                 _pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), currentRegion.length());
		             	 _overviewPager.setAdapter(_pagerAdapter);
		             	 _overviewPager.setOffscreenPageLimit(currentRegion.length());
	            	 }
				 } else if(resultCode == 400) {
					 _regionsProgress.dismiss();
		             myAlertDialog.show();
	             } else if(resultCode == 401) {
	            	 _regionsProgress.dismiss();
		             myAlertDialog.show();
	             } else if(resultCode == 404) {
	            	 _regionsProgress.dismiss();
		             myAlertDialog.show();
	             } else if(resultCode == 500) {
	            	 _regionsProgress.dismiss();
		             myAlertDialog.show();
	             } else {
	            	 _regionsProgress.dismiss();
		             myAlertDialog.show();
	             }
			}
		};
		
		// Registering before the request starts means a C.GET_OVERVIEW_REGION broadcast always has
		// a receiver waiting.
		C_F.registerReceiver(this, _regionsReceiver, regionsFilter);
		
		// The bottom bar is redrawn on every scroll step, page selection and scroll-state change.
		_overviewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	         @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	        	 bottombar.invalidate();
	         }
	         @Override public void onPageSelected(int position) {
	        	 bottombar.invalidate();
	         }
	         @Override public void onPageScrollStateChanged(int state) {
	        	 bottombar.invalidate();
	         }
	    });
		
		_regionsProgress.show();
		GetOverviewRegion getRegions = new GetOverviewRegion(_activity, regionName);
		getRegions.execute();
	}
	
	 @Override public void onBackPressed() {
	    // Back moves the pager one page left, for example from page 2 to page 1; only on the first
	    // page does it leave the activity.
	    if (_overviewPager.getCurrentItem() == 0) {
	        super.onBackPressed();
	    } else {
	        _overviewPager.setCurrentItem(_overviewPager.getCurrentItem() - 1);
	    }
	 }
	 
	 @Override protected void onPause() {
		super.onPause();
		// mConnection is a field set at construction and never reassigned, so this unbind always
		// runs and pairs with the bind in onResume.
		if (mConnection != null) unbindService(mConnection);
		unregisterReceiver(_regionsReceiver);
		C_F.getSharedPreference(_activity).edit().putInt("currentPageR", 0).apply();
		// Because the activity finishes whenever it is paused, leaving the screen ends it instead
		// of keeping it in the background.
		finish();
	 }
	 
	 @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
		 _loader = savedInstanceState.getInt("loader");
		 super.onRestoreInstanceState(savedInstanceState);
	 }
	 
	 @Override protected void onSaveInstanceState(Bundle outState) {
		 outState.putInt("loader", _loader);
		 super.onSaveInstanceState(outState);
	 }
	 
	 /**
	  * Hides the pager container, loads url into the zoom view through the shared ImageLoader, and
	  * turns the top-left button into an exit-zoom control. Pressing that button hides the image,
	  * shows the container again and reinstalls the finish listener, so a second press closes the
	  * screen.
	  */
	 public void zoom(String url){
		 zoomState = true;
		 zoomed.setVisibility(View.VISIBLE);
		 container.setVisibility(View.GONE);
		 
		 ImageLoader.getInstance().displayImage(url, zoomed);
		 
		 topActionbar.setTopLeftOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View back) {
					zoomState = false;
					 zoomed.setVisibility(View.GONE);
					 container.setVisibility(View.VISIBLE);
					 topActionbar.setTopLeftOnClickListener(new View.OnClickListener() {
							@Override public void onClick(View back) {
								finish();
							}
					});
				}
		 });
	}
	
	 
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.overview_r, menu);
		
		return true;
	}

	/**
	 * Each navigation item either starts its activity at once or, when C_F.needInterstitial is
	 * true, stores the intent in MeteoApplication.interstitialIntent and shows the interstitial.
	 * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the target forward instead of
	 * creating another; the RadarList and TerremotiList entries do not set it.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		Intent intent;
		
		switch (id) {
			case R.id.action_satelliti:
				intent = new Intent(_activity, SatellitiList.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				if(C_F.needInterstitial(_activity)) {
					MeteoApplication.interstitialIntent = intent;
					MeteoApplication.showInterstitial();
				} else {
					startActivity(intent);
				}
				break;
			case R.id.action_news:
				intent = new Intent(_activity, News.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				if(C_F.needInterstitial(_activity)) {
					MeteoApplication.interstitialIntent = intent;
					MeteoApplication.showInterstitial();
				} else {
					startActivity(intent);
				}
				break;
			case R.id.action_mappe:
				intent = new Intent(_activity, MappeList.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				if(C_F.needInterstitial(_activity)) {
					MeteoApplication.interstitialIntent = intent;
					MeteoApplication.showInterstitial();
				} else {
					startActivity(intent);
				}
				break;
			case R.id.action_radar:
				intent = new Intent(_activity, RadarList.class);
				if(C_F.needInterstitial(_activity)) {
					MeteoApplication.interstitialIntent = intent;
					MeteoApplication.showInterstitial();
				} else {
					startActivity(intent);
				}
				break;
			case R.id.action_terremoti:
				intent = new Intent(_activity, TerremotiList.class);
				if(C_F.needInterstitial(_activity)) {
					MeteoApplication.interstitialIntent = intent;
					MeteoApplication.showInterstitial();
				} else {
					startActivity(intent);
				}
				break;
			// This entry opens no screen and only shows a short notice.
			case R.id.action_segnala:
				Toast.makeText(_activity, "Questa funzionalità non è al momento disponibile.", Toast.LENGTH_SHORT).show();
				break;
			case R.id.action_info:
				intent = new Intent(_activity, Info.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				if(C_F.needInterstitial(_activity)) {
					MeteoApplication.interstitialIntent = intent;
					MeteoApplication.showInterstitial();
				} else {
					startActivity(intent);
				}
				break;
		}
		
		
		return super.onOptionsItemSelected(item);
	}
	 
	 /**
	  * When block is true the whole ad container is hidden. Otherwise the container is shown, the
	  * remove-ad button gets its listener again, and a banner is requested with a default
	  * AdRequest.
	  */
	 private void initAd(boolean block){
    	adContainer = (RelativeLayout) findViewById(R.id.adContainer);
    	if(block){
    		adContainer.setVisibility(View.GONE);
    	} else {
    		adContainer.setVisibility(View.VISIBLE);
    		ImageView removeAd = (ImageView) findViewById(R.id.remove_ad);
    		removeAd.setOnClickListener(new View.OnClickListener() {
    			@Override public void onClick(View v) {
    				Intent intent = new Intent(_activity, RemoveAds.class);
    				startActivity(intent);
    			}
    		});
	        AdView ad = (AdView) findViewById(R.id.overviewAd);
	        ad.loadAd(new AdRequest.Builder().build());
    	}
	 }
	 
	 /**
	  * Ad setup waits for the billing connection. Once bound, the binder is wrapped as
	  * IInAppBillingService and C_F.blockAds decides from it whether ads are blocked; that choice
	  * drives both the banner and the interstitial request.
	  */
	 private ServiceConnection mConnection = new ServiceConnection() {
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
	
	private void bindService(){
		 Intent serviceIntent =
	      new Intent("com.android.vending.billing.InAppBillingService.BIND");
		 // Setting the package makes this an explicit service intent, which newer Android releases
		 // require for bindService.
		 serviceIntent.setPackage("com.android.vending");
		 bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Creates pages on demand from a count fixed at construction; as a FragmentStatePagerAdapter
	 * it may destroy fragments and recreate them later.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        private int pages;

		public ScreenSlidePagerAdapter(FragmentManager fm, int pages) {
            super(fm);
            this.pages = pages;
        }
        
        /**
         * Removes the fragment through its own manager, in a separate transaction, before the base
         * class destroys the item.
         */
        @Override public void destroyItem (ViewGroup container, int position, Object object){
       	    FragmentManager manager = ((Fragment) object).getFragmentManager();
       	    FragmentTransaction trans = manager.beginTransaction();
       	    trans.remove((Fragment) object);
       	    trans.commit();
       	    super.destroyItem(container, position, object);
        }
        
        @Override public Fragment getItem(int position) {
           // Each page is an OverviewFragmentR built from its index, which runs from 0 to pages
           // minus 1.
           return OverviewFragmentR.newInstance(position);
        }

        @Override public int getCount() {
            return pages;
        }

        @Override public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
    }
	
}
