/*
 * Looks up the comuni near a location in the background and broadcasts them under
 * C.GET_NEARBY_COM. doInBackground makes one non-cached API call, sending the latitude and
 * longitude both in the URL and as lat/lon parameters, and keeps the response map in a field.
 * onPostExecute then reads that map on the main thread. It always sends a resultCode extra and
 * adds the parsed "comuni" list only when the code is 200. A null location makes the call with
 * fixed coordinates instead.
 */
package net.ixroto.meteoindiretta.threads;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.ixroto.meteoindiretta.data.C;
import net.ixroto.meteoindiretta.data.Comune;
import net.ixroto.meteoindiretta.helpers.C_F;
import net.ixroto.meteoindiretta.helpers.DMAPIManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNearbyComuni extends AsyncTask<Void, Void, Void> {
	/**
	 * Response of the API call, set by doInBackground and read afterwards. It must hold an Integer
	 * under "result", and a JSONArray under "payload" when that result is 200.
	 */
	private Map<?, ?> _getNearbyComuni;
	private Context _context;
	private Location _location;
	
	public GetNearbyComuni(Context pContext, Location pLocation) {
		_context = pContext;
		_location = pLocation;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		// Debug Milan value
		if(_location == null) {
			nameValuePair.add(new BasicNameValuePair("lat", Double.toString(45.4687693)));  // milan LAT
			nameValuePair.add(new BasicNameValuePair("lon", Double.toString(9.1901858)));   // milan LON
			
			// The hash argument is the MD5 of the two coordinate strings joined with nothing
			// between, here "45.4687693" + "9.1901858" = "45.46876939.1901858".
			String md5params = C_F.doMD5(Double.toString(45.4687693)+Double.toString(9.1901858));
			_getNearbyComuni = DMAPIManager.callApi(_context, "get_data.php?op=comuni_lat_lon&lat=45.4687693&lon=9.1901858",
					md5params, nameValuePair, C.MODE_NON_CACHABLE, true);
		} else {
			nameValuePair.add(new BasicNameValuePair("lat", Double.toString(_location.getLatitude())));
			nameValuePair.add(new BasicNameValuePair("lon", Double.toString(_location.getLongitude())));
			
			String md5params = C_F.doMD5(Double.toString(_location.getLatitude())+Double.toString(_location.getLongitude()));
			_getNearbyComuni = DMAPIManager.callApi(_context, "get_data.php?op=comuni_lat_lon&lat="+_location.getLatitude()+"&lon="+_location.getLongitude(),
					md5params, nameValuePair, C.MODE_NON_CACHABLE, true);
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		// Runs on the main thread after doInBackground has filled the response map; the unboxing
		// needs "result" to be present.
		int resultCode = (Integer) _getNearbyComuni.get("result");
		Intent resultIntent = new Intent(C.GET_NEARBY_COM);
		resultIntent.putExtra("resultCode", resultCode);
		
		if(resultCode == 200) {
			resultIntent.putExtra("comuni", getPayload());
		}
		
		_context.sendBroadcast(resultIntent);
	}
	
	private ArrayList<Comune> getPayload() {
		JSONArray payload = (JSONArray) _getNearbyComuni.get("payload");
		ArrayList<Comune> comuni = new ArrayList<Comune>();
		
		try {
			// Each array element must have id, nome and sigla_provincia. One bad element drops the
			// whole list, so the broadcast carries a null "comuni" extra rather than a partial
			// one.
			for(int i=0; i<payload.length(); i++) {
				JSONObject comune = payload.getJSONObject(i);
				Comune newComune = new Comune(comune.getInt("id"), comune.getString("nome"), comune.getString("sigla_provincia"));
				comuni.add(newComune);
			}
		} catch(JSONException e) {
			Log.e("METEO_GET_NEAR", "Error while getting nearby comuni.");
			e.printStackTrace();
			return null;
		}
		
		return comuni;
	}
}
