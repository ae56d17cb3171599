/*
 * Fetches the list of map types and broadcasts it as one ordered list. doInBackground calls
 * get_mappe_list, and onPostExecute broadcasts C.GET_MAP_TYPES with resultCode and, on 200, the
 * list from getPayload. The list opens with a placeholder entry, then has the main maps, a second
 * placeholder, and the secondary maps. Both placeholders carry id -1.
 */
package net.ixroto.meteoindiretta.threads;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.ixroto.meteoindiretta.data.C;
import net.ixroto.meteoindiretta.data.MappaType;
import net.ixroto.meteoindiretta.helpers.DMAPIManager;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMappeTypes extends AsyncTask<Void, Void, Void> {

	private Context _context;
	private Map<?, ?> _getMapTypes;

	public GetMappeTypes(Context pContext) {
		_context = pContext;
	}

	@Override
	protected Void doInBackground(Void... params) {

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		String md5params = "";

		// The op name alone chooses the data, so no id goes into the URL or the parameter list.
		_getMapTypes = DMAPIManager.callApi(_context, "get_data.php?op=get_mappe_list", md5params, nameValuePair, C.MODE_NON_CACHABLE, true);

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		int resultCode = (Integer) _getMapTypes.get("result");

		Intent resultIntent = new Intent(C.GET_MAP_TYPES);
		resultIntent.putExtra("resultCode", resultCode);

		// Without a 200 result, only resultCode is sent and getPayload is not called.
		if (resultCode == 200) {
			resultIntent.putExtra("mappe", getPayload());
		}

		_context.sendBroadcast(resultIntent);

	}

	private ArrayList<MappaType> getPayload() {

		ArrayList<MappaType> mappe = new ArrayList<MappaType>();

		// add some fake data for the drawer's show
		mappe.add(new MappaType(-1, "Le più visitate"));

		// payload must be a JSONObject holding the arrays "principali" and "secondarie".
		JSONObject payload = (JSONObject) _getMapTypes.get("payload");

		try {
			// Both arrays are read before either loop. If secondarie is missing, parsing stops
			// with only the first placeholder in the list.
			JSONArray main = payload.getJSONArray("principali");
			JSONArray others = payload.getJSONArray("secondarie");

			for (int a = 0; a < main.length(); a++) {
				int id = main.getJSONObject(a).getInt("id_mappa");
				String name = main.getJSONObject(a).getString("nome");
				mappe.add(new MappaType(id, name));
			}

			// add some fake data for the drawer's show
			mappe.add(new MappaType(-1, "Tutte le mappe"));

			// A JSON error inside either loop keeps the entries added so far, including the second
			// placeholder once the first loop has finished.
			for (int a = 0; a < others.length(); a++) {
				int id = others.getJSONObject(a).getInt("id_mappa");
				String name = others.getJSONObject(a).getString("nome");
				mappe.add(new MappaType(id, name));
			}

		} catch (JSONException e) {
			Log.e("METEO", "Error while getting map types.");
			e.printStackTrace();
		}
		return mappe;
	}
}
