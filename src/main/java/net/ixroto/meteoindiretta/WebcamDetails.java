/*
 * Shows one webcam taken from the launching intent's "webcam" extra: a label, its image and a map
 * fragment placed at its coordinates. Tapping the image opens ZoomImage for the same webcam, going
 * through an interstitial when C_F.needInterstitial asks for one. Each resume binds the Play
 * billing service and each pause unbinds it. When the service connects, C_F.blockAds decides
 * whether the banner is loaded and is passed on to the interstitial request. The options menu
 * opens the app's other list screens in the same way.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.ixroto.meteoindiretta.customcomponents.BottomActionbar;
import net.ixroto.meteoindiretta.customcomponents.TopActionbar;
import net.ixroto.meteoindiretta.data.Webcam;
import net.ixroto.meteoindiretta.fragments.WebcamMapFragment;
import net.ixroto.meteoindiretta.helpers.C_F;

public class WebcamDetails extends FragmentActivity{
	/**
	 * Required extra: the label, the image, the zoom intent and the map fragment all read from it.
	 */
	private Webcam myWebcam;
	public ScrollView detailsContainer;
	private Activity _activity;
	private RelativeLayout adContainer;
	/**
	 * Assigned only when the activity is first created; after a re-creation this field stays null
	 * in the new instance.
	 */
	private WebcamMapFragment mapFragment;
	private IInAppBillingService mService;
	/**
	 * Connects on each resume, so initAd and the interstitial request run again after each return.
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
	       boolean blockAds = C_F.blockAds(_activity, mService);
	       initAd(blockAds);
	       MeteoApplication.requestNewInterstitial(_activity, blockAds);
	   }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webcam_details);
		C_F.callGa(this);
		MeteoApplication.stack.add(this);
		_activity = this;
		TopActionbar topBar= (TopActionbar)findViewById(R.id.webcamDetailsTopBar);
		topBar.setTopLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View back) {
				finish();
			}
			
    	});
		topBar.setTopLogoVisibility(View.GONE);
		topBar.setTopTitleVisibility(View.VISIBLE);
		topBar.setTopTitleText("Dettaglio Webcam");
		
		final ImageView removeAd = (ImageView)findViewById(R.id.remove_ad);
		removeAd.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_activity, RemoveAds.class);
			    startActivity(intent);
			}
		});
		
		BottomActionbar bottomBar= (BottomActionbar)findViewById(R.id.webcamDetailsBottomBar);
		bottomBar.setSelected(5);
		
		this.detailsContainer = (ScrollView)this.findViewById(R.id.webcamDetailsContainer);
	    TextView imageLabel = (TextView)this.findViewById(R.id.webcamImageLabel);
	    ImageView webcamImageView = (ImageView)this.findViewById(R.id.webcamImageView);
	    this.myWebcam = (Webcam) this.getIntent().getSerializableExtra("webcam");
	    // Upper-cases the first character of the name: "roma" with description "centro" gives
	    // "Roma, centro". The name needs at least one character for substring(0, 1).
	    imageLabel.setText(this.myWebcam.get_name().substring(0, 1).toUpperCase()+this.myWebcam.get_name().substring(1)+", "+this.myWebcam.get_description());
	    // Only a request to the runtime to collect garbage before the image is loaded.
	    System.gc();
        // Loads the image at get_image into the view without blocking onCreate.
        ImageLoader.getInstance().displayImage(this.myWebcam.get_image(), webcamImageView);
        webcamImageView.setOnClickListener(new View.OnClickListener() {   
	        @Override
	        public void onClick(View image) {
	        	Intent zoomIntent = new Intent(_activity, ZoomImage.class);
	        	// ZoomImage receives the type value 2 and the whole webcam object.
	        	zoomIntent.putExtra("type", 2);
				zoomIntent.putExtra("webcam", myWebcam);
				if(C_F.needInterstitial(_activity)){
		        	MeteoApplication.interstitialIntent = zoomIntent;
			        // Shows MeteoApplication.mInterstitialAd directly, leaving the stored intent
			        // for MeteoApplication to use.
			        MeteoApplication.mInterstitialAd.show();
	        	}else{
	        		startActivity (zoomIntent);
	        	}
	        }
		});
        
        FragmentManager fragmentManager = this.getSupportFragmentManager();
	    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	    // The map fragment is built from the webcam's latitude and longitude. A re-created screen
	    // gets back the one it had.
	    if (savedInstanceState == null) {
		    this.mapFragment = new WebcamMapFragment(myWebcam.get_latitude(), myWebcam.get_longitude());
		    fragmentTransaction.add(R.id.webcamMapView, this.mapFragment);
		    // commit only schedules the transaction, so the fragment attaches after onCreate
		    // returns.
		    fragmentTransaction.commit();
	    }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The field is set at construction, so this always unbinds, pairing with the bind in
		// onResume.
		if (mConnection != null) {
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
		getMenuInflater().inflate(R.menu.web_cam_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();                          
	    // Unlike the satellite entry, most navigation entries here call mInterstitialAd.show
	    // directly instead of MeteoApplication.showInterstitial.
	    switch(id){
	        case R.id.action_mappe:
	        	Intent mapIntent = new Intent(_activity, MappeList.class);
	        	// Maps, satellites, news and info are started with FLAG_ACTIVITY_SINGLE_TOP; radar
	        	// and earthquakes are started without it.
	        	mapIntent.addFlags (Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        	if(C_F.needInterstitial(_activity)){
		        	MeteoApplication.interstitialIntent = mapIntent;
		        	MeteoApplication.mInterstitialAd.show();
	        	}else{
	        		startActivity (mapIntent);
	        	}
	        	
	        	break;
	        case R.id.action_satelliti:
	        	Intent satellitiIntent = new Intent(_activity, SatellitiList.class);
				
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
			        MeteoApplication.mInterstitialAd.show();
	        	}else{
	        		startActivity (news);
	        	}
	        	break;
	        case R.id.action_radar:
	        	Intent radar = new Intent(_activity, RadarList.class);
	        	if(C_F.needInterstitial(_activity)){
		        	MeteoApplication.interstitialIntent = radar;
			        MeteoApplication.mInterstitialAd.show();
	        	}else{
	        		startActivity (radar);
	        	}
	        	break;
	        case R.id.action_terremoti:
	        	Intent terremoti = new Intent(_activity, TerremotiList.class);
	        	if(C_F.needInterstitial(_activity)){
		        	MeteoApplication.interstitialIntent = terremoti;
			        MeteoApplication.mInterstitialAd.show();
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
			        MeteoApplication.mInterstitialAd.show();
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
	 * With block true the ad container is hidden; otherwise it is shown, the remove-ad tap is
	 * wired again and a banner request is loaded into webcamDetailsAd.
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
        	AdView ad = (AdView) this.findViewById(R.id.webcamDetailsAd);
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
