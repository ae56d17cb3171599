/*
 * Fetches the weather overview for the whole country in the background and broadcasts it under
 * C.GET_OVERVIEW_ITA. doInBackground stores the response map. onPostExecute, on the main thread,
 * sends resultCode and, for 200, the "italia" object of the payload as JSON text in "countryInfo".
 */
package net.ixroto.meteoindiretta.threads;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.ixroto.meteoindiretta.data.C;
import net.ixroto.meteoindiretta.helpers.DMAPIManager;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOverviewIta extends AsyncTask<Void, Void, Void> {
	private Map _getOverviewIta;
	private Context _context;
	
	public GetOverviewIta(Context pContext) {
		_context = pContext;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		_getOverviewIta = DMAPIManager.callApi(_context, "get_meteo.php?tipo=3",  "", nameValuePair, C.MODE_NON_CACHABLE, true);
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		// Unboxing needs an Integer under "result" in the map that doInBackground stored.
		int resultCode = (Integer) _getOverviewIta.get("result");
		Intent myResultIntent = new Intent(C.GET_OVERVIEW_ITA);
		myResultIntent.putExtra("resultCode", resultCode);
		
		if(resultCode == 200) {	
			myResultIntent.putExtra("countryInfo", getPayload());
		}
		
		_context.sendBroadcast(myResultIntent);
	}
	
	private String getPayload() {
		JSONObject payload = (JSONObject) _getOverviewIta.get("payload");
		JSONObject myCountry = null;
		try {
			myCountry = payload.getJSONObject("italia");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// When the payload has no "italia" object the exception is printed and "countryInfo" is
		// sent as null.
		return myCountry != null ? myCountry.toString() : null;
	}
}
