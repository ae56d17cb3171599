/*
 * Static helpers shared by the app's screens, most of them built around the "preferences"
 * shared-preferences file. blockAds asks the billing service for owned in-app items and writes the
 * "heist" flag. needInterstitial reads that flag, and when it is not set allows an interstitial at
 * most once an hour, using "lastInter". The other helpers check network presence, register
 * non-exported receivers, finish stacked activities when memory use is high, send an analytics
 * hit, test HTTP status ranges, hash strings with MD5, read streams into text and look up
 * localized strings through the GVars application.
 */
package net.ixroto.meteoindiretta.helpers;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;

import net.ixroto.meteoindiretta.MeteoApplication;
import net.ixroto.meteoindiretta.R;

import org.json.JSONException;

public class C_F {
	
    /**
     * Returns true only when "heist" is not set and at least one hour, 3600000 ms, has passed
     * since "lastInter". It then stores the current time, so the caller that gets true starts the
     * next hour. The default of 0 makes the first call return true; a call 59 minutes after the
     * last true one returns false, and one 60 minutes after returns true.
     */
    public static boolean needInterstitial(Context context) {
    	boolean ni = false;
    	
    	boolean b = getSharedPreference(context).getBoolean("heist", false);
    	if(b != true) {
    		long lastInter = getSharedPreference(context).getLong("lastInter", 0);
    		Calendar now = Calendar.getInstance();
    		
    	    long INTERVAL_HOURS_MILLIS = 3600000;
    	    if (now.getTimeInMillis() - lastInter >= INTERVAL_HOURS_MILLIS) {
    	    	getSharedPreference(context).edit().putLong("lastInter", now.getTimeInMillis()).apply();
    	        ni = true;
    	    }
    	}
    	
    	return ni;
    }
	
    /**
     * Returns true and sets "heist" only when an owned SKU equals no_ads_sku. A non-zero response
     * code, no match, or a RemoteException writes false and returns false, so each call overwrites
     * the flag.
     */
    public static boolean blockAds(final Context context, IInAppBillingService mService) {
    	boolean pause = true;
    	
    	try {
    	   Bundle ownedItems = null;
    	   ownedItems = mService.getPurchases(3, context.getPackageName(), "inapp", null);

    	   int response = ownedItems.getInt("RESPONSE_CODE");
    	   if (response == 0) {
    	      ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
    	      ArrayList<String>  purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
    	      // The purchase data list and the SKU list are read as parallel lists, with index i
    	      // taken from both.
    	      for (int i = 0; i < purchaseDataList.size(); ++i) {
    	    	 String sku = ownedSkus.get(i);           
    	    	 if(sku.equals(context.getString(R.string.no_ads_sku))) {
    	    		 getSharedPreference(context).edit().putBoolean("heist", true).apply();
    	    		 return pause;
    	    	 }
    	      }
    	   }
    	} catch (RemoteException e) {
    		e.printStackTrace();
    	}
    	
    	getSharedPreference(context).edit().putBoolean("heist", false).apply();
    	
    	return false;
    }
    
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Only checks that an active network entry exists; it does not test whether it is
		// connected.
		return activeNetworkInfo != null;
	}
	
	/**
	 * Registers a receiver of this app's own broadcasts. From API 33 it is not exported, so
	 * broadcasts from other apps don't reach it; older versions lack that overload.
	 */
	public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			context.registerReceiver(receiver, filter);
	}

	public static void checkMemory(Activity currentActivity){
		// Memory control
		Runtime info = Runtime.getRuntime();
		// Despite its name, mbFree holds the memory in use (total minus free) in MiB, since
		// 1048576 bytes is one MiB.
		long mbFree = (info.totalMemory() - info.freeMemory()) / 1048576L;
		Log.w("METEO IN DIRETTA", "memory: " + mbFree);

		if (mbFree > 50) {
			Activity current = MeteoApplication.stack.get(0);
			int currentIndex = 0;
			Log.w("METEO IN DIRETTA", "Cleaning memory");
			// Every stack entry other than currentActivity is finished and removed. The index
			// moves on only past a kept entry, because remove shifts the later entries down. For
			// [A, current, B], A is removed at index 0, current is kept and the index becomes 1,
			// then B is removed, leaving [current]. The earlier get(0) needs a non-empty stack.
			for (int i = 0; currentIndex < MeteoApplication.stack.size(); i++) {
				current = MeteoApplication.stack.get(currentIndex);
				if (currentActivity != current) {
					if (current != null) {
						Log.w("METEO IN DIRETTA","Cleaning memory, activity " + i + ", " + current.getClass().getName());
						current.finish();
						current = null;
					}
					MeteoApplication.stack.remove(currentIndex);
				} else {
					currentIndex++;
				}
			}

			System.gc();
			mbFree = (info.totalMemory() - info.freeMemory()) / 1048576L;
			Log.w("METEO IN DIRETTA", "memory: " + mbFree);
		}
	}
	
	public static void callGa(Activity activity) {
		Tracker t = MeteoApplication.getTracker();
		t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	public static boolean controlResponse(int result){
		// Treats 200 to 399 inclusive as success: 399 gives true, while 400 and 199 give false.
		return result < 400 && result >= 200;
	}
	
	public static String doMD5(String InputString) {
		 // MessageDigest instance for MD5
		 MessageDigest md;
		 byte[] digestedBytes;
		try {
			md = MessageDigest.getInstance("MD5");
		
		 digestedBytes = md.digest(InputString.getBytes("UTF-8"));
		 StringBuilder sb = new StringBuilder(digestedBytes.length * 2);
		 
		 for (byte b : digestedBytes) {
		     // Masking with 0xff turns a signed byte into 0 to 255, and values below 0x10 get a
		     // leading zero. Byte 0x0a becomes "0a", so the result is always 32 lowercase hex
		     // characters.
		     int i = b & 0xff;
		     if (i < 0x10)
		         sb.append('0');
		     sb.append(Integer.toHexString(i));
		 }
		 
		 return sb.toString();
		 
		} catch (NoSuchAlgorithmException e) {
		 throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
		 throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}			
	}
	
	public static SharedPreferences getSharedPreference(Context context) {
		return context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
	}
	
    public static String convertStreamToString(InputStream inputStream) throws Exception
    {
        // Reads with the platform's default charset and appends "\n" after every line, so the text
        // always ends with a newline. The stream is left open for the caller to close.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();

        String line = null;
        while ((line = reader.readLine()) != null)
            stringBuilder.append(line).append("\n");

        return stringBuilder.toString();
    }
	
    public static String getString(Application application, String code) {
    	String ret = code;

    	try {
			// The cast requires the application to be a GVars. A JSONException from the localized
			// lookup, such as a missing key, falls back to the default table, and if that fails
			// too the code itself is returned.
			ret = ((GVars) application).getLocalizedString(code);
		} catch (JSONException e) {
			try {
				ret = ((GVars) application).getDefaultString(code);
			} catch (JSONException e1) {}
		}

		return ret;
    }
}
