/*
 * Shows one hour of forecast for a municipality, built from a serializable HourDetails extra plus
 * day, day-number and month string extras. onCreate fills every view synchronously while a
 * non-cancelable progress dialog is shown, and dismisses the dialog at the end. The top bar's
 * right button toggles the municipality's favorite flag in Comuni_table and swaps its icon to
 * match the stored state. As on the favorites screen, a billing connection made in onResume and
 * dropped in onPause decides whether the banner and interstitial are shown.
 */
package net.ixroto.meteoindiretta;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import net.ixroto.meteoindiretta.customcomponents.BottomActionbar;
import net.ixroto.meteoindiretta.customcomponents.TextViewPlus;
import net.ixroto.meteoindiretta.customcomponents.TopActionbar;
import net.ixroto.meteoindiretta.data.HourDetails;
import net.ixroto.meteoindiretta.db.Comuni_table;
import net.ixroto.meteoindiretta.helpers.C_F;

public class HourDetailsOverview extends Activity {
	
	private Activity _activity;
	/**
	 * Static and reassigned in each onCreate, so it refers to the background view of the most
	 * recently created instance.
	 */
	public static ImageView hourBg;
	private BottomActionbar bottomBar;
	private TopActionbar topBar;
	/**
	 * Taken from the HourDetails extra; the favorite check and toggle use it as the key in
	 * Comuni_table.
	 */
	private int idComune;
	private RelativeLayout adContainer;
	private IInAppBillingService mService;
	
