/*
 * Fetches the satellite list from the remote data API in the background and announces it to the
 * app as a broadcast. doInBackground stores the map returned by DMAPIManager.callApi in a field.
 * AsyncTask then runs onPostExecute on the main thread, which reads that field and builds a
 * C.GET_SATELLITI intent with the result code and, only on 200, the parsed Satellite list.
 */
package net.ixroto.meteoindiretta.threads;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

import net.ixroto.meteoindiretta.data.C;
import net.ixroto.meteoindiretta.data.Satellite;
import net.ixroto.meteoindiretta.helpers.DMAPIManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSatelliti extends AsyncTask<Void, Void, Void> {
	private Context _context = null;
	private Map<?, ?> _getSatelliti = null;
	
	public GetSatelliti(Context pContext) {
		_context = pContext;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		_getSatelliti = DMAPIManager.callApi(_context, "get_data.php?op=get_satelliti", "", new ArrayList<>(), C.MODE_NON_CACHABLE, true);
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		// The map from callApi must hold an Integer under "result". The code is always put in the
		// intent, so receivers can tell a failed call from a successful one even when no list is
		// attached.
		int resultCode = (Integer) _getSatelliti.get("result");
		Intent resultIntent = new Intent(C.GET_SATELLITI);
		resultIntent.putExtra("resultCode", resultCode);
		
		if (resultCode == 200) {
			resultIntent.putExtra("satelliti", getPayload());
		}
		
		_context.sendBroadcast(resultIntent);
	}
	
	private ArrayList<Satellite> getPayload() {
		JSONArray payload = (JSONArray) _getSatelliti.get("payload");
		ArrayList<Satellite> satelliti = new ArrayList<Satellite>();
		
		int index = 0;
		
		// A JSONException ends the loop, but the Satellite objects built before it are still
		// returned, so a bad item gives a shorter or empty list rather than no list.
		try {
			for(index = 0; index < payload.length(); index++) {
				JSONObject satellite = payload.getJSONObject(index);
				String img = satellite.getString("img");
				String title = satellite.getString("minitit");
				String description = satellite.getString("minidesc");
				String description_short = satellite.getString("minidesc");
				
				satelliti.add(new Satellite(img, title, description, description_short));
			}
		} catch (JSONException e) {
			Log.e("METEO", "Error while getting satelliti.");
			e.printStackTrace();
		}
		
		return satelliti;
	}
}
