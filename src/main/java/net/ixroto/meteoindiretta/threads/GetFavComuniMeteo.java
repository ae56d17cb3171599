/*
 * Fetches the current weather for a list of favourite comuni in one request and broadcasts the
 * result. doInBackground joins the comune ids into a comma-separated list and calls the API with
 * that list and its MD5. It then builds and sends the C.GET_FAVS broadcast itself, with resultCode
 * and, on 200, the Comune list from getData. The network call, the parsing and the broadcast all
 * run on the background thread, and onPostExecute is not overridden.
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
import net.ixroto.meteoindiretta.data.Comune;
import net.ixroto.meteoindiretta.helpers.C_F;
import net.ixroto.meteoindiretta.helpers.DMAPIManager;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFavComuniMeteo extends AsyncTask<Void, Void, Void> {
	private Context _context;
	private ArrayList<Comune> _favs;
	private Map<String, Object> favComuni;

	public GetFavComuniMeteo(Context context, ArrayList<Comune> favs) {
		_context = context;
		_favs = favs;
	}

	public GetFavComuniMeteo() {
	}

	@Override
	protected Void doInBackground(Void... arg0) {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		String idList = "";
		// Each favourite adds its id and a comma, and every comune is logged at debug level.
		for (Comune comune : _favs) {
			Log.d("METEO IN DIRETTA", "COMUNE: " + comune);
			idList += comune.get_id_comune() + ",";
		}
		// Removes the trailing comma, so ids 12 and 34 give "12,34". _favs needs at least one
		// comune, because an empty list makes substring throw StringIndexOutOfBoundsException.
		idList = idList.substring(0, idList.length() - 1);

		favComuni = DMAPIManager.callApi(_context,
				"get_data.php?op=meteo_real_time_fav&ids=" + idList,
				C_F.doMD5(idList), nameValuePairs, C.MODE_NON_CACHABLE, true);

		Intent favIntent = new Intent(C.GET_FAVS);
		int resultCode = (Integer) favComuni.get("result");
		favIntent.putExtra("resultCode", resultCode);
		// Without a 200 result, the broadcast carries only resultCode and no "favComuni" extra.
		if (resultCode == 200) {
			favIntent.putExtra("favComuni", getData());
		}
		_context.sendBroadcast(favIntent);

		return null;
	}

	private ArrayList<Comune> getData() {

		ArrayList<Comune> favorites = new ArrayList<Comune>();

		try {

			JSONArray payload = (JSONArray) favComuni.get("payload");

			for (int a = 0; a < payload.length(); a++) {
				JSONObject favorite = payload.getJSONObject(a);
				int id_comune = favorite.getInt("id");
				String nome_comune = favorite.getString("nome");
				String provincia = favorite.getString("sigla_provincia");
				// description and temp are read as strings so that the literal text "null" can be
				// mapped to 0 by the helpers below.
				int description = getCorrectInt(favorite
						.getString("description"));
				String description_str = favorite.getString("description_str");
				float temperature = getCorrectFloat(favorite.getString("temp"));

				// The Comune is built from fresh server values, not from the favourite objects
				// that were passed in; nbsp entities become spaces.
				favorites.add(new Comune(id_comune, nome_comune, description,
						description_str.replace("&nbsp;", " "), temperature,
						provincia));
			}
		} catch (JSONException e) {
			// On a JSON error, the comuni parsed before it are still returned and broadcast.
			Log.e("METEO IN DIRETTA", "Error while getting meteo for favorites");
			e.printStackTrace();
		}

		return favorites;
	}

	/**
	 * "null" maps to 0. Any other text must parse as an int, or parseInt throws
	 * NumberFormatException.
	 */
	private int getCorrectInt(String myInt) {
		if (!myInt.equals("null")) {
			return Integer.parseInt(myInt);
		} else {
			return 0;
		}
	}

	/**
	 * Works the same way for floats: "null" gives 0.0f, and other text goes through
	 * Float.parseFloat.
	 */
	private float getCorrectFloat(String myFloat) {
		if (!myFloat.equals("null")) {
			return Float.parseFloat(myFloat);
		} else {
			return 0;
		}
	}

}
