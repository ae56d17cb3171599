/*
 * Shows the Italy weather overview as a swipeable set of pages, each an OverviewFragment created
 * for its index. On every resume it shows a non-cancelable progress dialog, registers a receiver
 * for the overview broadcast and starts a GetOverviewIta task. The receiver stores the returned
 * JSON in shared preferences, sizes the pager from the JSON's key count and installs a fresh
 * adapter, or shows an error dialog whose button closes the screen. In parallel it binds to the
 * Play Store billing service, and once connected it shows or hides the banner and passes the same
 * flag to the interstitial setup. Menu items open other sections, and zoom swaps the pager area
 * for a pinch-zoomable image.
 */
package net.ixroto.meteoindiretta;

import android.annotation.TargetApi;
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
import android.os.Build;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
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
import net.ixroto.meteoindiretta.fragments.OverviewFragment;
import net.ixroto.meteoindiretta.helpers.C_F;
import net.ixroto.meteoindiretta.threads.GetOverviewIta;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

@SuppressWarnings("unused")
public class Overview extends FragmentActivity {

	private PagerAdapter				_pagerAdapter;
	/**
	 * Public so other code can read or move the current page; onBackPressed also uses it to step
	 * back through pages.
	 */
	public ViewPager					_overviewPager;
	private ProgressDialog				_overviewProgress;

	private Activity					_activity;

	private BroadcastReceiver			_overviewReceiver;
	/**
	 * Drawable resource id set on every resume and carried across instance-state save and restore
	 * under the key "loader".
	 */
	public int							_loader;

	private boolean						zoomState                =	false;
	/**
	 * Page count from the last broadcast. It is reset to 1 before each result is parsed, so a
	 * failed parse or an error still yields a one-page pager.
	 */
	private int							pages                    =	0;
	private TopActionbar				topActionbar;
	private LinearLayout	container;
	private RelativeLayout	adContainer;
	private ImageView		zoomed;
	private BottomActionbar	bottombar;
	private IInAppBillingService	mService;

