/*
 * Fetches the list of available radars in the background and broadcasts it under
 * C.GET_RADARS_LIST, sending from doInBackground itself. Every broadcast has a resultCode. For 200
 * it also carries "radarList", which getData builds from the JSON array in the payload.
 */
package net.ixroto.meteoindiretta.threads;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.ixroto.meteoindiretta.data.C;
import net.ixroto.meteoindiretta.data.RadarItem;
import net.ixroto.meteoindiretta.helpers.DMAPIManager;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRadarList extends AsyncTask<Void, Void, Void> {
	private Map<String, Object> getRadarList;
	private Context _context;
	
	public GetRadarList() {		
	}
	
	public GetRadarList(Context context) {
		_context = context;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		getRadarList = DMAPIManager.callApi(_context, "get_data.php?op=get_radar", "", nameValuePair, C.MODE_NON_CACHABLE, true);
		
		// Unboxing needs an Integer under "result" in the response map.
		int resultCode = (Integer) getRadarList.get("result");
		Intent resultIntent = new Intent(C.GET_RADARS_LIST);
		resultIntent.putExtra("resultCode", resultCode);
		
		if(resultCode == 200) {
			resultIntent.putExtra("radarList", getData());
		} 
		
		_context.sendBroadcast(resultIntent);
		
		return null;
	}
	
	@SuppressWarnings("unchecked")
	private ArrayList<RadarItem> getData() {
		JSONArray images = (JSONArray) getRadarList.get("payload");
		ArrayList<RadarItem> mRadarList = new ArrayList<RadarItem>();
		
		// Each element needs all eight string fields. A missing key skips just that radar, so the
		// list can be shorter than the array.
		for(int i=0; i<images.length(); i++) {
			try {
				JSONObject jRadar = images.getJSONObject(i);
				// A new builder per element means no field from an earlier or skipped radar is
				// carried into the next one.
				RadarItem.Builder builder = new RadarItem.Builder();
				
				builder.setImg(jRadar.getString("img"))
					.setTitle(jRadar.getString("title"))
					.setDescr(jRadar.getString("descr"))
					.setKey(jRadar.getString("key"))
					.setMiniDesc(jRadar.getString("minidesc"))
					.setNomeFonte(jRadar.getString("nomefonte"))
					.setLinkFonte(jRadar.getString("linkfonte"))
					.setLink(jRadar.getString("link"));
				
				mRadarList.add(builder.build());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return mRadarList;
	}
}
