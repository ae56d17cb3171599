/*
 * Fetches current weather for the comuni near a location and broadcasts it under
 * C.GET_NEARBY_METEO. It takes the same path as the nearby-comuni task: one non-cached call in
 * doInBackground is stored in a field, then onPostExecute on the main thread sends resultCode and,
 * for 200, a "comuni" list. Here each Comune also carries a weather code, its text and a
 * temperature. These are parsed with helpers that turn the text "null" into zero.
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

public class GetNearbyComuniMeteo extends AsyncTask<Void, Void, Void> {
	/**
	 * Response map written by doInBackground and read by onPostExecute and getPayload; it needs an
	 * Integer "result" and, for 200, a JSONArray "payload".
	 */
	private Map<?, ?> _getNearbyComuniMeteo;
	private Context _context;
	private Location _location;
	
	public GetNearbyComuniMeteo(Context pContext, Location pLocation) {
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
			String md5params = C_F.doMD5(Double.toString(45.4687693)+Double.toString(9.1901858));
			_getNearbyComuniMeteo = DMAPIManager.callApi(_context, "get_data.php?op=meteo_real_time_lat_lon&lat=45.4687&lon=9.1901",  md5params,
					nameValuePair, C.MODE_NON_CACHABLE, true); 
		} else {
			nameValuePair.add(new BasicNameValuePair("lat", Double.toString(_location.getLatitude())));
			nameValuePair.add(new BasicNameValuePair("lon", Double.toString(_location.getLongitude())));
			
            // Hash argument: the MD5 of the latitude text followed directly by the longitude text,
            // e.g. "45.5" + "9.2" hashes "45.59.2".
            String md5params = C_F.doMD5(Double.toString(_location.getLatitude())+Double.toString(_location.getLongitude()));
			_getNearbyComuniMeteo = DMAPIManager.callApi(_context, "get_data.php?op=meteo_real_time_lat_lon&lat="+_location.getLatitude()+"&lon="+_location.getLongitude(),
					md5params, nameValuePair, C.MODE_NON_CACHABLE, true);
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		int resultCode = (Integer) _getNearbyComuniMeteo.get("result");
		Intent resultIntent = new Intent(C.GET_NEARBY_METEO);
		resultIntent.putExtra("resultCode", resultCode);
		
		if(resultCode == 200) {
			resultIntent.putExtra("comuni", getPayload());
		}
		
		_context.sendBroadcast(resultIntent);
	}
	
	private ArrayList<Comune> getPayload() {
		JSONArray payload = (JSONArray) _getNearbyComuniMeteo.get("payload");
		ArrayList<Comune> nearbyComuni = new ArrayList<Comune>();
		
		// A JSONException stops the loop but is caught outside it, so the method returns the
		// entries read before the bad one; e.g. a bad third element gives a list of two.
		try {
			for(int i=0; i<payload.length(); i++) {
				JSONObject currentComune = (JSONObject) payload.get(i);
				int id_comune = currentComune.getInt("id");
				String nome_comune = currentComune.getString("nome");
				String provincia = currentComune.getString("sigla_provincia");
				// description and temp are read as strings so that a JSON null, which getString
				// returns as the text "null", can be mapped to 0 by the helpers below.
				int description = getCorrectInt(currentComune.getString("description"));
				String description_str = currentComune.getString("description_str");
				float temperature = getCorrectFloat(currentComune.getString("temp"));
				
				// "&nbsp;" entities in the description text become plain spaces.
				nearbyComuni.add(new Comune(id_comune, nome_comune, description, description_str.replace("&nbsp;", " "), temperature, provincia));
			}
		} catch(JSONException e) {
			Log.e("METEO", "Error while getting payload (nearby meteo).");
			e.printStackTrace();
		}
		
		return nearbyComuni;
	}
	
	/**
	 * Returns 0 for the exact text "null" and the parsed value otherwise, e.g. "12" gives 12. Any
	 * other non-numeric text throws NumberFormatException, which getPayload does not catch.
	 */
	private int getCorrectInt(String myInt) {
		if(!myInt.equals("null")) {
			return Integer.parseInt(myInt);
		}
		return 0;
	}
	
	/**
	 * Same rule as getCorrectInt, for floats: "null" gives 0f and "21.5" gives 21.5f.
	 */
	private float getCorrectFloat(String myFloat) {
		if(!myFloat.equals("null")) {
			return Float.parseFloat(myFloat);
		}
		return 0f;
	}
}
