/*
 * Shows news posts one page at a time, ten per page. The posts are requested from GetNews and
 * returned by a broadcast whose action is C.GET_NEWS. Each onResume binds the Play billing
 * service, registers the news receiver and requests the current page, and onPause undoes the first
 * two, so every return to the screen reloads the page. The arrow buttons change the page number
 * and request again, and the receiver puts the returned list on screen. The billing connection
 * decides whether the banner is shown and passes the same flag to interstitial preloading. List
 * taps and most menu items either start their activity at once or hand the intent to the
 * application's interstitial flow.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import net.ixroto.meteoindiretta.adapters.NewsAdapter;
import net.ixroto.meteoindiretta.customcomponents.BottomActionbar;
import net.ixroto.meteoindiretta.customcomponents.TopActionbar;
import net.ixroto.meteoindiretta.data.C;
import net.ixroto.meteoindiretta.data.Post;
import net.ixroto.meteoindiretta.helpers.C_F;
import net.ixroto.meteoindiretta.threads.GetNews;

public class News extends Activity {

    private ListView newsListView;
    private NewsAdapter adapter;
    private ProgressDialog newsProgress;
    /**
     * Keeps a reference to the activity so the anonymous listeners below can use it as their
     * Context.
     */
    private Activity _activity = this;
    /**
     * Replaced as a whole on each successful result, and read by the item-click handler, so it
     * always holds the list the visible adapter was built from.
     */
    private ArrayList<Post> posts;
    private ImageView previousPage, nextPage;
    /**
     * The page number sent to GetNews. It starts at 1 and is changed only by the arrow buttons.
     */
    private int page=1;
    private RelativeLayout adContainer;
    private int postsPerPage=10;
    private boolean loading = false;
    /**
     * Set once the billing service connects and cleared when it disconnects, so it is null until
     * onServiceConnected runs.
     */
    private IInAppBillingService mService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        MeteoApplication.stack.add(this);

        TopActionbar newsTopBar = (TopActionbar) findViewById(R.id.newsTopBar);
        newsTopBar.setLeftBtnVisibility(View.VISIBLE);
        newsTopBar.setTopLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        newsTopBar.setTopLogoVisibility(View.GONE);
        newsTopBar.setTopTitleVisibility(View.VISIBLE);
        newsTopBar.setTopTitleText(getString(R.string.news));

        BottomActionbar actionbar = (BottomActionbar) findViewById(R.id.newsBottomBar);
        // The same listener is set again in initAd when ads are shown; both open RemoveAds.
        ImageView removeAd= (ImageView) findViewById(R.id.remove_ad);
        removeAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_activity, RemoveAds.class);
                startActivity(intent);
            }
        });

        newsProgress = new ProgressDialog(_activity);
        // The dialog cannot be dismissed by the user, so it stays up until newsReceiver dismisses
        // it on success or on error.
        newsProgress.setCancelable(false);
        newsProgress.setMessage(getString(R.string.loading));

        previousPage = (ImageView) findViewById(R.id.news_previous_page);
        nextPage = (ImageView) findViewById(R.id.news_next_page);
        previousPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page number changes before the request is sent. The previous arrow's enabled
                // state is only updated when the result arrives.
                page--;
                getPosts();
            }
        });
        nextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page++;
                getPosts();
            }
        });


        // Starts empty so the list has an adapter before the first broadcast arrives.
        posts = new ArrayList<>();
        adapter = new NewsAdapter(_activity, posts);
        newsListView = (ListView) findViewById(R.id.newsMainList);
        newsListView.setAdapter(adapter);
        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the current posts field, which matches the adapter the
                // receiver last set on the list.
                Post post = posts.get(position);
                Intent intent = new Intent(_activity, PostDetails.class);
                intent.putExtra("post",post);
                // When an interstitial is due, the intent is parked on the application so it can
                // be started after the ad. Otherwise PostDetails opens right away.
                if(C_F.needInterstitial(_activity)){
                    MeteoApplication.interstitialIntent = intent;
                    MeteoApplication.showInterstitial();
                }else{

                    startActivity(intent);
                }

            }
        });


    }

    private BroadcastReceiver newsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing resultCode reads as 0, so anything other than an explicit 200 takes the
            // error branch.
            if(intent.getIntExtra("resultCode", 0)==200){
                posts = intent.getParcelableArrayListExtra("posts");
                adapter.notifyDataSetChanged();
                // A new adapter is built on the new list so the ListView shows the received page.
                newsListView.setAdapter(new NewsAdapter(_activity, posts));

                newsProgress.dismiss();
                // Only the previous arrow is toggled: on page 1 it is disabled and greyed out, on
                // any later page it is enabled again. The next arrow is never changed here.
                if(page == 1){
                    previousPage.setEnabled(false);
                    previousPage.setBackgroundResource(R.drawable.disabled_element);
                }else{
                    previousPage.setEnabled(true);
                    previousPage.setBackgroundResource(R.drawable.home_header_bg_selector);
                }
            }else{
                newsProgress.dismiss();
                // On failure, the dialog's OK button closes the whole activity rather than
                // retrying.
                AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
                builder.setMessage(getString(R.string.general_error))
                        .setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        if (mConnection != null) {
            // Pairs with bindService in onResume, so every resume opens a fresh connection.
            unbindService(mConnection);
        }
        // Registered in onResume, so results that arrive while the activity is paused are not
        // delivered here.
        _activity.unregisterReceiver(newsReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindService();
        C_F.checkMemory(this);
        IntentFilter newsFilter = new IntentFilter(C.GET_NEWS);
        C_F.registerReceiver(_activity, newsReceiver, newsFilter);
        // Reloads the current page on each resume, for example when coming back from PostDetails.
        getPosts();
    }

    private void getPosts(){
        // The dialog is shown before the request is sent, and both branches of newsReceiver
        // dismiss it.
        newsProgress.show();
        GetNews.Builder newsBuilder = new GetNews.Builder(_activity);
        // Requests one page of postsPerPage items for the current page number. The result is
        // handled by newsReceiver, which listens for C.GET_NEWS.
        newsBuilder.setMode(GetNews.Mode.Page).setItemsPerPage(postsPerPage).setPageNumber(page).build().execute();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.news, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each item builds an intent and sends it through the same interstitial check as list
        // taps. Satellites, maps and info add REORDER_TO_FRONT so an existing instance is brought
        // forward; radar and terremoti do not.
        switch(id){
            case R.id.action_satelliti:
                Intent satellitiIntent = new Intent(_activity, SatellitiList.class);
                satellitiIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                if(C_F.needInterstitial(_activity)){
                    MeteoApplication.interstitialIntent = satellitiIntent;
                    MeteoApplication.showInterstitial();
                }else{
                    startActivity(satellitiIntent);
                }

                break;
            case R.id.action_mappe:
                Intent mapIntent = new Intent(_activity, MappeList.class);
                mapIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                if(C_F.needInterstitial(_activity)){
                    MeteoApplication.interstitialIntent = mapIntent;
                    MeteoApplication.showInterstitial();
                }else{
                    startActivity(mapIntent);
                }

            break;
            case R.id.action_radar:
                Intent radar = new Intent(_activity, RadarList.class);
                if(C_F.needInterstitial(_activity)){
                    MeteoApplication.interstitialIntent = radar;
                    MeteoApplication.showInterstitial();
                }else{
                    startActivity(radar);
                }
                break;
            case R.id.action_terremoti:
                Intent terremoti = new Intent(_activity, TerremotiList.class);
                if(C_F.needInterstitial(_activity)){
                    MeteoApplication.interstitialIntent = terremoti;
                    MeteoApplication.showInterstitial();
                }else {

                    startActivity(terremoti);
                }
                break;
            case R.id.action_segnala:
                // This item only shows a short toast and opens nothing.
                Toast.makeText(_activity,"Questa funzionalità non è al momento disponibile.", Toast.LENGTH_SHORT).show();
                break;
            case R.id.action_info:
                Intent info = new Intent(_activity, Info.class);
                info.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                if(C_F.needInterstitial(_activity)){
                    MeteoApplication.interstitialIntent = info;
                    MeteoApplication.showInterstitial();
                }else {
                    startActivity(info);

                }
                break;
        }

        // The superclass result is returned for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }

    private ServiceConnection mConnection = new ServiceConnection(){

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the raw binder in the AIDL interface so C_F.blockAds can query purchases
            // through it.
            mService = IInAppBillingService.Stub.asInterface(service);
            boolean adVisibile = C_F.blockAds(_activity, mService);
            initAd(adVisibile);
            // The same flag drives interstitial preloading, so the banner and the interstitials
            // follow one billing check.
            MeteoApplication.requestNewInterstitial(_activity, adVisibile);

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is dropped; the banner keeps whatever visibility it was last
            // given.
            mService = null;
        }
    };

    // adVisibile is true when ads are blocked and the banner must be hidden
    private void initAd(boolean adVisibile){
        adContainer = (RelativeLayout) findViewById(R.id.adContainer);
        // When true, the container is hidden and no ad is requested. When false, it is shown, the
        // remove button is wired and a banner is loaded.
        if(adVisibile){
            adContainer.setVisibility(View.GONE);
        }else {
            adContainer.setVisibility(View.VISIBLE);
            ImageView removeAd= (ImageView) findViewById(R.id.remove_ad);
            removeAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(_activity, RemoveAds.class);
                    startActivity(intent);
                }
            });

            AdView ad = (AdView) findViewById(R.id.newsAd);
            // A default request with no targeting options.
            AdRequest adRequest = new AdRequest.Builder().build();
            ad.loadAd(adRequest);
        }
    }

    private void bindService(){
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Android 5.0 and later refuse to bind services through implicit intents, so the intent is
        // pinned to the Play Store package.
        serviceIntent.setPackage("com.android.vending");
        // BIND_AUTO_CREATE starts the service if it is not running. onServiceConnected then runs
        // asynchronously, so banner setup happens after onResume has returned.
        bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

}
