/*
 * Shows one news article. The Post passed in the intent under "post" supplies the id and the
 * title, and GetNews in Details mode fetches the body and date. onResume binds the billing
 * service, registers the receiver built in onCreate for C.GET_NEWS, shows the progress dialog and
 * starts the request. onPause unbinds and unregisters, so each return to the screen fetches the
 * article again. On a 200 result the receiver fills the title, date and WebView; any other code
 * shows an error dialog that closes the screen.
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
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import net.ixroto.meteoindiretta.customcomponents.TopActionbar;
import net.ixroto.meteoindiretta.data.C;
import net.ixroto.meteoindiretta.data.Post;
import net.ixroto.meteoindiretta.helpers.C_F;
import net.ixroto.meteoindiretta.threads.GetNews;

public class PostDetails extends Activity {

	private IInAppBillingService 	mService;
	private WebView 				contentView;
	private TextView 				postDate;
	private TextView 				postTitle;
	/**
	 * Read once in onCreate; onResume needs it to be non-null to take the post id for the request.
	 */
	private Post 					_post;
	
	private ProgressDialog			  detailsProgress;
	private BroadcastReceiver 		  detailsReceiver;
	/**
	 * The field initialiser refers to this instance, so it is set before onCreate runs.
	 */
	private Activity 				  _activity = this;
	

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_details);
		
		TopActionbar topBar = (TopActionbar) findViewById(R.id.newsDetailsTopBar);
		topBar.setLeftBtnVisibility(View.VISIBLE);
		topBar.setTopLeftOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});
		topBar.setTopLogoVisibility(View.GONE);
		topBar.setTopTitleVisibility(View.VISIBLE);
		topBar.setTopTitleText(getString(R.string.articolo));
		ImageView removeAd = (ImageView) findViewById(R.id.remove_ad);
		removeAd.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent(_activity, RemoveAds.class);
				startActivity(intent);
			}
		});
		
		contentView = (WebView) 			findViewById(R.id.newsDetailsContent);
		// Enables pinch zoom in the article WebView.
		contentView.getSettings().setBuiltInZoomControls(true);
		postDate = 		(TextView) 			findViewById(R.id.newsDetailsDate);
		postTitle = 	(TextView) 			findViewById(R.id.newsDetailsTitle);
		
		Intent intent = 				getIntent();
		_post = (Post) 					intent.getParcelableExtra("post");
		
		detailsProgress = new ProgressDialog(_activity);
		detailsProgress.setCancelable(false);
		detailsProgress.setMessage(getString(R.string.loading));
		
		// Built once here and reused: onResume registers it and onPause unregisters it each time.
		detailsReceiver = new BroadcastReceiver() {
	         @Override public void onReceive(Context context, Intent intent) {
	             int resultCode = intent.getIntExtra("resultCode", 0);
	             if (resultCode == 200) {
	            	 String contents = intent.getStringExtra("content");
	            	 String date = intent.getStringExtra("date");
	            	 // The title comes from the Post, not from the broadcast. Html.fromHtml turns
	            	 // its markup and entities into plain text, so "A &amp; B" shows as "A & B".
	            	 postTitle.setText(Html.fromHtml(_post.getTitle()).toString());
	            	 // The HTML is loaded as UTF-8 with a null base URL, so relative links in it
	            	 // resolve against about:blank.
	            	 contentView.loadDataWithBaseURL(null, contents, "text/html", "UTF-8", null); 
	            	 postDate.setText(date);
	            	 	            	 
	            	 // The progress dialog closes only after the title, content and date are all
	            	 // set.
	            	 detailsProgress.dismiss();
	            	 
	             } else {
	            	 // Any code other than 200 gets one generic message, and pressing ok finishes
	            	 // the activity.
	            	 detailsProgress.dismiss();
	            	 AlertDialog.Builder builder = 	new AlertDialog.Builder(_activity);
			     	 builder.setMessage(getString(R.string.general_error))
					        .setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					        	@Override public void onClick(DialogInterface dialog, int which) {
					        		finish();
					        	}
					        });
					 AlertDialog dialog = 	builder.create();
					 dialog.show();
	             }
	         }
	    };
	}
	
	@Override protected void onPause() {
		super.onPause();
		if (mConnection != null) unbindService(mConnection);
		// Pairs with the registration in onResume; registering again without this would stack a
		// second receiver.
		_activity.unregisterReceiver(detailsReceiver);
	}
	
	@Override protected void onResume() {
		super.onResume();
		bindService();

		// Registering before execute means a C.GET_NEWS broadcast cannot arrive without a
		// receiver.
		IntentFilter detailsFilter = new IntentFilter(C.GET_NEWS);
		C_F.registerReceiver(_activity, detailsReceiver, detailsFilter);
		
		detailsProgress.show();
		GetNews getNews = new GetNews.Builder(_activity).setMode(GetNews.Mode.Details)
													    .setPostId(_post.getId())
													    .build();
		getNews.execute();
	}
	
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.news, menu);
		return true;
	}

	/**
	 * Each item either starts its activity at once or hands the intent to the interstitial when
	 * C_F.needInterstitial is true. No case here handles action_news.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		int id = 			item.getItemId();
		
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
	 * When block is true the ad container is hidden; otherwise it is shown, the remove-ad listener
	 * is set again and the newsDetailsAd banner is loaded.
	 */
	private void initAd(boolean block){
		RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adContainer);
    	if(block){
    		adContainer.setVisibility(View.GONE);
    	}  else {
    		adContainer.setVisibility(View.VISIBLE);
    		ImageView removeAd = (ImageView) findViewById(R.id.remove_ad);
    		removeAd.setOnClickListener(new View.OnClickListener() {
    			@Override public void onClick(View v) {
    				Intent intent = new Intent(_activity, RemoveAds.class);
    				startActivity(intent);
    			}
    		});
	        AdView ad = (AdView) findViewById(R.id.newsDetailsAd);
			ad.loadAd(new AdRequest.Builder().build());
    	}
	}
	
	/**
	 * Once bound, the binder is wrapped as IInAppBillingService and C_F.blockAds decides whether
	 * ads are blocked; that result drives both the banner and the interstitial request.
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
		 // The explicit package is needed because newer Android releases refuse bindService with
		 // an implicit service intent.
		 serviceIntent.setPackage("com.android.vending");
		 bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
	}
}
