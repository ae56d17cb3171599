/*
 * Shows a home screen whose header holds the weather for one comune, either the one nearest the
 * device or one of the user's favourites. Below the header are tiles and menu items that open
 * other screens, each possibly behind an interstitial ad. onResume binds the billing service and
 * registers two broadcast receivers, then either starts a background fetch or rebuilds the comuni
 * from values cached in SharedPreferences. Each fetch answers by broadcast with a resultCode; on
 * 200 the receivers replace _favorites and _closestComune, cache them under indexed keys with a
 * sync time, and call updateUi. onPause undoes the binding and registrations, so the two must stay
 * paired.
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
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;

import net.ixroto.meteoindiretta.customcomponents.BottomActionbar;
import net.ixroto.meteoindiretta.customcomponents.TextViewPlus;
import net.ixroto.meteoindiretta.customcomponents.TopActionbar;
import net.ixroto.meteoindiretta.data.C;
import net.ixroto.meteoindiretta.data.Comune;
import net.ixroto.meteoindiretta.db.Comuni_table;
import net.ixroto.meteoindiretta.helpers.C_F;
import net.ixroto.meteoindiretta.helpers.Location_getter;
import net.ixroto.meteoindiretta.threads.GetFavComuniMeteo;
import net.ixroto.meteoindiretta.threads.GetNearbyComuniMeteo;

public class Home extends Activity {
    /**
     * Context used by the anonymous listeners and receivers; it is set to this again in onCreate,
     * so it refers to this instance.
     */
    private Activity _activity = this;
    /**
     * Header whose child views updateUi fills, and the holder of the previous/next favourite
     * arrows, which updateUi shows only with two or more favourites. Both are looked up in
     * initHome, so updateUi must not run before it.
     */
    private LinearLayout _header, chooseFavCont;
    /**
     * Loading dialog shared by both fetch paths: shown just before a fetch starts and dismissed by
     * whichever receiver gets the result, for every resultCode.
     */
    private ProgressDialog _nearbyProgress;
    /**
     * Comune shown in the header and passed to WeekOverview; whenever favourites are loaded it is
     * set to the first of them, and the arrow buttons then move it through that list.
     */
    private Comune _closestComune;
    /**
     * Favourites with their weather, in the order received or cached; entry i matches the
     * preference keys ending in i. It is emptied when the header shows the nearby comune instead.
     */
    private ArrayList<Comune> _favorites;
    private RelativeLayout adContainer;
    /**
     * Billing service interface, null until the binding connects and set back to null on
     * disconnect.
     */
    private IInAppBillingService mService;
    /**
     * Bottom bar whose first entry is marked selected on every resume.
     */
    private BottomActionbar bottomBar;

    /**
     * Handles the GET_NEARBY_METEO broadcast sent after a GetNearbyComuniMeteo fetch. The
     * "resultCode" extra picks the branch; a missing extra reads as 0, which shows the error
     * dialog.
     */
    private BroadcastReceiver _nearbyReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int resultCode = intent.getIntExtra("resultCode", 0);
            // The error dialog is prepared up front with the code in its message, e.g. "Error
            // 404", and is shown only by the failure branches.
            final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(_activity);
            alertBuilder.setTitle("ATTENZIONE!");
            alertBuilder.setMessage("Error " + resultCode);
            alertBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // On success the first comune of the "comuni" list is taken as the nearest one, so the
            // list must not be empty.
            if (resultCode == 200) {
                ArrayList<Comune> nearbyComuni = (ArrayList<Comune>) intent.getSerializableExtra("comuni");
                Calendar nowCal = Calendar.getInstance();
                _closestComune = nearbyComuni.get(0);
                // The nearby comune is shown when there are no favourites, so none are kept.
                _favorites = new ArrayList<Comune>();
                // Caches the nearest comune under suffix 0 and stamps lastCorrectSyncHome, letting
                // onResume redraw from preferences for the next hour without a fetch. apply writes
                // in the background.
                SharedPreferences.Editor mEditor = C_F.getSharedPreference(_activity).edit();
                mEditor.putLong("lastCorrectSyncHome", nowCal.getTime().getTime())
                        .putInt("closestComuneDescription" + 0, _closestComune.get_description())
                        .putInt("closestComuneId" + 0, _closestComune.get_id_comune())
                        .putInt("closestComuneFavorite" + 0, _closestComune.getFavorite())
                        .putString("closestComuneDescriptionStr" + 0, _closestComune.get_description_str())
                        .putString("closestComuneNome" + 0, _closestComune.get_nome_comune())
                        .putString("closestComuneProvincia" + 0, _closestComune.get_provincia())
                        .putFloat("closestComuneTemp" + 0, (float) _closestComune.get_temperature())
                        .apply();
                // Runs after both fields are set, since updateUi reads them.
                updateUi();
                _nearbyProgress.dismiss();
            } else if (resultCode == 400) {

                _nearbyProgress.dismiss();
                final AlertDialog myAlertDialog = alertBuilder.create();
                myAlertDialog.show();

            } else if (resultCode == 401) {
                _nearbyProgress.dismiss();
                final AlertDialog myAlertDialog = alertBuilder.create();
                myAlertDialog.show();
            } else if (resultCode == 404) {
                _nearbyProgress.dismiss();
                final AlertDialog myAlertDialog = alertBuilder.create();
                myAlertDialog.show();
            } else if (resultCode == 500) {
                _nearbyProgress.dismiss();
                final AlertDialog myAlertDialog = alertBuilder.create();
                myAlertDialog.show();
            } else if (resultCode == -1) {
                _nearbyProgress.dismiss();
            } else if (resultCode == 0) {
                _nearbyProgress.dismiss();
                final AlertDialog myAlertDialog = alertBuilder.create();
                myAlertDialog.show();
            } else {
                _nearbyProgress.dismiss();
                final AlertDialog myAlertDialog = alertBuilder.create();
                myAlertDialog.show();

            }
        }
    };

    /**
     * Handles the GET_FAVS broadcast sent after a GetFavComuniMeteo fetch, with the same codes as
     * the nearby receiver: 200 loads the list, -1 closes the progress silently, and any other
     * code, including a missing extra read as 0, shows "Error <code>".
     */
    private BroadcastReceiver favsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            int resultCode = intent.getIntExtra("resultCode", 0);
            final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(_activity);
            alertBuilder.setTitle("ATTENZIONE!");
            alertBuilder.setMessage("Error " + resultCode);
            alertBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            switch (resultCode) {
                case 200:
                    // The "favComuni" list replaces the in-memory favourites and its first entry
                    // becomes the header comune; the list must not be empty.
                    _favorites = (ArrayList<Comune>) intent.getSerializableExtra("favComuni");
                    _closestComune = _favorites.get(0);
                    Calendar nowCal = Calendar.getInstance();
                    SharedPreferences.Editor mEditor = C_F.getSharedPreference(_activity).edit();
                    // Each favourite is written under its index, e.g. the third one's name goes to
                    // "closestComuneNome2"; the cached path in onResume reads them back by the
                    // same position.
                    for (int i = 0; i < _favorites.size(); i++) {
                        Comune comune = _favorites.get(i);
                        mEditor.putInt("closestComuneDescription" + i, comune.get_description())
                                .putInt("closestComuneId" + i, comune.get_id_comune())
                                .putInt("closestComuneFavorite" + i, comune.getFavorite())
                                .putString("closestComuneDescriptionStr" + i, comune.get_description_str())
                                .putString("closestComuneNome" + i, comune.get_nome_comune())
                                .putString("closestComuneProvincia" + i, comune.get_provincia())
                                .putFloat("closestComuneTemp" + i, (float) comune.get_temperature());
                    }
                    // The sync time joins the same editor batch as the comuni, so a single apply
                    // stores them together.
                    mEditor.putLong("lastCorrectSyncHome", nowCal.getTime().getTime()).apply();
                    updateUi();
                    _nearbyProgress.dismiss();
                    break;
                case 400:
                    _nearbyProgress.dismiss();
                    AlertDialog myAlertDialog = alertBuilder.create();
                    myAlertDialog.show();
                    break;
                case 401:
                    _nearbyProgress.dismiss();
                    myAlertDialog = alertBuilder.create();
                    myAlertDialog.show();
                    break;
                case 404:
                    _nearbyProgress.dismiss();
                    myAlertDialog = alertBuilder.create();
                    myAlertDialog.show();
                    break;
                case 500:
                    _nearbyProgress.dismiss();
                    myAlertDialog = alertBuilder.create();
                    myAlertDialog.show();
                    break;
                case -1:
                    _nearbyProgress.dismiss();
                    break;
                default:
                    _nearbyProgress.dismiss();
                    myAlertDialog = alertBuilder.create();
                    myAlertDialog.show();
                    break;
            }
        }
    };
    /**
     * Connection for the billing service bound in onResume. Ad set-up waits for it: the banner and
     * the interstitial preload are decided only once the binding connects.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            // C_F.blockAds is asked with the live service; its answer both hides or loads the
            // banner and is passed on to the interstitial preload.
            mService = IInAppBillingService.Stub.asInterface(service);
            boolean blockAds = C_F.blockAds(_activity, mService);
            initAd(blockAds);
            MeteoApplication.requestNewInterstitial(_activity,blockAds);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_home);
        _activity = this;
        _favorites = new ArrayList<Comune>();
        // Reads this package's versionCode to detect the first launch after an install or upgrade.
        PackageManager packageManager = _activity.getPackageManager();

        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(_activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int versionNumber = packageInfo.versionCode;

        Comuni_table _comuniTable = new Comuni_table(_activity);
        int lastVersion = C_F.getSharedPreference(_activity).getInt("versionNumber", 0);
        // The stored "versionNumber" defaults to 0, so a fresh install always loads the comuni.
        // For example, stored 5 and installed 6 runs addComuni once and stores 6, so later
        // launches skip it. commit writes synchronously before the screen is built.
        if (versionNumber > lastVersion) {
            _comuniTable.addComuni();
            C_F.getSharedPreference(_activity).edit().putInt("versionNumber", versionNumber).commit();
        }

        final TopActionbar homeTopActionbar = (TopActionbar) findViewById(R.id.homeTopActionbar);
        this.bottomBar = (BottomActionbar) findViewById(R.id.babHome);

        // The home screen shows neither top bar button.
        homeTopActionbar.setLeftBtnVisibility(View.INVISIBLE);
        homeTopActionbar.setRightBtnVisibility(View.INVISIBLE);

        // Button that opens RemoveAds; initAd attaches the same listener again when the banner is
        // shown.
        ImageView removeAd = (ImageView) findViewById(R.id.remove_ad);
        removeAd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_activity, RemoveAds.class);
                startActivity(intent);

            }
        });
        // initHome also creates _nearbyProgress, which onResume and both receivers use, so it has
        // to run here, before the first onResume.
        initHome();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reverses onResume. unregisterReceiver throws IllegalArgumentException for a receiver
        // that is not registered, so every pause relies on the matching resume having registered
        // both.
        if (mConnection != null) {
            unbindService(mConnection);
        }
        unregisterReceiver(_nearbyReceiver);
        unregisterReceiver(favsReceiver);

    }

    @Override
    protected void onResume() {
        super.onResume();
        C_F.callGa(this);
        bindService();
        // lastCorrectSyncHome stays 0, the epoch, until a fetch succeeds, so the first visit
        // always counts as stale.
        long lastCorrectSync = C_F.getSharedPreference(_activity).getLong("lastCorrectSyncHome", 0);
        Calendar lastCal = Calendar.getInstance();
        lastCal.setTimeInMillis(lastCorrectSync);
        Calendar nowCal = Calendar.getInstance();
        // nowCal becomes one hour ago, so lastCal.before(nowCal) means the last good sync is over
        // an hour old. For a sync at 10:00, resuming at 11:30 compares against 10:30 and
        // refetches, while resuming at 10:40 compares against 9:40 and uses the cache.
        nowCal.add(Calendar.HOUR_OF_DAY, -1);
        this.bottomBar.setSelected(0);
        // Both receivers are registered before any fetch starts, so a quick reply is not lost.
        IntentFilter nearbyFilter = new IntentFilter(C.GET_NEARBY_METEO);
        C_F.registerReceiver(this, _nearbyReceiver, nearbyFilter);
        IntentFilter favFilter = new IntentFilter(C.GET_FAVS);
        C_F.registerReceiver(this, favsReceiver, favFilter);
        // A different favourite count in the database than in memory forces a fetch whatever the
        // cache age. With no favourites on either side both counts are 0, so the nearby comune is
        // refetched only when stale.
        ArrayList<Comune> favorites = new Comuni_table(_activity).getFavorites();
        if (favorites.size() != _favorites.size()) {
            // When any favourites exist only their weather is fetched and location is not used.
            if (favorites.size() > 0) {
                _nearbyProgress.show();
                GetFavComuniMeteo getFavs = new GetFavComuniMeteo(_activity, favorites);
                getFavs.execute();
            } else {
                // With no favourites the device location is requested first, and the nearby fetch
                // starts from its callback.
                Location_getter getter = new Location_getter();
                Location_getter.LocationResult result = new Location_getter.LocationResult() {
                    @Override
                    public void gotLocation(Location location) {
                        // A found location is saved as latitude/longitude strings; a null location
                        // still starts the fetch and is passed on as null.
                        if (location != null) {
                            C_F.getSharedPreference(_activity).edit()
                                    .putString("latitude", Double.toString(location.getLatitude()))
                                    .putString("longitude", Double.toString(location.getLongitude()))
                                    .commit();
                        }
                        _nearbyProgress.show();
                        GetNearbyComuniMeteo getNearby = new GetNearbyComuniMeteo(_activity, location);
                        getNearby.execute();

                    }
                };
                getter.getLocation(_activity, result);
            }

        } else {
            // Same choice between favourites and location as above, but taken only when the cache
            // is stale.
            if (lastCal.before(nowCal)) {
                if (favorites.size() > 0) {
                    _nearbyProgress.show();
                    GetFavComuniMeteo getFavs = new GetFavComuniMeteo(_activity, favorites);
                    getFavs.execute();
                } else {
                    Location_getter getter = new Location_getter();
                    Location_getter.LocationResult result = new Location_getter.LocationResult() {

                        @Override
                        public void gotLocation(Location location) {
                            if (location != null) {
                                C_F.getSharedPreference(_activity).edit()
                                        .putString("latitude", Double.toString(location.getLatitude()))
                                        .putString("longitude", Double.toString(location.getLongitude()))
                                        .commit();
                            }
                            _nearbyProgress.show();

                            GetNearbyComuniMeteo getNearby = new GetNearbyComuniMeteo(
                                    _activity, location);
                            getNearby.execute();

                        }
                    };
                    getter.getLocation(_activity, result);
                }

            } else {
                // Fresh cache: the comuni are rebuilt from preferences without any network call or
                // progress dialog. Missing keys give 0, empty strings and 0.0f.
                SharedPreferences mPref = C_F.getSharedPreference(_activity);
                int id_comune = mPref.getInt("closestComuneId" + 0, 0);
                int description = mPref.getInt("closestComuneDescription" + 0, 0);
                int favorite = mPref.getInt("closestComuneFavorite" + 0, 0);
                String description_str = mPref.getString("closestComuneDescriptionStr" + 0, "");
                String nome = mPref.getString("closestComuneNome" + 0, "");
                String provincia = mPref.getString("closestComuneProvincia" + 0, "");
                float temp = mPref.getFloat("closestComuneTemp" + 0, 0.0f);
                _closestComune = new Comune(id_comune, nome, description, description_str, temp, provincia, favorite);
                // Reads as many indexed entries as the database now holds favourites (equal to the
                // in-memory count on this path), then shows the first one.
                if (favorites.size() > 0) {
                    _favorites = new ArrayList<Comune>();
                    for (int i = 0; i < favorites.size(); i++) {
                        id_comune = mPref.getInt("closestComuneId" + i, 0);
                        description = mPref.getInt("closestComuneDescription" + i, 0);
                        favorite = mPref.getInt("closestComuneFavorite" + i, 0);
                        description_str = mPref.getString("closestComuneDescriptionStr" + i, "");
                        nome = mPref.getString("closestComuneNome" + i, "");
                        provincia = mPref.getString("closestComuneProvincia" + i, "");
                        temp = mPref.getFloat("closestComuneTemp" + i, 0.0f);
                        Comune comune = new Comune(id_comune, nome, description, description_str, temp, provincia, favorite);
                        _favorites.add(comune);
                    }
                    _closestComune = _favorites.get(0);
                }
                updateUi();
            }
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the header comune saved in onSaveInstanceState before the base class restores
        // view state; onResume runs afterwards and may replace it.
        _closestComune = (Comune) savedInstanceState.getSerializable("closestComune");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // putSerializable only accepts a Serializable, so Comune must be one. Only the header
        // comune is saved, not the favourites list.
        outState.putSerializable("closestComune", _closestComune);
        super.onSaveInstanceState(outState);

    }

    /**
     * Looks up the tiles and header, attaches their click listeners and builds the progress
     * dialog; onCreate calls it once.
     */
    private void initHome() {
        LinearLayout _comuni = (LinearLayout) findViewById(R.id.comuniContainer);
        LinearLayout _italia = (LinearLayout) findViewById(R.id.italiaContainer);
        LinearLayout _regioni = (LinearLayout) findViewById(R.id.regioniContainer);
        LinearLayout _webcam = (LinearLayout) findViewById(R.id.webcamContainer);
        LinearLayout _satelliti = (LinearLayout) findViewById(R.id.satellitiContainer);
        LinearLayout _mappe = (LinearLayout) findViewById(R.id.mappeContainer);
        LinearLayout _segnala = (LinearLayout) findViewById(R.id.segnalaContainer);
        LinearLayout _preferiti = (LinearLayout) findViewById(R.id.preferitiContainer);
        LinearLayout _info = (LinearLayout) findViewById(R.id.infoContainer);
        LinearLayout _news = (LinearLayout) findViewById(R.id.newsContainer);
        _header = (LinearLayout) findViewById(R.id.homeHeader);
        chooseFavCont = (LinearLayout) findViewById(R.id.choose_fav_btn_container);

        ImageView _previousFav = (ImageView) findViewById(R.id.home_previous_fav);
        ImageView _nextFav = (ImageView) findViewById(R.id.home_next_fav);

        /* header click */
        _header.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View header) {
                Intent headerIntent = new Intent(_activity, WeekOverview.class);
                // WeekOverview gets the header comune as "selected". When C_F.needInterstitial is
                // true the intent is stored in MeteoApplication.interstitialIntent and
                // showInterstitial is called instead of starting it here; every navigation below
                // follows this pattern.
                headerIntent.putExtra("selected", _closestComune);
                if (C_F.needInterstitial(_activity)) {
                    MeteoApplication.interstitialIntent = headerIntent;
                    MeteoApplication.showInterstitial();
                } else {
                    startActivity(headerIntent);

                }

            }
        });
        /* comuni container click */
        _comuni.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View container) {
                Intent comuni = new Intent(_activity, Comuni.class);
                // REORDER_TO_FRONT brings an existing Comuni activity in the task to the front
                // instead of starting a new one; it receives "type" 1.
                comuni.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                comuni.putExtra("type", 1);
                if (C_F.needInterstitial(_activity)) {
                    MeteoApplication.interstitialIntent = comuni;
                    MeteoApplication.showInterstitial();
                } else {
                    startActivity(comuni);

                }

            }
        });
        /* italia container click */
        _italia.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View container) {
                Intent italy = new Intent(_activity, Overview.class);
                italy.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Overview receives the string "italia" as its "type".
                italy.putExtra("type", "italia");
                if (C_F.needInterstitial(_activity)) {
                    MeteoApplication.interstitialIntent = italy;
                    MeteoApplication.showInterstitial();
                } else {
                    startActivity(italy);

                }

            }
        });
        /* regioni container click */
        _regioni.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View container) {
                Intent regions = new Intent(_activity, Regioni.class);
                regions.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                if (C_F.needInterstitial(_activity)) {
                    MeteoApplication.interstitialIntent = regions;
                    MeteoApplication.showInterstitial();
                } else {
                    startActivity(regions);

                }

            }
        });
        /* webcam container click */
        _webcam.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View container) {
                Intent webcamIntent = new Intent(_activity, SearchCam.class);
                webcamIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // SearchCam receives "type" 2.
                webcamIntent.putExtra("type", 2);
                if (C_F.needInterstitial(_activity)) {
                    MeteoApplication.interstitialIntent = webcamIntent;
                    MeteoApplication.showInterstitial();
                } else {
                    startActivity(webcamIntent);

                }

            }
        });
        /* satelliti container click */
        _satelliti.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View container) {
                Intent satellitiIntent = new Intent(_activity, SatellitiList.class);
                satellitiIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                if (C_F.needInterstitial(_activity)) {
                    MeteoApplication.interstitialIntent = satellitiIntent;
                    MeteoApplication.showInterstitial();
                } else {
                    startActivity(satellitiIntent);

                }

            }
        });
        /* mappe container click */
        _mappe.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View container) {
                Intent mapIntent = new Intent(_activity, MappeList.class);
                mapIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                if (C_F.needInterstitial(_activity)) {
                    MeteoApplication.interstitialIntent = mapIntent;
                    MeteoApplication.showInterstitial();
                } else {
                    startActivity(mapIntent);

                }

            }
        });
        /* segnala container click */
        _segnala.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View container) {
                // This tile only shows a toast saying the feature is unavailable; the menu's
                // matching entry does the same.
                Toast.makeText(_activity, "Questa funzionalità non è al momento disponibile.", Toast.LENGTH_SHORT).show();

            }
        });
        /* preferiti container click */
        _preferiti.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_activity, Favorites.class);
                if (C_F.needInterstitial(_activity)) {
                    MeteoApplication.interstitialIntent = intent;
                    MeteoApplication.showInterstitial();
                } else {
                    startActivity(intent);

                }

            }
        });
        /* info container click */
        _info.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View container) {
                // This tile opens the options menu instead of an activity.
                _activity.openOptionsMenu();
            }
        });
        _news.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent news = new Intent(_activity, News.class);
                if (C_F.needInterstitial(_activity)) {
                    MeteoApplication.interstitialIntent = news;
                    MeteoApplication.showInterstitial();
                } else {
                    startActivity(news);

                }

            }
        });
        _previousFav.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Previous wraps around: from index 0 it moves to the last favourite, so with
                // three favourites the order is 0, 2, 1, 0. indexOf finds the current one through
                // Comune's equals.
                int currentPosition = _favorites.indexOf(_closestComune);
                if (currentPosition != 0) {
                    _closestComune = _favorites.get(currentPosition - 1);
                } else {
                    _closestComune = _favorites.get(_favorites.size() - 1);
                }
                updateUi();
            }
        });
        _nextFav.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Next wraps from the last favourite back to index 0, so with three favourites the
                // order is 0, 1, 2, 0.
                int currentPosition = _favorites.indexOf(_closestComune);
                if (currentPosition != _favorites.size() - 1) {
                    _closestComune = _favorites.get(currentPosition + 1);
                } else {
                    _closestComune = _favorites.get(0);
                }
                updateUi();

            }
        });

		/* instantiate progress */
        _nearbyProgress = new ProgressDialog(_activity);
        // Not cancelable, so it stays up until a receiver dismisses it.
        _nearbyProgress.setCancelable(false);
        _nearbyProgress.setMessage("Loading...");
    }

    /**
     * Fills the header from _closestComune and shows the arrows only for two or more favourites.
     * It needs a non-null _closestComune with a non-empty name, since the first letter is cut out
     * with substring.
     */
    private void updateUi() {
        if (_favorites.size() > 1) {
            chooseFavCont.setVisibility(View.VISIBLE);
        } else {
            chooseFavCont.setVisibility(View.GONE);
        }
        TextViewPlus _nearbyComune = (TextViewPlus) _header.findViewById(R.id.nearbyComune);
        TextViewPlus _generalWeather = (TextViewPlus) _header.findViewById(R.id.generalWeather);
        TextViewPlus _generalTemp = (TextViewPlus) _header.findViewById(R.id.generalTemp);
        ImageView _todayWeatherIcon = (ImageView) _header.findViewById(R.id.todayWeathIcon);
        // Capitalises the first letter and adds the province in brackets, e.g. "milano" and "MI"
        // give "Milano (MI)".
        _nearbyComune.setText(_closestComune.get_nome_comune().substring(0, 1).toUpperCase()
                + _closestComune.get_nome_comune().substring(1) + " ("
                + _closestComune.get_provincia() + ")");

        int descriptionInt = _closestComune.getDescription();
        String descriptionStr = _closestComune.getDescription_str();
        ImageView homeBg = (ImageView) findViewById(R.id.homeBg);
        // The weather code is padded to three digits to form a drawable name: 7 gives "b007", 42
        // gives "b042", 123 gives "b123". getIdentifier returns 0 when no drawable has that name.
        String bgName = "b" + descriptionInt;
        if (descriptionInt < 10) {
            bgName = "b00" + descriptionInt;
        } else {
            if (descriptionInt < 100) {
                bgName = "b0" + descriptionInt;
            }
        }
        homeBg.setImageResource(getResources().getIdentifier(bgName, "drawable",
                "net.ixroto.meteoindiretta"));
        // The icon uses the same padding with a "w" prefix, e.g. 7 gives "w007".
        String iconName = "w" + descriptionInt;
        if (descriptionInt < 10) {
            iconName = "w00" + descriptionInt;
        } else {
            if (descriptionInt < 100) {
                iconName = "w0" + descriptionInt;
            }
        }

        _todayWeatherIcon.setImageResource(getResources().getIdentifier(iconName, "drawable",
                "net.ixroto.meteoindiretta"));
        _generalWeather.setText(descriptionStr.replace(" "," "));
        // The int cast truncates toward zero: 12.8 shows "12°" and -3.7 shows "-3°".
        _generalTemp.setText((int) _closestComune.getTemperature() + "°");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Radar, earthquakes and info open their screens through the interstitial pattern, while
        // report only shows a toast. Every item, handled or not, ends with the base class result.
        int id = item.getItemId();
        switch (id) {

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

        return super.onOptionsItemSelected(item);
    }

    /**
     * With block set, the banner container is hidden. Otherwise it is shown, the remove-ads button
     * is wired, and the banner loads with a default AdRequest. It runs each time the billing
     * connection comes up.
     */
    private void initAd(boolean block) {
        adContainer = (RelativeLayout) findViewById(R.id.adContainer);
        if (block) {
            adContainer.setVisibility(View.GONE);
        } else {
            adContainer.setVisibility(View.VISIBLE);
            ImageView removeAd = (ImageView) findViewById(R.id.remove_ad);
            removeAd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(_activity, RemoveAds.class);
                    startActivity(intent);

                }
            });

            AdView ad = (AdView) findViewById(R.id.homeAd);
            ad.loadAd(new AdRequest.Builder().build());
        }
    }

    private void bindService() {
        // The intent names the com.android.vending package explicitly, because recent Android
        // releases reject implicit intents in bindService. BIND_AUTO_CREATE starts the service if
        // it is not already running.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
    }
}
