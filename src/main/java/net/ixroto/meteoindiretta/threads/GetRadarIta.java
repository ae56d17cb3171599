/*
 * Fetches the radar images for Italy in the background and broadcasts them as "radars" under
 * C.GET_RADARS, all from doInBackground. getData must run first: it fills mRadars from the payload
 * and marks each entry as updated. The loop after it compares each new URL with the one stored in
 * the shared preferences under that radar's hour, and clears the flag where they differ.
 */
package net.ixroto.meteoindiretta.threads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ixroto.meteoindiretta.data.C;
import net.ixroto.meteoindiretta.data.Radar;
import net.ixroto.meteoindiretta.helpers.C_F;
import net.ixroto.meteoindiretta.helpers.DMAPIManager;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRadarIta extends AsyncTask<Void, Void, Void> {
	private Map<String, Object> getRadarIta;
	private Context mContext;
	/**
	 * Rebuilt by getData on each run and then sent; the broadcast carries this list and no
	 * resultCode.
	 */
	private ArrayList<Radar> mRadars;
	
	public GetRadarIta() {
		
	}
	
	public GetRadarIta(Context context) {
		mContext = context;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		getRadarIta = DMAPIManager.callApi(mContext, "get_data.php?op=get_animazione_radar_italia", "", nameValuePair, C.MODE_NON_CACHABLE, true);
		getData();
		
		// Check if we have to download images or not (this information is in SharedPreferences)
		SharedPreferences mPrefs = C_F.getSharedPreference(mContext);
		for(Radar radar : mRadars) {
			// An hour with no stored URL reads as "", so a radar seen for the first time counts as
			// changed.
			String oldUrl = mPrefs.getString(radar.getHour(), "");
			if(!oldUrl.equals(radar.getUrl())) radar.setUpdated(false);
		}
		Intent resultIntent = new Intent(C.GET_RADARS);
		resultIntent.putExtra("radars", mRadars);
		
		mContext.sendBroadcast(resultIntent);
		
		return null;
	}
	
	@SuppressWarnings("unchecked")
	private HashMap<String, String> getData() {
		JSONArray images = (JSONArray) getRadarIta.get("payload");
		HashMap<String, String> mImages = new HashMap<String, String>();
		mRadars = new ArrayList<Radar>();
		// A malformed entry is skipped, and the remaining entries are still read.
		// A failed request has no payload and gives an empty list.
		for(int i=0; images != null && i<images.length(); i++) {
			try {
				JSONObject image = images.getJSONObject(i);
				String name = image.getString("ore");
				String url = image.getString("url");
				mRadars.add(new Radar(name, url, true));
				mImages.put(name, url);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return mImages;
	}
}
