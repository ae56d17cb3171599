/*
 * Fetches the hourly map images of one map type, day by day, and broadcasts them sorted.
 * doInBackground calls get_mappa_dettaglio with the type id and its MD5. onPostExecute broadcasts
 * C.GET_MAPS with resultCode and, on 200, the list from getPayload. Apart from id_mappa and nome,
 * each payload key names a day whose object holds 24 strings under "00" to "23". Each day becomes
 * a MapsPerDay, and the list is then sorted with CompareMapTypes.
 */
package net.ixroto.meteoindiretta.threads;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.ixroto.meteoindiretta.data.C;
import net.ixroto.meteoindiretta.data.MapsPerDay;
import net.ixroto.meteoindiretta.helpers.C_F;
import net.ixroto.meteoindiretta.helpers.CompareMapTypes;
import net.ixroto.meteoindiretta.helpers.DMAPIManager;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMapsPerType extends AsyncTask<Void, Void, Void> {

	private Context _context;
	private Map<?, ?> _getMapsPerType;
	private int _id;

	public GetMapsPerType(Context context, int id) {
		_context = context;
		_id = id;
	}

	@Override
	protected Void doInBackground(Void... arg0) {

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		// The hash covers only the id text, which is also sent in the URL; the parameter list
		// stays empty.
		String md5Params = C_F.doMD5(Integer.toString(_id));

		_getMapsPerType = DMAPIManager.callApi(_context, "get_data.php?op=get_mappa_dettaglio&id=" + _id, md5Params, nameValuePair, C.MODE_NON_CACHABLE, true);

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		int resultCode = (Integer) _getMapsPerType.get("result");

		Intent resultIntent = new Intent(C.GET_MAPS);
		resultIntent.putExtra("resultCode", resultCode);

		if (resultCode == 200)
			resultIntent.putExtra("mapsList", getPayload());

		_context.sendBroadcast(resultIntent);

	}

	private ArrayList<MapsPerDay> getPayload() {

		JSONObject payload = (JSONObject) _getMapsPerType.get("payload");
		Iterator<String> iterator = payload.keys();
		ArrayList<MapsPerDay> mappe = new ArrayList<MapsPerDay>();

		try {
			// A payload without "nome" throws here before any day is read, so the list comes back
			// empty.
			String nomeMappa = payload.getString("nome");

			// The loop runs payload.length() times, so iterator.next() visits each key once. The
			// id_mappa and nome keys use up iterations without adding a day.
			for (int a = 0; a < payload.length(); a++) {
				String current = iterator.next();
				if (current.equals("id_mappa") || current.equals("nome"))
					continue;

				String[] maps = new String[24];

				// Hour keys are zero-padded, so hour 7 is read from "07" and hour 15 from "15". A
				// missing hour throws, which drops this day and all later keys.
				for (int b = 0; b < 24; b++) {
					if (b < 10)
						maps[b] = payload.getJSONObject(current).getString("0" + b);
					else
						maps[b] = payload.getJSONObject(current).getString(Integer.toString(b));
				}

				mappe.add(new MapsPerDay(current, maps));
			}
		} catch (JSONException e) {
			Log.e("METEO", "Error while getting maps of type:" + _id);
			e.printStackTrace();
		}

		// Sorting also runs after a JSON error, so the days parsed before it are still delivered
		// in order.
		Collections.sort(mappe, new CompareMapTypes());

		return mappe;

	}
}
