/*
 * Fetches the per-region weather overview in the background and keeps one region's part of it.
 * doInBackground makes the call and logs heap use before and after it. onPostExecute, on the main
 * thread, stores the JSON text of the region named at construction under the "regionMeteo"
 * preference when the result is 200. It then broadcasts C.GET_OVERVIEW_REGION with only a
 * resultCode, so receivers read the data from SharedPreferences, not from the intent.
 */
package net.ixroto.meteoindiretta.threads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.ixroto.meteoindiretta.data.C;
import net.ixroto.meteoindiretta.helpers.C_F;
import net.ixroto.meteoindiretta.helpers.DMAPIManager;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOverviewRegion extends AsyncTask<Void, Void, Void> {
	/**
	 * Response map from doInBackground; needs an Integer "result" and, for 200, a JSONObject
	 * "payload" keyed by region name.
	 */
	private Map<?, ?> _getOverviewRegion;
	private Context _context;
	/**
	 * Key of the region object inside the payload; only the two-argument constructor sets it.
	 */
	private String _regionName;
	
	public GetOverviewRegion(Context pContext) {
		_context = pContext;
	}
	
	public GetOverviewRegion(Context pContext, String regionName) {
		_context = pContext;
		_regionName = regionName;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		Runtime info = Runtime.getRuntime();
	    // Heap in use, total minus free, in whole MiB truncated by long division; e.g. 25,165,824
	    // bytes in use logs 24.
	    long free = (info.totalMemory() - info.freeMemory()) / 1048576L;
	    Log.w("METEO IN DIRETTA", "memory: " + free);
		_getOverviewRegion = DMAPIManager.callApi(_context, "get_meteo.php?tipo=4",  "", nameValuePair, C.MODE_NON_CACHABLE, true);
		free = (info.totalMemory() - info.freeMemory()) / 1048576L;
	    Log.w("METEO IN DIRETTA", "memory: " + free);
	    return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		int resultCode = (Integer) _getOverviewRegion.get("result");
		Intent resultIntent = new Intent(C.GET_OVERVIEW_REGION);
		resultIntent.putExtra("resultCode", resultCode);
		
		if(resultCode == 200) {
			SharedPreferences sp = C_F.getSharedPreference(_context);
			// commit() writes synchronously, so the preference is already stored when the
			// broadcast below is sent.
			sp.edit().putString("regionMeteo", getRegion()).commit();
		}
		
		_context.sendBroadcast(resultIntent);
	}
	
	/**
	 * Looks the region name up as a key of the payload object. If it is absent the error is logged
	 * and null is returned, and that null is what gets stored as the preference value.
	 */
	private String getRegion() {
		JSONObject payload = (JSONObject) _getOverviewRegion.get("payload");
		JSONObject region = null;
		try {
			region = payload.getJSONObject(_regionName);
		} catch (JSONException e) {
			Log.e("METEO", "Error while getting meteo for "+_regionName);
			e.printStackTrace();
		}
		return region != null ? region.toString() : null;
	}
	
	private String getPayload() {
		JSONObject payload = (JSONObject) _getOverviewRegion.get("payload");
		JSONObject abruzzo, basilicata, calabria, campania, emilia, friuli, lazio,
					liguria, lombardia, marche, molise, piemonte, puglia, sardegna,
					sicilia, toscana, trentino, umbria, valle, veneto;
		JSONArray regions = new JSONArray();
		String result;
		try {
			abruzzo = payload.getJSONObject("Abruzzo");
			basilicata = payload.getJSONObject("Basilicata");
			calabria = payload.getJSONObject("Calabria");
			campania = payload.getJSONObject("Campania");
			emilia = payload.getJSONObject("Emilia Romagna");
			friuli = payload.getJSONObject("Friuli Venezia Giulia");
			lazio = payload.getJSONObject("Lazio");
			liguria = payload.getJSONObject("Liguria");
			lombardia = payload.getJSONObject("Lombardia");
			marche = payload.getJSONObject("Marche");
			molise = payload.getJSONObject("Molise");
			piemonte = payload.getJSONObject("Piemonte");
			puglia = payload.getJSONObject("Puglia");
			sardegna = payload.getJSONObject("Sardegna");
			sicilia = payload.getJSONObject("Sicilia");
			toscana = payload.getJSONObject("Toscana");
			trentino = payload.getJSONObject("Trentino Alto Adige");
			umbria = payload.getJSONObject("Umbria");
			valle = payload.getJSONObject("Valle d'Aosta");
			veneto = payload.getJSONObject("Veneto");
			
			regions.put(abruzzo);
			regions.put(basilicata);
			regions.put(calabria);
			regions.put(campania);
			regions.put(emilia);
			regions.put(friuli);
			regions.put(lazio);
			regions.put(liguria);
			regions.put(lombardia);
			regions.put(marche);
			regions.put(molise);
			regions.put(piemonte);
			regions.put(puglia);
			regions.put(sardegna);
			regions.put(sicilia);
			regions.put(toscana);
			regions.put(trentino);
			regions.put(umbria);
			regions.put(valle);
			regions.put(veneto);
			
			result = regions.toString();
			
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		
		return result;
	}
}
