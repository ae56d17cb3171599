/*
 * Holds process-wide state shared by the activities: the list of open activities, the analytics
 * tracker and one interstitial ad reused across screens. onCreate stores the application
 * reference, creates the activity list, configures the image loader with a memory cache and a
 * loading placeholder, binds the billing service and creates the interstitial with its ad unit id.
 * Activities call requestNewInterstitial once billing tells them whether ads are blocked, then set
 * interstitialIntent and call showInterstitial; closing the ad starts that intent. On low memory,
 * older activities in the list are finished.
 */
package net.ixroto.meteoindiretta;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class MeteoApplication extends Application {

    private IInAppBillingService mService;

    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    /**
     * L'interstiziale che viene mostrato fra una activity e l'altra del
     * programma
     */
    public static InterstitialAd mInterstitialAd;

    /**
     * Intent della prossima activity da caricare quando l'interstiziale viene
     * chiuso
     */
    public static Intent interstitialIntent;

    /**
     * Reference all'applicazione in uso
     */
    private static Application mApp;

    /**
     * Created lazily by getTracker on first use.
     */
    public static Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first because getTracker and the interstitial constructor read it.
        mApp = this;

        // Created before any activity exists, since each activity adds itself to it in its own
        // onCreate.
        stack = new ArrayList<Activity>();

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.preloader_meteo)
                .build();

        // The memory cache is 2 * 1024 * 1024 = 2,097,152 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCacheSize(2 * 1024 * 1024)
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);

        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mConnection, BIND_AUTO_CREATE);

        // Definisco l'annuncio interstiziale
        mInterstitialAd = new InterstitialAd(mApp);
        mInterstitialAd.setAdUnitId(getString(R.string.admobcode_interstitial));
    }

    public static Application getApp() {
        return mApp;
    }

    /**
     * Lista di tutte le activity attive (non chiuse)
     */
    public static List<Activity> stack;

    /**
     * Synchronized so that concurrent first calls build only one tracker; later calls return the
     * cached one.
     */
    public static synchronized Tracker getTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(mApp);
            mTracker = analytics.newTracker(R.xml.meteo_tracker);
        }
        return mTracker;
    }

    /**
     * Finishes and removes activities from the front of the list until one remains, so the most
     * recently added survives; with [A, B, C] it finishes A, then B, and leaves [C]. A list of one
     * or none is left as it is.
     */
    public void onLowMemory() {
        // Pulisco
        if (stack.size() > 0) {
            Activity activityToFinish = stack.get(0);
            Log.w("METEO IN DIRETTA", "Cleaning memory");
            for (int i=0;stack.size()>1;i++) {
                Log.w("METEO IN DIRETTA", "Cleaning memory, activity "+i+", "+activityToFinish.getClass().getName());
                activityToFinish = stack.get(0);
                activityToFinish.finish();
                stack.remove(0);
            }
        }
        System.gc();
        super.onLowMemory();
    }

    /**
     * Does nothing when ads are blocked. Otherwise it starts a load and replaces the close
     * listener, so the context from the latest call starts interstitialIntent, whose value is read
     * only when the ad closes.
     */
    public static void requestNewInterstitial(final Context context, boolean blockAds) {
        if (!blockAds) {
            AdRequest adRequest = new AdRequest.Builder().build();
            MeteoApplication.mInterstitialAd.loadAd(adRequest);
            MeteoApplication.mInterstitialAd
                    .setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            context.startActivity(interstitialIntent);
                        }
                    });
        }
    }

    /**
     * If no ad is loaded yet, a new load is started, and show is still called right after it.
     */
    public static void showInterstitial() {
        if (!mInterstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
        mInterstitialAd.show();
    }
}
