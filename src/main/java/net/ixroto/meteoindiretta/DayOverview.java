/*
 * Shows a week of daily forecasts for one municipality as swipeable pages, with a full-screen
 * background image picked from one hour's forecast description code. onCreate builds the views and
 * shows a blocking progress dialog. Each onResume binds the billing service, refreshes the
 * favorite button, starts GetDayDetails and registers a receiver for C.GET_DAY_DETAILS. A 200
 * result builds the pager, wires page selection to the background image and dismisses the dialog;
 * any other code shows an error dialog. onPause unbinds and unregisters, so every resume fetches
 * again, and saved instance state carries the shown day, the week list and the description codes.
 */
package net.ixroto.meteoindiretta;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;

import net.ixroto.meteoindiretta.customcomponents.BottomActionbar;
import net.ixroto.meteoindiretta.customcomponents.TopActionbar;
import net.ixroto.meteoindiretta.data.C;
import net.ixroto.meteoindiretta.data.DayDetails;
import net.ixroto.meteoindiretta.data.HourDetails;
import net.ixroto.meteoindiretta.db.Comuni_table;
import net.ixroto.meteoindiretta.fragments.DayOverviewFragment;
import net.ixroto.meteoindiretta.helpers.C_F;
import net.ixroto.meteoindiretta.threads.GetDayDetails;

public class DayOverview extends FragmentActivity {

	/**
	 * Not cancelable, so the user waits until the receiver dismisses it; every result branch in
	 * the receiver dismisses it.
	 */
	private ProgressDialog _overviewProgress;
	private Activity _activity;
	private BroadcastReceiver _dayReceiver;
	public ViewPager _overviewPager;
	private PagerAdapter _pagerAdapter;
	public ImageView _overviewBg;
	/**
	 * One description code per day: today's comes from the current hour, every other day's from
	 * hour 12.
	 */
	private int[] descriptions;
	private BottomActionbar bottomBar;

	private int idComune;

	private TopActionbar topActionbar;

	/**
	 * Index of the day on screen: taken from the launching intent, updated on each page selection
	 * and carried across re-creation by the saved state.
	 */
	private int _currentItem;

