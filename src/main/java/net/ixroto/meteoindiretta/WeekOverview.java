/*
 * Shows the forecast list for the comune passed in the "selected" extra, with a title and
 * background filled from downloaded data. Each resume binds the billing service, whose connection
 * decides whether ads are shown, and starts GetWeekOverview. On code 200 the week receiver stores
 * the Week and starts GetDayDetails. The day receiver then picks the background from the current
 * hour and fills the list. The day step reads the Week saved by the week step, so the two results
 * must arrive in that order. Receivers registered in onResume are unregistered in onPause, and the
 * favorite button reads and writes the flag in Comuni_table.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;

import net.ixroto.meteoindiretta.adapters.WeekDetailsAdapter;
import net.ixroto.meteoindiretta.customcomponents.BottomActionbar;
import net.ixroto.meteoindiretta.customcomponents.TextViewPlus;
import net.ixroto.meteoindiretta.customcomponents.TopActionbar;
import net.ixroto.meteoindiretta.data.C;
import net.ixroto.meteoindiretta.data.Comune;
import net.ixroto.meteoindiretta.data.DayDetails;
import net.ixroto.meteoindiretta.data.DayOfWeek;
import net.ixroto.meteoindiretta.data.Week;
import net.ixroto.meteoindiretta.db.Comuni_table;
import net.ixroto.meteoindiretta.helpers.C_F;
import net.ixroto.meteoindiretta.threads.GetDayDetails;
import net.ixroto.meteoindiretta.threads.GetWeekOverview;

public class WeekOverview extends Activity {

	// INIZIO GESTIONE IN-APP PURCHASE
	private IInAppBillingService mService;
	/**
	 * Once the billing service connects, the answer from C_F.blockAds drives both the banner
	 * through initAd and the interstitial request, so ads are decided only after binding; mService
	 * is cleared again on disconnect.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			mService = IInAppBillingService.Stub.asInterface(service);

			boolean blockAds = C_F.blockAds(_activity, mService);
			
			initAd(blockAds);

			// Uses the same blockAds flag as the banner, so banner and interstitial follow one
			// decision.
			MeteoApplication.requestNewInterstitial(_activity, blockAds);

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

			mService = null;

		}
	};
	// FINE GESTIONE IN-APP PURCHASE

		private RelativeLayout adContainer;

		
	/**
	 * Same object as this; kept so the inner listeners, receivers and connection can pass the
	 * activity as a Context.
	 */
	private Activity _activity;
	
	/**
	 * Suffix built from the comune's province on a successful week result: province "rm" gives "
	 * (RM)". It is null until then, and it is also passed on to DayOverview.
	 */
	private String provincia;
	
	private TopActionbar topActionbar;
	
	private BottomActionbar bottomBar;
	
	private ListView _weekListView;
	
	/**
	 * Week from the last successful week broadcast; the day receiver reads its days, so it must be
	 * set before day details arrive.
	 */
	private Week _week;
	
	private ImageView _weekBg;
	
	/**
	 * Not cancelable; it is shown before the week fetch and dismissed on any error or after day
	 * details are applied, but not on week success, so it stays up across both fetches.
	 */
	private ProgressDialog _weekProgress;

	private BroadcastReceiver _weekReceiver;
	 
	private BroadcastReceiver _dayReceiver;

	private Comune _selectedComune;
		
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	  
      super.onCreate(savedInstanceState);
      
      // NO TITLEBAR
      requestWindowFeature(Window.FEATURE_NO_TITLE);

      // CONNECT DETAIL VIEW
      setContentView(R.layout.activity_week_overview);
      
      // Registers the activity in MeteoApplication's shared stack.
      MeteoApplication.stack.add(this);
      
	  _activity = this;
	  
	  topActionbar = (TopActionbar) findViewById(R.id.weekOverviewTopBar);
	  // The left button just closes this screen.
	  topActionbar.setTopLeftOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View leftBtn) {
			
			finish();
			
		}
	});
		topActionbar.setRightBtnVisibility(View.VISIBLE);
    	
    }

    @Override
    protected void onPause() {
    	
    	super.onPause();
    	// Unbinding and unregistering here pair with bindService and C_F.registerReceiver in
    	// onResume; each resume creates new receiver objects, so the previous ones have to be
    	// removed here.
    	if (mConnection != null)
    	unbindService(mConnection);
		unregisterReceiver(this._weekReceiver);
		unregisterReceiver(this._dayReceiver);

		
    }

    @Override
    protected void onResume() {
      
      super.onResume();
      
      // Runs on every resume, not only on creation.
      C_F.callGa(this);
      
  	// INIZIO GESTIONE IN-APP PURCHASE
      bindService();
  	// FINE GESTIONE IN-APP PURCHASE
      
      topActionbar.setTopRightOnClickListener(new View.OnClickListener() {
  		
  		@Override
  		public void onClick(View v) {
  			
  			toggleFavorite();
  			
  		}
  	});
      
  	bottomBar = (BottomActionbar) findViewById(R.id.weekOverviewBottomBar);
   	// Slot 4 of the bottom bar also closes this screen.
   	bottomBar.setClickListener(4, new View.OnClickListener() {
 		
 		@Override
 		public void onClick(View v) {
 			
 			finish();
 			
 		}
 	});
    	
    	_weekBg = (ImageView) findViewById(R.id.weekOverviewBg);
    	
    	//Remove Ad
		ImageView removeAd = (ImageView) findViewById(R.id.remove_ad);
		removeAd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(_activity, RemoveAds.class);
				startActivity(intent);

			}
		});
    	
    	_weekListView = (ListView) findViewById(R.id.weekOverviewList);
		// Comune handed over by the caller under "selected"; every later step uses its id and
		// name, so it must be present.
		_selectedComune = (Comune) getIntent().getSerializableExtra("selected");
    	_weekListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    		@Override
    		public void onItemClick(AdapterView<?> parentView, View childView,
    				int position, long id) {
    			
    			// Opens the day view for the tapped row; position is the row index in the list
    			// built from the Week's days.
    			Intent dayOverviewIntent = new Intent(_activity, DayOverview.class);
    			dayOverviewIntent.putExtra("idComune", _selectedComune.get_id_comune());
    			dayOverviewIntent.putExtra("nomeComune", _selectedComune.get_nome_comune());
    			dayOverviewIntent.putExtra("provincia", provincia);
    			dayOverviewIntent.putExtra("position", position);
    			
    			// When C_F.needInterstitial returns true, the intent is handed to MeteoApplication
    			// and the interstitial is shown instead of starting the activity here; the options
    			// menu uses the same pattern.
    			if (C_F.needInterstitial(_activity)) {
					MeteoApplication.interstitialIntent = dayOverviewIntent;
					MeteoApplication.showInterstitial();
				} else {
					startActivity(dayOverviewIntent);
				}
    			
    		}
    	});
    	
		_weekProgress = new ProgressDialog(_activity);
		_weekProgress.setCancelable(false);
		_weekProgress.setMessage("Loading...");

		Comuni_table comuni = new Comuni_table(_activity);
		// Sets the favorite icon and flag from the database before any fetch starts.
		checkFavorite(comuni);
		
		long lastCorrectSync = C_F.getSharedPreference(_activity).getLong("lastCorrectSyncWeek", 0);
		
		Calendar lastCal = Calendar.getInstance();
		lastCal.setTimeInMillis(lastCorrectSync);
		Calendar now = Calendar.getInstance();
		now.add(Calendar.HOUR_OF_DAY, -1);
		
			_weekProgress.show();
			
			// Starts the week fetch for the comune id; its result is handled by the receiver
			// registered below for C.GET_WEEK_OVERVIEW.
			GetWeekOverview weekOverview = new GetWeekOverview(_activity,_selectedComune.get_id_comune());
			weekOverview.execute();
			
		IntentFilter weatherFilter = new IntentFilter(C.GET_WEEK_OVERVIEW);
		
		 this._weekReceiver = new BroadcastReceiver() {
	  		  
			  @Override
		      public void onReceive(Context context, Intent intent) {
				  
				// A missing resultCode reads as 0 and falls into the final else, which shows
				// "Error 0".
				int resultCode = intent.getIntExtra("resultCode", 0);
		    	  
		    	// The alert is built for every broadcast but shown only for codes other than 200.
		    	AlertDialog.Builder alertBuilder = new AlertDialog.Builder(_activity);
		    	alertBuilder.setTitle("ERROR");
		    	alertBuilder.setPositiveButton("ok", new DialogInterface.OnClickListener(){

					  public void onClick(DialogInterface dialog, int which) {

						  dialog.dismiss();
					  }

				  });
		    	alertBuilder.setMessage("Error " + resultCode);
		    	AlertDialog myAlert = alertBuilder.create();
			  
			  if (resultCode == 200) {
				  
					Calendar nowCal = Calendar.getInstance();
					// Records the time of the last successful week result, in epoch milliseconds.
					C_F.getSharedPreference(_activity).edit().putLong("lastCorrectSyncWeek", nowCal.getTime().getTime()).apply();
					  _week = (Week) intent.getSerializableExtra("week");
					  String name = _selectedComune.get_nome_comune();
					  provincia = " (" + _selectedComune.get_provincia().toUpperCase() + ")";
					  					  
					  topActionbar.setTopLogoVisibility(View.GONE);
					  topActionbar.setTopTitleVisibility(View.VISIBLE);
					  // Capitalizes only the first letter: "roma" with provincia " (RM)" becomes
					  // "Roma (RM)".
					  topActionbar.setTopTitleText(name.substring(0, 1).toUpperCase() + name.substring(1) + provincia);
					  
					  // Day details are requested only after the week succeeded, so _week is set
					  // when the day receiver runs; the progress dialog stays open meanwhile.
					  GetDayDetails dayDetails = new GetDayDetails(_activity, _selectedComune.get_id_comune());
					  dayDetails.execute();
					  
				  } else if (resultCode == 400) {
					  
						// Codes 400, 401, 404 and 500 take the same path as every other non-200
						// code: dismiss the dialog and show the alert.
						_weekProgress.dismiss();
				    	myAlert.show();
			 
				  } else if (resultCode == 401) {
					  
						_weekProgress.dismiss();
				    	myAlert.show();
			 
				  } else if (resultCode == 404) {
					  
						_weekProgress.dismiss();
				    	myAlert.show();
			 
				  } else if (resultCode == 500) {
					  
						_weekProgress.dismiss();
				    	myAlert.show();
			 
				  } else {
					  
						_weekProgress.dismiss();
				    	myAlert.show();
					  
				  }
		    }

		   };
		   
		   C_F.registerReceiver(this, _weekReceiver, weatherFilter);
		   			   
		   IntentFilter dayFilter = new IntentFilter(C.GET_DAY_DETAILS);
		   
			 this._dayReceiver = new BroadcastReceiver() {
		  		  
				  @Override
			      public void onReceive(Context context, Intent intent) {
					  
					int resultCode = intent.getIntExtra("resultCode", 0);
			    	  
			    	AlertDialog.Builder alertBuilder = new AlertDialog.Builder(_activity);
			    	alertBuilder.setTitle("ERROR");
			    	alertBuilder.setPositiveButton("ok", new DialogInterface.OnClickListener(){

						  public void onClick(DialogInterface dialog, int which) {

							  dialog.dismiss();
						  }

					  });
			    	alertBuilder.setMessage("Error " + resultCode);
			    	AlertDialog myAlert = alertBuilder.create();
				  
				  if (resultCode == 200) {
					  
					  // _week was set by the week receiver's success branch, and that branch is
					  // what started this fetch.
					  ArrayList<DayOfWeek> daysOfWeek = _week.get_daysOfWeek();
					  ArrayList<DayDetails> dayDetails = (ArrayList<DayDetails>) intent.getSerializableExtra("weekDetails");
					  // The first entry is treated as today. Its hour list is indexed by the
					  // current HOUR_OF_DAY (0 to 23), so it needs an entry at that index.
					  DayDetails today = dayDetails.get(0);
					  
					  // Zero-pads the description code to three digits to form the drawable name:
					  // 7 gives b007, 42 gives b042 and 123 gives b123. getIdentifier then looks
					  // the name up in this package.
					  if (today.get_hoursOfDay().get(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)).get_description() < 10) {
						  
						  String bgName = "net.ixroto.meteoindiretta:drawable/b00" + today.get_hoursOfDay().get(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)).get_description();

						  _weekBg.setImageResource(getResources().getIdentifier(bgName, null, null));

					  } else if (today.get_hoursOfDay().get(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)).get_description() < 100) {
						  
						  String bgName = "net.ixroto.meteoindiretta:drawable/b0" + today.get_hoursOfDay().get(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)).get_description();
						  
						  _weekBg.setImageResource(getResources().getIdentifier(bgName, null, null));

					  } else {
						  
						  String bgName = "net.ixroto.meteoindiretta:drawable/b" + today.get_hoursOfDay().get(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)).get_description();
						  
						  _weekBg.setImageResource(getResources().getIdentifier(bgName, null, null));
						  
					  }
					  
					  // With days present, the adapter also receives the current hour's
					  // temperature, cast to int, and its description code; with no days, the
					  // noDataForComune text is shown instead.
					  if (daysOfWeek.size() != 0) {
					  
						  _weekListView.setAdapter(new WeekDetailsAdapter(_activity, daysOfWeek, (int) today.get_hoursOfDay().get(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)).get_temperature(), today.get_hoursOfDay().get(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)).get_description()));
					  
					  } else {
						  
						  TextViewPlus text = (TextViewPlus) findViewById(R.id.noDataForComune);
						  text.setVisibility(View.VISIBLE);
						  
					  }
					  
					// This is the only place the dialog is closed on success, after both fetches.
					_weekProgress.dismiss();
					  
				  } else if (resultCode == 400) {
					  
						// Same error handling as the week receiver: every non-200 code dismisses
						// the dialog and shows "Error" with the code.
						_weekProgress.dismiss();
				    	myAlert.show();
				 
					  } else if (resultCode == 401) {
						  
							_weekProgress.dismiss();
					    	myAlert.show();
				 
					  } else if (resultCode == 404) {
						  
							_weekProgress.dismiss();
					    	myAlert.show();
				 
					  } else if (resultCode == 500) {
						  
							_weekProgress.dismiss();
					    	myAlert.show();
				 
					  } else {
						  
							_weekProgress.dismiss();
					    	myAlert.show();
						  
					  }
			    }

			   };
			   
			   C_F.registerReceiver(this, _dayReceiver, dayFilter);

		
    }

	/**
	 * Reads the favorite state from the table and mirrors it in both the icon (minus when
	 * favorite, plus otherwise) and the comune's 1/0 flag.
	 */
	private void checkFavorite(Comuni_table comuni) {
		
		if (comuni.isFavorite(_selectedComune.get_id_comune())) {
			
			topActionbar.setRightBtnImg(R.drawable.ico_home_preferiti_minus);
			_selectedComune.setFavorite(1);
			
		} else {
			
			topActionbar.setRightBtnImg(R.drawable.ico_home_preferiti_plus);
			_selectedComune.setFavorite(0);
			
		}
		
	}
	
	/**
	 * Flips the in-memory flag, saves the comune, then re-reads the table through checkFavorite so
	 * the icon shows what was stored.
	 */
	private void toggleFavorite() {
		
		Comuni_table comuni = new Comuni_table(_activity);
		
		if (_selectedComune.getFavorite() == 1) {
			
			_selectedComune.setFavorite(0);
			
		} else {
			
			_selectedComune.setFavorite(1);
			
		}
		
		comuni.setFavorite(_selectedComune);
		checkFavorite(comuni);
		
	}
    
   /**
    * Uses the comuni menu resource; returning true lets the menu be shown.
    */
   @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.comuni, menu);
		return true;
	}
	
	/**
	 * Each item either opens its screen, going through the interstitial path when
	 * C_F.needInterstitial is true, or shows a toast; the super result is returned in every case.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection

		int id = item.getItemId();
		switch (id) {

		case R.id.action_satelliti:

			Intent satellitiIntent = new Intent(_activity, SatellitiList.class);
			// REORDER_TO_FRONT brings an existing instance in the task forward instead of creating
			// a new one.
			satellitiIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			
			if (C_F.needInterstitial(_activity)) {
				MeteoApplication.interstitialIntent = satellitiIntent;
				MeteoApplication.showInterstitial();
			} else {
				startActivity(satellitiIntent);
			}
			
			break;
			
		case R.id.action_news:
			
			Intent news = new Intent(_activity, News.class);
			news.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			
			if (C_F.needInterstitial(_activity)) {
				MeteoApplication.interstitialIntent = news;
				MeteoApplication.showInterstitial();
			} else {
				startActivity(news);
			}
			
			break;
			
		case R.id.action_mappe:

			Intent mapIntent = new Intent(_activity, MappeList.class);
			mapIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			
			if (C_F.needInterstitial(_activity)) {
				MeteoApplication.interstitialIntent = mapIntent;
				MeteoApplication.showInterstitial();
			} else {
				startActivity(mapIntent);
			}
			
			break;
			
		case R.id.action_radar:

			Intent radar = new Intent(_activity, RadarList.class);
			
			if (C_F.needInterstitial(_activity)) {
				MeteoApplication.interstitialIntent = radar;
				MeteoApplication.showInterstitial();
			} else {
				startActivity(radar);
			}
			
			
			break;
			
		case R.id.action_terremoti:

			Intent terremoti = new Intent(_activity, TerremotiList.class);
			
			if (C_F.needInterstitial(_activity)) {
				MeteoApplication.interstitialIntent = terremoti;
				MeteoApplication.showInterstitial();
			} else {
				startActivity(terremoti);
			}

			break;

		case R.id.action_segnala:
			
			// This item only reports that the feature is not available.
			Toast.makeText(_activity, getString(R.string.not_available), Toast.LENGTH_SHORT).show();

			break;
			
		case R.id.action_info:
			
			Intent info = new Intent(_activity, Info.class);
			info.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			
			if (C_F.needInterstitial(_activity)) {
				MeteoApplication.interstitialIntent = info;
				MeteoApplication.showInterstitial();
			} else {
				startActivity(info);
			}
			
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	// INIZIO GESTIONE IN-APP PURCHASE

		private void initAd(boolean blockAds) {

			// Called from onServiceConnected with the billing answer. When ads are blocked it
			// hides the container. Otherwise it shows the container, wires the remove-ad icon and
			// loads the banner with a default AdRequest.
			adContainer = (RelativeLayout) findViewById(R.id.adContainer);

			if (blockAds) {

				adContainer.setVisibility(View.GONE);
	
			} else {
	
				adContainer.setVisibility(View.VISIBLE);
	
				// Remove Ad
				ImageView removeAd = (ImageView) findViewById(R.id.remove_ad);
				removeAd.setOnClickListener(new View.OnClickListener() {
		
					@Override
					public void onClick(View v) {
		
						Intent intent = new Intent(_activity, RemoveAds.class);
						startActivity(intent);
		
					}
				});

				AdView ad = (AdView) this.findViewById(R.id.weekOverviewAd);
				ad.loadAd(new AdRequest.Builder().build());
			}

		}

		// Binds this activity to the InApp Billing service to check in-app purchases
		private void bindService() {

			// Setting the package limits the bind to com.android.vending; mConnection above
			// receives the service once it connects.
			Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			serviceIntent.setPackage("com.android.vending");
			bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);

		}

	// FINE GESTIONE IN-APP PURCHASE
	
}
