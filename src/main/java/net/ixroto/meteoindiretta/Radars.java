/*
 * Displays one radar as an image in a WebView, with six labels that switch between the radar's own
 * image and five images from a loaded list (3h, 6h, 12h, 24h, 48h). The chosen RadarItem arrives
 * as the "radar" extra. On each resume the activity binds billing, registers mRadarReceiver for
 * C.GET_RADARS, shows a new progress dialog and starts GetRadarIta. When the broadcast arrives,
 * the receiver stores the list and simulates a tap on the current label, which highlights it
 * through setSelected and loads the image through setImage. setImage maps the stored label text to
 * a URL. Billing drives the ads as on the list screen: C_F.blockAds decides both the banner and
 * the interstitial request.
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

import java.util.ArrayList;

import net.ixroto.meteoindiretta.customcomponents.BottomActionbar;
import net.ixroto.meteoindiretta.customcomponents.TopActionbar;
import net.ixroto.meteoindiretta.data.C;
import net.ixroto.meteoindiretta.data.Radar;
import net.ixroto.meteoindiretta.data.RadarItem;
import net.ixroto.meteoindiretta.helpers.C_F;
import net.ixroto.meteoindiretta.threads.GetRadarIta;

public class Radars extends Activity {

    /**
     * Kept so anonymous listeners and the receiver can use the activity as a Context directly.
     */
    private Activity                mActivity = this;
    /**
     * Set when the billing service connects and cleared on disconnect. It is only used for the ad
     * decision.
     */
    private IInAppBillingService    mService;

    private ProgressDialog          mProgress;
    /**
     * Filled by mRadarReceiver. setImage reads positions 0 to 4 for 3h to 48h, so the list must
     * hold at least five entries before an hour label is tapped. It is null until the first
     * broadcast.
     */
    private ArrayList<Radar>        mRadars;

    /**
     * The radar chosen on the list screen. Its getImg() is the image for any selection that
     * matches no hour case.
     */
    private RadarItem               currentRadar;

    private ImageView               mLoader;
    private WebView                 mWebView;
    private TextView                current;
    private TextView                hour3;
    private TextView                hour6;
    private TextView                hour12;
    private TextView                hour24;
    private TextView                hour48;
    /**
     * Text of the chosen label, compared by setImage with the literals 3h, 6h, 12h, 24h and 48h.
     */
    private String                  selection = "";

    private RelativeLayout          adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radars);

        TopActionbar topBar = (TopActionbar) this.findViewById(R.id.radarsTopBar);
        topBar.setTopLogoVisibility(View.GONE);
        topBar.setTopTitleVisibility(View.VISIBLE);
        topBar.setTopTitleText(getString(R.string.radar));
        topBar.setTopLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must be present, because setImage's default branch calls getImg() on it.
        currentRadar = (RadarItem) getIntent().getSerializableExtra("radar");

        ImageView removeAd = (ImageView) this.findViewById(R.id.remove_ad);
        removeAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mActivity, RemoveAds.class);
                startActivity(i);
            }
        });

        BottomActionbar actionbar = (BottomActionbar) this.findViewById(R.id.radarsBottomBar);

        mLoader = (ImageView) this.findViewById(R.id.radarsLoader);
        mWebView = (WebView) this.findViewById(R.id.radarsImage);

        current = (TextView) this.findViewById(R.id.radarsCurrent);
        hour3 = (TextView) this.findViewById(R.id.radarsHour3);
        hour6 = (TextView) this.findViewById(R.id.radarsHour6);
        hour12 = (TextView) this.findViewById(R.id.radarsHour12);
        hour24 = (TextView) this.findViewById(R.id.radarsHour24);
        hour48 = (TextView) this.findViewById(R.id.radarsHour48);
        // Initial value only; each broadcast resets it through current.performClick.
        selection = getString(R.string.radars_hour_current);

        // All six labels follow the same three steps: highlight the label, store its string as
        // selection, then reload. selection has to be set before setImage reads it, or the
        // previous image would load.
        current.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(current);
                selection = getString(R.string.radars_hour_current);
                setImage();
            }
        });

        // Picks the 3h entry, provided the radars_hour_3 string equals the literal "3h" that
        // setImage tests; otherwise the default image loads.
        hour3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(hour3);
                selection = getString(R.string.radars_hour_3);
                setImage();
            }
        });

        hour6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(hour6);
                selection = getString(R.string.radars_hour_6);
                setImage();
            }
        });

        hour12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(hour12);
                selection = getString(R.string.radars_hour_12);
                setImage();
            }
        });

        hour24.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(hour24);
                selection = getString(R.string.radars_hour_24);
                setImage();
            }
        });

        hour48.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(hour48);
                selection = getString(R.string.radars_hour_48);
                setImage();
            }
        });
    }

    @Override
    protected void onPause() {
        // Releases the binding and the receiver made in onResume, so each visible period holds
        // exactly one of each.
        super.onPause();
        if(mConnection != null)
            unbindService(mConnection);
        mActivity.unregisterReceiver(mRadarReceiver);
        // A broadcast that comes while paused is lost, so this dialog would never close. onResume
        // shows a new one and loads again.
        mProgress.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding again on every resume means onServiceConnected, and so the ad decision, runs
        // again each time the screen returns.
        bindService();

        // The receiver is registered before the load starts, so the result broadcast finds a
        // listener.
        IntentFilter iff = new IntentFilter(C.GET_RADARS);
        C_F.registerReceiver(mActivity, mRadarReceiver, iff);
        // A fresh dialog each resume, since onPause dismisses the previous one.
        initProgress();
        mProgress.show();

        // Starts a new load on every resume. When its result arrives, the view is reset to the
        // current image.
        GetRadarIta ita = new GetRadarIta(mActivity);
        ita.execute();
    }

    /**
     * Example: with selection "12h" the switch takes mRadars.get(2).getUrl(). With the
     * current-label text, which matches no case, the default takes currentRadar.getImg(). Listing
     * default first changes nothing, because it still runs only when no case matches.
     */
    private void setImage() {
        String url;
        switch(selection) {
            default:
                url = currentRadar.getImg();
                break;
            case "3h":
                url = mRadars.get(0).getUrl();
                break;
            case "6h":
                url = mRadars.get(1).getUrl();
                break;
            case "12h":
                url = mRadars.get(2).getUrl();
                break;
            case "24h":
                url = mRadars.get(3).getUrl();
                break;
            case "48h":
                url = mRadars.get(4).getUrl();
                break;
        }
        // The WebView fetches the URL itself, replacing whatever it showed before.
        mWebView.loadUrl(url);
    }

    /**
     * Builds a non-cancelable dialog that only the receiver or onPause can close.
     */
    private void initProgress() {
        mProgress = new ProgressDialog(mActivity);
        mProgress.setMessage(getString(R.string.loading));
        mProgress.setCancelable(false);
    }

    /**
     * Resets all six labels to a transparent background, white text and a black shadow of radius 2
     * with no offset. It then inverts the given label to a white background with black text,
     * keeping its shadow.
     */
    private void setSelected(TextView txt) {
        current.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        hour3.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        hour6.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        hour12.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        hour24.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        hour48.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        current.setTextColor(getResources().getColor(android.R.color.white));
        hour3.setTextColor(getResources().getColor(android.R.color.white));
        hour6.setTextColor(getResources().getColor(android.R.color.white));
        hour12.setTextColor(getResources().getColor(android.R.color.white));
        hour24.setTextColor(getResources().getColor(android.R.color.white));
        hour48.setTextColor(getResources().getColor(android.R.color.white));

        current.setShadowLayer(2,0,0,getResources().getColor(android.R.color.black));
        hour3.setShadowLayer(2,0,0,getResources().getColor(android.R.color.black));
        hour6.setShadowLayer(2,0,0,getResources().getColor(android.R.color.black));
        hour12.setShadowLayer(2,0,0,getResources().getColor(android.R.color.black));
        hour24.setShadowLayer(2,0,0,getResources().getColor(android.R.color.black));
        hour48.setShadowLayer(2,0,0,getResources().getColor(android.R.color.black));

        txt.setBackgroundColor(getResources().getColor(android.R.color.white));
        txt.setTextColor(getResources().getColor(android.R.color.black));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.radars, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Same menu handling as the list screen: each section opens through the interstitial gate,
        // with REORDER_TO_FRONT on every section except TerremotiList.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_satelliti:
                Intent satelliti = new Intent(mActivity, SatellitiList.class);
                satelliti.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                if(C_F.needInterstitial(mActivity)) {
                    MeteoApplication.interstitialIntent = satelliti;
                    MeteoApplication.showInterstitial();
                }
                else
                    startActivity(satelliti);
                break;
            case R.id.action_news:
                Intent news = new Intent(mActivity, News.class);
                news.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                if(C_F.needInterstitial(mActivity)) {
                    MeteoApplication.interstitialIntent = news;
                    MeteoApplication.showInterstitial();
                }
                else
                    startActivity(news);
                break;
            case R.id.action_mappe:
                Intent mappe = new Intent(mActivity, MappeList.class);
                mappe.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                if(C_F.needInterstitial(mActivity)) {
                    MeteoApplication.interstitialIntent = mappe;
                    MeteoApplication.showInterstitial();
                }
                else
                    startActivity(mappe);
                break;
            case R.id.action_terremoti:
                Intent terremoti = new Intent(mActivity, TerremotiList.class);
                if(C_F.needInterstitial(mActivity)) {
                    MeteoApplication.interstitialIntent = terremoti;
                    MeteoApplication.showInterstitial();
                }
                else
                    startActivity(terremoti);
                break;
            case R.id.action_segnala:
                // This item only shows a short toast saying the feature is not available.
                Toast.makeText(mActivity, "Questa funzionalità non è al momento disponibile.", Toast.LENGTH_SHORT).show();
                break;
            case R.id.action_info:
                Intent info = new Intent(mActivity, Info.class);
                info.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                if(C_F.needInterstitial(mActivity)) {
                    MeteoApplication.interstitialIntent = info;
                    MeteoApplication.showInterstitial();
                }
                else
                    startActivity(info);
                break;
            default:
                break;
        }

        // The superclass result is returned whether or not the item was handled above.
        return super.onOptionsItemSelected(item);
    }

    //Responses

    private BroadcastReceiver mRadarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unchecked cast of the "radars" extra. No result code is checked here, so any
            // C.GET_RADARS broadcast is taken as data.
            mRadars = (ArrayList<Radar>) intent.getSerializableExtra("radars");
            // Closed before the click, so the dialog is gone even if the image load is slow.
            mProgress.dismiss();
            // Runs the current label's listener, so after each load the highlight and the image
            // always go back to the radar's own picture.
            current.performClick();
        }
    };

    private void initAd(boolean blockAd) {
        // Called from onServiceConnected: the container is hidden when blockAd is true and shown
        // with a fresh banner request otherwise.
        adContainer = (RelativeLayout) this.findViewById(R.id.adContainer);

        if(blockAd) {
            adContainer.setVisibility(View.GONE);
        }
        else {
            adContainer.setVisibility(View.VISIBLE);

            ImageView remove_ad = (ImageView) findViewById(R.id.remove_ad);
            remove_ad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mActivity, RemoveAds.class);
                    startActivity(i);
                }
            });

            // The banner view on this screen is radarsAd, and it is loaded with a plain AdRequest
            // each time billing connects.
            AdView mAdView = (AdView) this.findViewById(R.id.radarsAd);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    //Billing
    private void bindService() {
        // setPackage makes the service intent explicit, which Android requires when binding a
        // service.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // The binder arrives later in mConnection, not as the result of this call.
        this.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the binder in the billing interface, then computes the ad decision once and
            // applies it to both the banner and the interstitial request.
            mService = IInAppBillingService.Stub.asInterface(service);
            boolean blockAd = C_F.blockAds(mActivity, mService);
            initAd(blockAd);
            MeteoApplication.requestNewInterstitial(mActivity, blockAd);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only drops the reference; the ad state already applied is left unchanged.
            mService = null;
        }
    };
}