	/**
	 * One DayDetails per page; null until the first successful broadcast, unless restored from
	 * saved state.
	 */
	public ArrayList<DayDetails> weekOverview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_day_overview);

		MeteoApplication.stack.add(this);

		_activity = this;
		_overviewProgress = new ProgressDialog(_activity);
		_overviewProgress.setCancelable(false);
		_overviewProgress.setMessage("Loading...");
		_overviewProgress.show();

		_overviewBg = (ImageView) findViewById(R.id.dayOverviewBg);
		
		// Reset currentPage in sharedPreference
		SharedPreferences sp = C_F.getSharedPreference(_activity);
		// commit() writes synchronously, so the reset is stored before any page reads it.
		sp.edit().putInt("currentPage", 0).commit();

		bottomBar = (BottomActionbar) findViewById(R.id.dayOverviewBottomBar);
		topActionbar = (TopActionbar) findViewById(R.id.dayOverviewTopBar);

		// Listeners
		topActionbar.setTopLeftOnClickListener(new OnClickListener() {
			public void onClick(View leftBtn) {
				finish();
			}
		});

		C_F.getSharedPreference(_activity).getBoolean("paid", false);
		ImageView removeAd = (ImageView) findViewById(R.id.remove_ad);
		// initAd attaches the same listener again when ads end up visible.
		removeAd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_activity, RemoveAds.class);
				startActivity(intent);
			}
		});

		_overviewPager = (ViewPager) findViewById(R.id.dayOverview_pager);
		// Read once: later the page change listener and a re-created screen's state keep the day
		// that is shown.
		_currentItem = getIntent().getIntExtra("position", 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mConnection != null) {
			unbindService(mConnection);
		}
		// Pairs with the registration at the end of onResume; a new receiver object is created on
		// every resume, so this always removes the latest one.
		unregisterReceiver(_dayReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		C_F.callGa(this);

		// Binding is redone on every resume because onPause unbinds; ad visibility is decided
		// later, in mConnection's callback.
		bindService();

		// Get information for action bar
		idComune = getIntent().getIntExtra("idComune", 0);
		String provincia = getIntent().getStringExtra("provincia");
		String nome = getIntent().getStringExtra("nomeComune");

		Comuni_table myTable = new Comuni_table(this);
		checkFavorite(myTable);
		String name = myTable.getComuneName(idComune);
		String capitalizedName = name.substring(0, 1).toUpperCase()
				+ name.substring(1);

		// Set TopActionbar
		topActionbar.setTopLogoVisibility(View.GONE);
		topActionbar.setTopTitleVisibility(View.VISIBLE);
		// Capitalizes only the first letter and appends provincia with no separator, e.g. nome
		// "roma" and provincia "(RM)" give "Roma(RM)".
		topActionbar.setTopTitleText(nome.substring(0, 1).toUpperCase() + nome.substring(1)+ provincia);
		topActionbar.setRightBtnVisibility(View.VISIBLE);
		topActionbar.setTopRightOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				toggleFavorite();
			}
		});

		// Pull week detail information
		GetDayDetails getDayDetails = new GetDayDetails(_activity, idComune);
		// The result does not come back from this call; the receiver registered below handles the
		// C.GET_DAY_DETAILS broadcast.
		getDayDetails.execute();

		IntentFilter dayFilter = new IntentFilter(C.GET_DAY_DETAILS);

		_dayReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context pContext, Intent pIntent) {
				// A missing extra yields 0, which falls into the final else and shows "Error 0".
				int resultCode = pIntent.getIntExtra("resultCode", 0);
				Builder alertBuilder = new AlertDialog.Builder(_activity);
				alertBuilder.setTitle("ERROR");
				alertBuilder.setMessage("Error " + resultCode);
				alertBuilder.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				// Built on every broadcast but shown only when the code is not 200.
				final AlertDialog myAlert = alertBuilder.create();
				if (resultCode == 200) {
					// The list's size fixes the number of pages, and each position maps to the
					// same index in this list.
					weekOverview = (ArrayList<DayDetails>) pIntent.getSerializableExtra("weekDetails");

					_pagerAdapter = new ScreenSlidePagerAdapter(
							getSupportFragmentManager(), weekOverview.size(), weekOverview);
					_overviewPager.setAdapter(_pagerAdapter);

					// Set current week/item
					_overviewPager.setCurrentItem(_currentItem);

					descriptions = new int[weekOverview.size()];

					for (int i = 0; i < weekOverview.size(); i++) {

						if (i == 0) {
							// The hour list is indexed by hour of day, so at 14:30 today's code
							// comes from index 14.
							descriptions[i] = weekOverview.get(i).get_hoursOfDay().get(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)).get_description();
						} else {
							descriptions[i] = weekOverview.get(i).get_hoursOfDay().get(12).get_description();
						}
					}

					// Handle page change
					_overviewPager.setOnPageChangeListener(new OnPageChangeListener() {

						@Override
						public void onPageScrollStateChanged(int arg0) {
						}

						@Override
						public void onPageScrolled(int arg0, float arg1,
								int arg2) {
						}

						@Override
						public void onPageSelected(int position) {
							// Kept so onSaveInstanceState stores the day that is on screen.
							_currentItem = position;
							// Placeholder; both branches below overwrite it.
							int descInt = weekOverview.get(position)
									.get_hoursOfDay().get(9).get_description();

							// Select page and image description from original array
							// depending on time

							if (position == 0) {
								// Today uses the middle hour of the current six-hour block: hours
								// 0-5 read index 3, 6-11 read 9, 12-17 read 15, 18-23 read 21, so
								// at 19:00 index 21 is used. Other days always use index 9.
								switch (Calendar.getInstance().get(
										Calendar.HOUR_OF_DAY)) {
								case 0:
								case 1:
								case 2:
								case 3:
								case 4:
								case 5:
									descInt = weekOverview.get(position)
											.get_hoursOfDay().get(3)
											.get_description();
									break;
								case 6:
								case 7:
								case 8:
								case 9:
								case 10:
								case 11:
									descInt = weekOverview.get(position)
											.get_hoursOfDay().get(9)
											.get_description();
									break;
								case 12:
								case 13:
								case 14:
								case 15:
								case 16:
								case 17:
									descInt = weekOverview.get(position)
											.get_hoursOfDay().get(15)
											.get_description();
									break;
								case 18:
								case 19:
								case 20:
								case 21:
								case 22:
								case 23:
									descInt = weekOverview.get(position)
											.get_hoursOfDay().get(21)
											.get_description();
								}
							} else {
								descInt = weekOverview.get(position)
										.get_hoursOfDay().get(9)
										.get_description();
							}

							String desc = Integer.toString(descInt);

							// Left-pads to three digits, e.g. 7 becomes "007", 42 becomes "042"
							// and 123 stays "123", matching drawable names such as "b042".
							if (descInt < 100) {
								desc = "0" + desc;
								if (descInt < 10) {
									desc = "0" + desc;
								}
							}

							// get id
							_overviewBg
									.setImageResource(getResources()
											.getIdentifier(
													"b" + desc,
													"drawable",
													"net.ixroto.meteoindiretta"));
						}

					});
					// Sets the background for the page chosen by setCurrentItem, since that
					// selection fired no listener.
					initPage();
					_overviewProgress.dismiss();

					// handle error code
				} else if (resultCode == 400) {
					_overviewProgress.dismiss();
					myAlert.show();
				} else if (resultCode == 401) {
					_overviewProgress.dismiss();
					myAlert.show();
				} else if (resultCode == 404) {
					_overviewProgress.dismiss();
					myAlert.show();
				} else if (resultCode == 500) {
					_overviewProgress.dismiss();
					myAlert.show();
				} else {
					_overviewProgress.dismiss();
					myAlert.show();
				}
			}
		};
		// Registered through the C_F helper; onPause removes it.
		C_F.registerReceiver(this, _dayReceiver, dayFilter);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate and before onResume, so the restored index is what setCurrentItem
		// uses once the refetched data arrives. The refetch also replaces weekOverview.
		_currentItem = savedInstanceState.getInt("currentItem");
		weekOverview = (ArrayList<DayDetails>) savedInstanceState
				.getSerializable("weekOverview");
		descriptions = savedInstanceState.getIntArray("descriptions");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("currentItem", _currentItem);
		outState.putSerializable("weekOverview", weekOverview);
		// descriptions is still null if state is saved before any successful result; the bundle
		// stores that null.
		outState.putIntArray("descriptions", descriptions);
		super.onSaveInstanceState(outState);
	}

	/**
	 * When page ready show correct image
	 */
	private void initPage() {
		// Reads the page the pager is showing right after setCurrentItem(_currentItem).
		int position = _overviewPager.getCurrentItem();

		// Same hour choice as onPageSelected (index 9 by default, six-hour blocks for today), so a
		// change to one should be made in both.
		int descInt = weekOverview.get(position).get_hoursOfDay().get(9)
				.get_description();

		// Select page and image description from original array
		// depending on time

		if (position == 0) {
			switch (Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				descInt = weekOverview.get(position).get_hoursOfDay().get(3)
						.get_description();
				break;
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
				descInt = weekOverview.get(position).get_hoursOfDay().get(9)
						.get_description();
				break;
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
				descInt = weekOverview.get(position).get_hoursOfDay().get(15)
						.get_description();
				break;
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
				descInt = weekOverview.get(position).get_hoursOfDay().get(21)
						.get_description();
			}
		} else {
			descInt = weekOverview.get(position).get_hoursOfDay().get(9)
					.get_description();
		}

		// Same three-digit padding as in the page listener, e.g. 5 gives "005".
		String desc = Integer.toString(descInt);

		if (descInt < 100) {
			desc = "0" + desc;
			if (descInt < 10) {
				desc = "0" + desc;
			}
		}

		// get id
		_overviewBg
				.setImageResource(getResources().getIdentifier(
						"b" + desc,
						"drawable", "net.ixroto.meteoindiretta"));

	}

	// TOP ACTIONBAR
	/**
	 * Check if city is favorite
	 */
	private boolean checkFavorite(Comuni_table comuni) {
		// Sets the right button to the minus icon when the municipality is a favorite and to the
		// plus icon otherwise, then returns that state.
		boolean favState = comuni.isFavorite(idComune);
		if (favState) {
			topActionbar.setRightBtnImg(R.drawable.ico_home_preferiti_minus);
		} else {
			topActionbar.setRightBtnImg(R.drawable.ico_home_preferiti_plus);
		}
		return favState;
	}

	private void toggleFavorite() {
		Comuni_table comuni = new Comuni_table(_activity);

		// The first call reads the stored state and flips it to 0 or 1; the second call redraws
		// the icon from the newly stored value.
		if (checkFavorite(comuni)) {
			comuni.setFavorite(idComune, 0);
		} else {
			comuni.setFavorite(idComune, 1);
		}
		checkFavorite(comuni);
	}

	// MENU
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.comuni, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		Intent intent;
		// Each navigation entry except segnala works the same way: when C_F.needInterstitial says
		// so, the intent is stored in MeteoApplication.interstitialIntent and the interstitial is
		// shown; otherwise the activity starts directly. The radar and TerremotiList entries add
		// no REORDER_TO_FRONT flag.
		switch (id) {

		// Satellites
		case R.id.action_satelliti:
			intent = new Intent(_activity, SatellitiList.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			if (C_F.needInterstitial(_activity)) {
				MeteoApplication.interstitialIntent = intent;
				MeteoApplication.showInterstitial();
			} else {
				startActivity(intent);
			}
			break;

		case R.id.action_news:
			intent = new Intent(_activity, News.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			if (C_F.needInterstitial(_activity)) {
				MeteoApplication.interstitialIntent = intent;
				MeteoApplication.showInterstitial();
			} else {
				startActivity(intent);
			}
			break;
		// Maps
		case R.id.action_mappe:
			intent = new Intent(_activity, MappeList.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			if (C_F.needInterstitial(_activity)) {
				MeteoApplication.interstitialIntent = intent;
				MeteoApplication.showInterstitial();
			} else {
				startActivity(intent);
			}
			break;

		case R.id.action_radar:
			intent = new Intent(_activity, RadarList.class);
			if (C_F.needInterstitial(_activity)) {
				MeteoApplication.interstitialIntent = intent;
				MeteoApplication.showInterstitial();
			} else {
				startActivity(intent);
			}			
			break;

		case R.id.action_terremoti:
			intent = new Intent(_activity, TerremotiList.class);
			if (C_F.needInterstitial(_activity)) {
				MeteoApplication.interstitialIntent = intent;
				MeteoApplication.showInterstitial();
			} else {
				startActivity(intent);
			}			
			break;
		case R.id.action_segnala:
			// Only shows a short Italian notice that the feature is not available.
			Toast.makeText(_activity,
					"Questa funzionalità non è al momento disponibile.",
					Toast.LENGTH_SHORT).show();
			break;

		case R.id.action_info:
			intent = new Intent(_activity, Info.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			if (C_F.needInterstitial(_activity)) {
				MeteoApplication.interstitialIntent = intent;
				MeteoApplication.showInterstitial();
			} else {
				startActivity(intent);
			}			
			break;
		}
		// Returns the superclass result instead of true, even for handled items.
		return super.onOptionsItemSelected(item);
	}

	// ADS
	private RelativeLayout adContainer;
	private IInAppBillingService mService;

	/**
	 * Once the billing service connects, C_F.blockAds decides from it whether ads are blocked.
	 * That one flag drives both the banner and the interstitial request.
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
			// Clears the reference so a dropped connection is not used.
			mService = null;
		}
	};

	/**
	 * When paid is true the whole ad container is hidden; otherwise it is shown, the remove-ad
	 * listener is attached and a banner request is loaded.
	 */
	private void initAd(boolean paid) {
		// Container ad
		adContainer = (RelativeLayout) findViewById(R.id.adContainer);

		if (paid) {
			adContainer.setVisibility(View.GONE);
		} else {
			adContainer.setVisibility(View.VISIBLE);

			ImageView removeAd = (ImageView) findViewById(R.id.remove_ad);
			removeAd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(_activity, RemoveAds.class);
					startActivity(intent);
				}
			});

			AdView ad = (AdView) findViewById(R.id.dayOverviewAd);
			AdRequest adRequest = new AdRequest.Builder().build();
			ad.loadAd(adRequest);
		}
	}

	private void bindService() {
		// The explicit package makes the service intent explicit, which bindService requires on
		// newer Android versions.
		Intent serviceIntent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Adapter per il page viewer, una pagina per ogni giorno.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Fixed at construction from the list size, so a new list needs a new adapter, as the
		 * receiver does.
		 */
		private int pages;
		private ArrayList<DayDetails> _weekOverview;

		public ScreenSlidePagerAdapter(FragmentManager fm, int pages,
				ArrayList<DayDetails> weekDetails) {
			super(fm);
			this.pages = pages;
			this._weekOverview = weekDetails;
		}

		@Override
		public Fragment getItem(int position) {
			// Creates the fragment for one day from that day's DayDetails and its index; this
			// adapter type may destroy off-screen fragments and call getItem again.
			return DayOverviewFragment.newInstance(
					_weekOverview.get(position), position);
		}

		public int getCount() {
			return this.pages;
		}

		/**
		 * Only delegates to the superclass.
		 */
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
	}

	@SuppressLint("NewApi")
	public class DepthPageTransformer implements ViewPager.PageTransformer {
		/**
		 * Scale reached by a page at position 1, fully to the right.
		 */
		private float MIN_SCALE = 0.75f;

		/**
		 * position is the page's offset from the centre in page widths. For 0.5: alpha 0.5, shift
		 * of minus half the width, and scale 0.75 + 0.25 * 0.5 = 0.875.
		 */
		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();

			// Pages to the left slide normally; pages coming in from the right stay in place under
			// the current page while fading and shrinking.
			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.
				view.setAlpha(0);

			} else if (position <= 0) { // [-1,0]
				// Use the default slide transition when moving to the left
				// page
				view.setAlpha(1);
				view.setTranslationX(0);
				view.setScaleX(1);
				view.setScaleY(1);

			} else if (position <= 1) { // (0,1]
				// Fade the page out.
				view.setAlpha(1 - position);

				// Counteract the default slide transition
				view.setTranslationX(pageWidth * -position);

				// Scale the page down (between MIN_SCALE and 1)
				float scaleFactor = MIN_SCALE + (1 - MIN_SCALE)
						* (1 - Math.abs(position));
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);

			} else { // (1,+Infinity]
				// This page is way off-screen to the right.
				view.setAlpha(0);
			}
		}
	}

}