	private ServiceConnection mConnection = new ServiceConnection() {
		   
	   @Override
	   public void onServiceDisconnected(ComponentName name) {
	        mService = null;
	   }

	   @Override
	   public void onServiceConnected(ComponentName name, 
      IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
            boolean alreadyPurchased = C_F.blockAds(_activity, mService);
            initAd(alreadyPurchased);
            MeteoApplication.requestNewInterstitial(_activity, alreadyPurchased);
	   }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this._activity = this;
		// Must come before setContentView, otherwise Android throws when the window feature is
		// requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_hour_details);
		MeteoApplication.stack.add(this);
		C_F.callGa(this);
		
		// Shown and dismissed within the same onCreate on the main thread.
		final ProgressDialog myDialog = new ProgressDialog(this);
		myDialog.setMessage("Caricamento...");
		myDialog.setCancelable(false);
		myDialog.show();
		
		bottomBar = (BottomActionbar) findViewById(R.id.hourDetailsBottomBar);
		
		// Requires the hourDetails extra; without it the next line fails on null.
		HourDetails myDetails = (HourDetails) getIntent().getSerializableExtra("hourDetails");
		idComune = myDetails.get_id_comune();
		
		ImageView removeAd = (ImageView) findViewById(R.id.remove_ad);
		removeAd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_activity, RemoveAds.class);
				startActivity(intent);
			}
		});
		
		this.topBar = (TopActionbar) findViewById(R.id.hourDetailsTopBar);
		topBar.setTopLeftOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View back) {
				finish();
			}
		});
		
		topBar.setRightBtnVisibility(View.VISIBLE);
		topBar.setTopRightOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleFavorite();
			}
		});
		
		topBar.setTopLogoVisibility(View.GONE);
		topBar.setTopTitleVisibility(View.VISIBLE);
		topBar.setTopTitleText("Dettaglio");
		
		Comuni_table comuni = new Comuni_table(_activity);
		// Sets the starting plus or minus icon, so topBar must be assigned before this call.
		checkFavorite(comuni);
		
		hourBg = (ImageView) findViewById(R.id.hourDetailsBg);
		// The background drawable name pads the description code to three digits: 7 gives b007, 42
		// gives b042, 123 gives b123.
		if(myDetails.get_description() < 10)
			hourBg.setImageResource(getResources().getIdentifier("net.ixroto.meteoindiretta:drawable/b00"+myDetails.get_description(), null, null));
		else if(myDetails.get_description() < 100)
			hourBg.setImageResource(getResources().getIdentifier("net.ixroto.meteoindiretta:drawable/b0"+myDetails.get_description(), null, null));
		else
			hourBg.setImageResource(getResources().getIdentifier("net.ixroto.meteoindiretta:drawable/b"+myDetails.get_description(), null, null));
		
		TextViewPlus hourMeteo = (TextViewPlus) findViewById(R.id.hourMeteo);
		ImageView hourMeteoIcon = (ImageView) findViewById(R.id.hourMeteoIcon);
		TextViewPlus hourTempNum = (TextViewPlus) findViewById(R.id.hourTempNum);
		TextViewPlus hourTempPrecNum = (TextViewPlus) findViewById(R.id.hourTempPrecNum);
		TextViewPlus hourRainDesc = (TextViewPlus) findViewById(R.id.hourRainDesc);
		TextViewPlus hourWindDesc = (TextViewPlus) findViewById(R.id.hourWindDesc);
		TextViewPlus hourWindSpeedNum = (TextViewPlus) findViewById(R.id.hourWindSpeedNum);
		TextViewPlus hourHumidityNum = (TextViewPlus) findViewById(R.id.hourHumidityNum);
		TextViewPlus hourPressNum = (TextViewPlus) findViewById(R.id.hourPressionNum);
		TextViewPlus hourAltitudeNum = (TextViewPlus) findViewById(R.id.hourAltitudeNum);
		
		TextViewPlus hourComune = (TextViewPlus) findViewById(R.id.hourComune);
		TextViewPlus hourDateDay = (TextViewPlus) findViewById(R.id.hourDateDay);
		TextViewPlus hourDateNum = (TextViewPlus) findViewById(R.id.hourDateDayNum);
		TextViewPlus hourDateMonth =  (TextViewPlus) findViewById(R.id.hourDateMonth);
		TextViewPlus hourHour =	(TextViewPlus) findViewById(R.id.hourHour);
		hourHour.setText("ore "+myDetails.get_hour());
		// Overwrites the text just set when the hour is a single digit, so hour 9 shows as ore 09.
		if(myDetails.get_hour() < 10) hourHour.setText("ore 0"+myDetails.get_hour());
		Comuni_table myTable = new Comuni_table(this);
		String name = myTable.getComuneName(myDetails.get_id_comune());
		// Upper-cases the first character, which needs a name of at least one character.
		name = name.substring(0, 1).toUpperCase() + name.substring(1);
		String provincia = myTable.getProvincia(myDetails.get_id_comune());
		// Stored names hold xxx where an apostrophe belongs, and it is put back here; the province
		// is appended in upper case inside parentheses.
		hourComune.setText(name.replace("xxx", "'")+" ("+provincia.toUpperCase()+")");
		hourDateDay.setText(getIntent().getStringExtra("day")+" ");
		hourDateNum.setText(getIntent().getStringExtra("dayNum")+" ");
		hourDateMonth.setText(getIntent().getStringExtra("month"));
		/*
		 * Ora impostiamo i dati sulle condizioni generali:
		 * descrizione e immagine.
		 */
		hourMeteo.setText(myDetails.get_description_str().substring(0, 1).toUpperCase()+myDetails.get_description_str().substring(1));
		// Uses the same three-digit padding as the background with a w prefix, so code 5 gives
		// w005.
		String descriptionIcon = "w"+myDetails.get_description();
		if(myDetails.get_description() < 10) descriptionIcon = "w00"+myDetails.get_description();
		else if(myDetails.get_description() < 100) descriptionIcon = "w0"+myDetails.get_description();
		hourMeteoIcon.setImageResource(getResources().getIdentifier("net.ixroto.meteoindiretta:drawable/"+descriptionIcon, null, null));
		
		// The int cast truncates toward zero, so 12.8 shows as 12 and -0.5 as 0.
		hourTempNum.setText(Integer.toString((int)myDetails.get_temperature()) + "° C");
		hourTempPrecNum.setText(Integer.toString((int)myDetails.get_precipitations_temperature()) + "° C");
		hourRainDesc.setText(myDetails.get_precipitations_str());
		
		// Una magnitudine che inizia con "-" indica vento assente
		if(!(myDetails.get_wind_magnitude().subSequence(0, 1).equals("-")))
			hourWindDesc.setText(myDetails.get_wind_magnitude());
		else
			hourWindDesc.setText("assente");
		// A speed of exactly zero shows the same text as an absent wind; any other speed gets one
		// decimal, for example 12.34 becomes 12.3, followed by the direction in upper case, and
		// String.format follows the default locale for the decimal separator.
		if(myDetails.get_wind_speed() != 0f)
			hourWindSpeedNum.setText(String.format("%.1f", myDetails.get_wind_speed()) + " Km/h " + myDetails.get_wind_direction_str().toUpperCase());
		else
			hourWindSpeedNum.setText("assente");
		// One decimal place with the default locale, so 55.25 shows as 55.3 or 55,3 depending on
		// the device.
		hourHumidityNum.setText(String.format("%.1f", myDetails.get_humidity()) + "%");
		hourPressNum.setText(Integer.toString(myDetails.get_pression()) + " bar");
		hourAltitudeNum.setText(Integer.toString(myDetails.get_altitude()) + " m");
		myDialog.dismiss();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the bind in onResume, so every return to this screen repeats the purchase
		// check.
		if (mConnection != null) unbindService(mConnection);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        this.bindService();
}
	
	//Aggiorna l'icona dei preferiti e restituisce lo stato attuale
	private boolean checkFavorite(Comuni_table comuni) {
		// Reads the table on every call, so the icon always follows the stored value rather than
		// an in-memory flag.
		boolean favState = comuni.isFavorite(idComune);
		if(favState) {
			topBar.setRightBtnImg(R.drawable.ico_home_preferiti_minus);
		} else {
			topBar.setRightBtnImg(R.drawable.ico_home_preferiti_plus);
		}
		return favState;
	}
	
	/**
	 * Reads the current state, writes the opposite value as 1 or 0, then checks again to refresh
	 * the icon; a stored favorite becomes 0 and the button shows the plus icon.
	 */
	private void toggleFavorite() {
		Comuni_table comuni = new Comuni_table(_activity);
		if(checkFavorite(comuni)) {
			comuni.setFavorite(idComune, 0);
		} else {
			comuni.setFavorite(idComune, 1);
		}
		checkFavorite(comuni);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.comuni, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
	      // Handle presses on the action bar items
	      int id = item.getItemId();
	      // Each navigation case either starts its activity directly or hands it to
	      // MeteoApplication's interstitial first; the radar and terremoti cases add no
	      // REORDER_TO_FRONT flag.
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
	 * A purchase hides the container; otherwise the container is shown, the remove button is wired
	 * to RemoveAds, and the hourDetailsAd banner loads a new request.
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
			AdView hourDetailsAd = (AdView) findViewById(R.id.hourDetailsAd);
			AdRequest adRequestSearch = new AdRequest.Builder().build();
			hourDetailsAd.loadAd(adRequestSearch);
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
