/*
 * Fetches the daily forecasts for one _id_comune and broadcasts them as a Week under
 * C.GET_WEEK_OVERVIEW. doInBackground sends the id in two places: the URL query, and a "lid"
 * name/value pair together with a value C_F.doMD5 derives from the id. It keeps the response map
 * in a field. onPostExecute runs on the main thread after the fetch, reads that map and, on result
 * 200, attaches the Week that getPayload builds from the payload array.
 */
package net.ixroto.meteoindiretta.threads;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.ixroto.meteoindiretta.data.C;
import net.ixroto.meteoindiretta.data.DayOfWeek;
import net.ixroto.meteoindiretta.data.Week;
import net.ixroto.meteoindiretta.helpers.C_F;
import net.ixroto.meteoindiretta.helpers.DMAPIManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWeekOverview extends AsyncTask<Void, Void, Void> {
	private Context _context = null;
	private Map<String, Object> _getWeekOverview = null;
	private int _id_comune = -1;

	public GetWeekOverview(Context pContext, int pId_comune) {
		_context = pContext;
		_id_comune = pId_comune;
	}

	@Override
	protected Void doInBackground(Void... params) {
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("lid", Integer.toString(_id_comune)));
		
		// The id is turned into a string before C_F.doMD5, and the result goes to callApi as its
		// second argument, where the other tasks pass an empty string.
		String md5params = C_F.doMD5(Integer.toString(_id_comune));
		
		_getWeekOverview = DMAPIManager.callApi(_context, ("get_meteo.php?tipo=22&lid=" + _id_comune), md5params, nameValuePair, C.MODE_NON_CACHABLE, true);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		int resultCode = (Integer) _getWeekOverview.get("result");
		Intent resultIntent = new Intent(C.GET_WEEK_OVERVIEW);
		resultIntent.putExtra("resultCode", resultCode);

		if (resultCode == 200) {
			resultIntent.putExtra("week", getPayload());
		}

		_context.sendBroadcast(resultIntent);
	}

	private Week getPayload() {
		ArrayList<DayOfWeek> myWeek = new ArrayList<DayOfWeek>();

		try {
			JSONArray payload = (JSONArray) _getWeekOverview.get("payload");

			for (int index = 0; index < payload.length(); index++) {
				JSONObject currentDay = (JSONObject) payload.get(index);

				// Reorders the date from yyyyMMdd to ddMMyyyy
				String current = currentDay.getString("giorno");
				current = current.replace("-", "");
				// For example "1234-56-78" loses its dashes to "12345678" and is reassembled as
				// "78" + "56" + "1234" = "78561234". A giorno shorter than six characters after
				// removing dashes makes substring throw.
				current = current.substring(6) + current.substring(4, 6) + current.substring(0, 4);

				int id_comune = currentDay.getInt("id_comune");

				int description = currentDay.getInt("description");
				String description_str = currentDay.getString("description_str");
				// Html.fromHtml parses the description as HTML, and toString keeps only its text,
				// so tags do not reach DayOfWeek.
				description_str = Html.fromHtml(description_str).toString();
				// tmin and tmax arrive as strings and are parsed here. A value Float.parseFloat
				// rejects throws NumberFormatException, which the JSONException handler below does
				// not catch.
				float minimumTemp = Float.parseFloat(currentDay.getString("tmin"));
				float maximumTemp = Float.parseFloat(currentDay.getString("tmax"));
				int precipitation = currentDay.getInt("precipitation_indice");
				String precipitation_str = currentDay.getString("precipitation_str");
				int wind_direction = currentDay.getInt("windir");
				int wind_speed = currentDay.getInt("windvel");
				String wind_direction_str = currentDay.getString("direzione_vento");

				myWeek.add(new DayOfWeek(current, id_comune, description, description_str, minimumTemp, maximumTemp, precipitation, precipitation_str, wind_direction, wind_speed, wind_direction_str));
			}
		} catch (JSONException e) {
			Log.e("METEO", "Error while getting payload (get week overview).");
			e.printStackTrace();
		}

		// The Week is returned even after a JSONException, holding only the days read before it,
		// and it carries the task's _id_comune rather than the per-day id_comune values.
		return new Week(_id_comune, myWeek, "");
	}
}