	/**
	 * Receives the billing binder bound in bindService. Ad setup waits for this callback because
	 * the ad decision is made with the connected service.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);

			// The same boolean drives both the banner in initAd and the interstitial request, so
			// the two ad kinds stay in step.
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
		setContentView(R.layout.activity_overview_ita);

		// Adds this activity to the application-wide stack kept by MeteoApplication.
		MeteoApplication.stack.add(this);

		_activity = this;
		_overviewProgress = new ProgressDialog(_activity);
		_overviewProgress.setCancelable(false);
		_overviewProgress.setMessage("Loading...");

		// Resets the stored page index to 0 here and again on every resume.
		C_F.getSharedPreference(this)
		.edit()
		.putInt("currentPage", 0)
		.commit();

		topActionbar = (TopActionbar) findViewById(R.id.overviewTopActionbar);
		topActionbar.setTopLeftOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View leftBtn) {
				finish();
			}
		});
		topActionbar.setTopLogoVisibility(View.GONE);
		topActionbar.setTopTitleVisibility(View.VISIBLE);

		container = (LinearLayout) findViewById(R.id.overview_container);
		zoomed = (ImageView) findViewById(R.id.overview_zoom);
		// The attacher is never stored, but constructing it hooks pinch-zoom handling onto the
		// zoom ImageView that zoom later fills.
		@SuppressWarnings("unused")
		PhotoViewAttacher mAttacher = new PhotoViewAttacher(zoomed);

		bottombar = (BottomActionbar) findViewById(R.id.babOverview);

		ImageView removeAd = (ImageView) findViewById(R.id.remove_ad);
		removeAd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_activity, RemoveAds.class);
				startActivity(intent);

			}
		});

		_overviewPager = (ViewPager) findViewById(R.id.view_pager);

	}

	@Override
	public void onBackPressed() {
		// Back first walks the pager back one page at a time and only leaves the activity from
		// page 0. For example, from page 2, two presses reach page 0 and a third press closes the
		// screen.
		if(_overviewPager.getCurrentItem() == 0) {
		super.onBackPressed();
		} else {
			_overviewPager.setCurrentItem(_overviewPager.getCurrentItem() - 1);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Binding happens in onResume and receiver registration also happens there, so these two
		// undo calls pair each resume with one pause.
		if (mConnection != null) unbindService(mConnection);
		unregisterReceiver(_overviewReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		C_F.callGa(this);
		bindService();
		C_F.checkMemory(this);
		_activity = this;

		C_F.getSharedPreference(_activity).edit()
		.putInt("currentPage", 0)
		.commit();

		_loader = R.drawable.preloader_meteo;
		topActionbar.setTopTitleText("Italia");
		bottombar.setSelected(2);
		long lastCorrectSync = C_F.getSharedPreference(_activity).getLong("lastCorrectSyncIta", 0);

		Calendar lastCal = Calendar.getInstance();
		lastCal.setTimeInMillis(lastCorrectSync);
		Calendar now = Calendar.getInstance();
		now.add(Calendar.HOUR_OF_DAY, -4);

		// The receiver is rebuilt on every resume because onPause unregisters the previous one.
		IntentFilter overviewFilter = new IntentFilter(C.GET_OVERVIEW_ITA);

		_overviewReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context pContext, Intent pIntent) {
				// A missing resultCode extra reads as 0, which lands in the final else branch and
				// shows the error dialog.
				int resultCode = pIntent.getIntExtra("resultCode", 0);

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_activity);
				// The dialog is built before the code is checked but shown only in the non-200
				// branches; its OK button finishes the activity.
				alertDialogBuilder.setTitle("Error" + Integer.toString(resultCode) + "!");
				alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				alertDialogBuilder.setMessage("Qualcosa è andato storto, riprova più tardi.");
				AlertDialog alertDialog = alertDialogBuilder.create();

				pages = 1;

				// On success the sync time is recorded and the raw JSON is kept under "meteoInfo".
				// The page count equals the number of top-level keys, e.g. an object with three
				// keys gives three pages.
				if (resultCode == 200) {
					Calendar nowCal = Calendar.getInstance();
					C_F.getSharedPreference(_activity).edit().putLong("lastCorrectSyncIta", nowCal.getTime().getTime()).apply();

					String countryInfo = pIntent.getStringExtra("countryInfo");

					JSONObject jCountry = null;
					try {
						jCountry = new JSONObject(countryInfo);
						pages = jCountry.length();
					} catch (JSONException e) {
						e.printStackTrace();
					}

					C_F.getSharedPreference(_activity).edit().putString("meteoInfo", countryInfo).commit();

					_overviewProgress.dismiss();

				} else if (resultCode == 400) {
					_overviewProgress.dismiss();
					alertDialog.show();
				} else if (resultCode == 401) {
					_overviewProgress.dismiss();
					alertDialog.show();
				} else if (resultCode == 404) {
					_overviewProgress.dismiss();
					alertDialog.show();
				} else {
					_overviewProgress.dismiss();
					alertDialog.show();
				}

				// A new adapter is created for every broadcast so getCount reflects the latest
				// page count.
				_pagerAdapter = null;

				System.gc();

				_pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), pages);

				_overviewPager.setAdapter(_pagerAdapter);
				// The offscreen limit equals the page count, so every page's fragment is kept
				// alive rather than recreated while swiping.
				_overviewPager.setOffscreenPageLimit(pages);
			}
		};
		C_F.registerReceiver(this, _overviewReceiver, overviewFilter);

		// The dialog stays up until the receiver dismisses it, because it was made non-cancelable
		// in onCreate.
		_overviewProgress.show();
		bottombar.setSelected(2);
		GetOverviewIta getOverviewIta = new GetOverviewIta(_activity);
		getOverviewIta.execute();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		_loader = savedInstanceState.getInt("loader");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The int is stored through putSerializable as a boxed Integer, which getInt in
		// onRestoreInstanceState reads back.
		outState.putSerializable("loader", _loader);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Adapter with a fixed page count taken from the constructor, so a new instance is needed
	 * whenever the count changes.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

		private int pages = 0;

		public ScreenSlidePagerAdapter(FragmentManager fm, int pages) {
			super(fm);

			Overview.ScreenSlidePagerAdapter.this.pages = pages;

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the fragment in its own transaction before the base class handles it, so the
			// page's fragment is taken out of its manager when it leaves the pager.
			FragmentManager manager = ((Fragment) object).getFragmentManager();
			FragmentTransaction trans = manager.beginTransaction();
			trans.remove((Fragment) object);
			trans.commit();

			super.destroyItem(container, position, object);
		}

		@Override
		public Fragment getItem(int position) {
			return OverviewFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			return pages;
		}

		@Override
		public Object instantiateItem(ViewGroup viewGroup, int index) {
			return super.instantiateItem(viewGroup, index);
		}
	}

	/**
	 * Hides the pager container, shows the image loaded from url, and temporarily turns the
	 * top-left button into an exit from zoom. Exiting restores the container and reinstates the
	 * original finish handler, so a second tap closes the screen.
	 */
	public void zoom(String url) {
		zoomState = true;
		zoomed.setVisibility(View.VISIBLE);
		container.setVisibility(View.GONE);

		ImageLoader.getInstance().displayImage(url, zoomed);

		topActionbar.setTopLeftOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View back) {
				zoomState = false;
				zoomed.setVisibility(View.GONE);
				container.setVisibility(View.VISIBLE);
				topActionbar.setTopLeftOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View back) {
						finish();
					}

				});
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.overview, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Every navigation case follows one pattern: when needInterstitial returns true the target
		// intent is parked in MeteoApplication.interstitialIntent and the interstitial is shown,
		// otherwise the activity starts directly.
		switch (id) {
		case R.id.action_satelliti:
			Intent satellitiIntent = new Intent(_activity, SatellitiList.class);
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
			// The report item only shows a notice and opens nothing.
			Toast.makeText(_activity, "Questa funzionalità non è al momento disponibile.", Toast.LENGTH_SHORT).show();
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

		}
		// Always defers to the base class, so a selected item is not reported as consumed here.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Page transition that slides pages normally to the left and fades and shrinks pages moving
	 * right. For position 0.5 the page gets alpha 0.5, translationX of minus half its width and
	 * scale 0.75 + 0.25 × 0.5 = 0.875.
	 */
	public class DepthPageTransformer implements ViewPager.PageTransformer {

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();

			// alpha, translation and scale setters need Honeycomb, so earlier versions keep the
			// default transition.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

				if (position < -1) { // [-Infinity,-1)
					// This page is way off-screen to the left.
					view.setAlpha(0);

				} else if (position <= 0) { // [-1,0]
					// Use the default slide transition when moving to the left page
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
					float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
					view.setScaleX(scaleFactor);
					view.setScaleY(scaleFactor);
				} else { // (1,+Infinity]
					// This page is way off-screen to the right.
					view.setAlpha(0);
				}
			}
		}

		/**
		 * Smallest scale a page reaches at position 1.
		 */
		private float	MIN_SCALE	= 0.75f;
	}

	/**
	 * Called from the billing callback, so it may run after the layout is visible and may run
	 * again after each rebind. When ads are not blocked it also rewires the remove-ad button and
	 * loads a banner with a default request.
	 */
	private void initAd(boolean block) {
		adContainer = (RelativeLayout) findViewById(R.id.adContainer);
		if (block) {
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

			AdView ad = (AdView) findViewById(R.id.overviewAd);
			AdRequest adRequest = new AdRequest.Builder().build();

			ad.loadAd(adRequest);
		}
	}

	private void bindService() {
		// Uses the billing service's bind action and pins the intent to the Play Store package so
		// the binding is explicit.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
	}
}
