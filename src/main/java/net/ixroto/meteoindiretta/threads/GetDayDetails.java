/*
 * Downloads the hourly forecast for one comune's coming days and broadcasts it sorted by date.
 * doInBackground calls the API with the comune id and its MD5. On 200, onPostExecute runs
 * getPayload, which also fills _week_text_description before that list goes into the same intent.
 * getPayload turns the payload's date keys into yyyymmdd integers so that they sort by date. It
 * then rebuilds each key to find the day's hours and its text in testi_full, so the two broadcast
 * lists line up day by day.
 */
package net.ixroto.meteoindiretta.threads;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.ixroto.meteoindiretta.data.C;
import net.ixroto.meteoindiretta.data.DayDetails;
import net.ixroto.meteoindiretta.data.HourDetails;
import net.ixroto.meteoindiretta.helpers.C_F;
import net.ixroto.meteoindiretta.helpers.DMAPIManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDayDetails extends AsyncTask<Void, Void, Void> {

	private int _idComune;
	private Context _context;
	/**
	 * The response map from callApi. This code reads "result" as an Integer and, on 200, "payload"
	 * as a JSONObject.
	 */
	private Map<?, ?> _getDayDetails;
	/**
	 * Plain-text day descriptions in sorted date order. Only getPayload assigns this, so it is
	 * null until that has run.
	 */
	private ArrayList<String> _week_text_description;

	public GetDayDetails(Context pContext, int pIdComune) {
		_context = pContext;
		_idComune = pIdComune;
	}

	@Override
	protected Void doInBackground(Void... arg0) {

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("lid", Integer
				.toString(_idComune)));
		// As in the other API tasks, only the id text is hashed, even though the id also appears
		// in the URL.
		String md5params = C_F.doMD5(Integer.toString(_idComune));

		_getDayDetails = DMAPIManager.callApi(_context, "get_meteo.php?tipo=1"
				+ "&lid=" + _idComune, md5params, nameValuePair,
				C.MODE_NON_CACHABLE, true);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		int resultCode = (Integer) _getDayDetails.get("result");

		Intent resultIntent = new Intent(C.GET_DAY_DETAILS);
		resultIntent.putExtra("resultCode", resultCode);

		// getPayload must run before the next line reads _week_text_description, because
		// getPayload creates and fills that list.
		if (resultCode == 200) {
			resultIntent.putExtra("weekDetails", getPayload());
			resultIntent.putExtra("weekDescription", _week_text_description);
		}
		_context.sendBroadcast(resultIntent);
	}

	private ArrayList<DayDetails> getPayload() {

		JSONObject payload = (JSONObject) _getDayDetails.get("payload");
		ArrayList<DayDetails> weekDetails = new ArrayList<DayDetails>();
		_week_text_description = new ArrayList<String>();

		try {
			// testi_full holds one HTML text per day. Every other payload key is treated as a date
			// of dots and digits, as in "5.3.2014".
			JSONObject testi = payload.getJSONObject("testi_full");

			Iterator<String> myIterator = payload.keys();
			// Has one slot for each key except testi_full. This relies on testi_full being
			// present, which the line above enforces by throwing when it is missing.
			Integer[] myArray = new Integer[payload.length() - 1];

			int counter = 0;

			while (myIterator.hasNext()) {
				String currentDate = myIterator.next();
				if (currentDate.equals("testi_full"))
					continue;

				// formatto la data per fare il sort
				if (currentDate.length() == 8) {
					// "5.3.2014" gets a zero before the day and the month and becomes "05032014".
					currentDate = ("0" + currentDate.substring(0, 2) + "0" + currentDate.substring(2)).replace(".", "");
				} else if (currentDate.length() == 9) {

					// Nine characters. With a one-digit day such as "5.12.2014" (dot at index 1),
					// a zero goes in front, giving "05122014". Otherwise the month has one digit,
					// as in "15.3.2014", and a zero goes after the first dot, giving "15032014".
					if (currentDate.indexOf(".") == 1) {
						currentDate = "0" + currentDate.replace(".", "");
					} else {
						currentDate = currentDate.substring(0, 3) + "0"
								+ currentDate.substring(3);
						currentDate = currentDate.replace(".", "");
					}
				} else {
					// Ten characters, such as "15.12.2014", already have a two-digit day and month
					// and only lose their dots.
					currentDate = currentDate.replace(".", "");
				}

				String invertedDate = "";
				// ddmmyyyy is reordered to yyyymmdd, so "05032014" becomes "20140305", which makes
				// integer order match date order.
				if (currentDate.length() == 8)
					invertedDate = currentDate.substring(4)
							+ currentDate.substring(2, 4)
							+ currentDate.substring(0, 2);

				myArray[counter] = Integer.parseInt(invertedDate);

				counter++;

			}

			// Sorts the dates in ascending order, so the loop below visits days from earliest to
			// latest.
			Arrays.sort(myArray, new Comparator<Integer>() {
				@Override
				public int compare(Integer x, Integer y) {

					return x - y;
				}
			});

			// The loop runs once per date key, in sorted order. Its index lines up with myArray
			// because that array has exactly that many slots.
			for (int a = 0; a < payload.length() - 1; a++) {
				String current = Integer.toString(myArray[a]);

				String key;
				// The key is rebuilt with a two-digit day and an unpadded month, e.g. 20140305 ->
				// "05032014" -> "5.3.2014" -> "05.3.2014" after padding, unless the payload holds
				// the day unpadded. If the payload uses another form, the lookup throws.
				if (current.length() == 8) {
					// Turns 20140305 back into "05032014". This reordered string is also the day
					// label given to each HourDetails and to its DayDetails.
					current = current.substring(6) + current.substring(4, 6)
							+ current.substring(0, 4);
					key = Integer.parseInt(current.substring(0, 2)) + "."
							+ Integer.parseInt(current.substring(2, 4)) + "."
							+ current.substring(4);
				} else {
					current = current.substring(5) + current.substring(4, 5)
							+ current.substring(0, 4);
					key = Integer.parseInt(current.substring(0, 2)) + "."
							+ Integer.parseInt(current.substring(2, 3)) + "."
							+ current.substring(3);
				}

				// add 0 dozens if necessary
				int asd = Integer.parseInt(key.substring(0, key.indexOf(".")));
				// asd is the day number before the first dot; for example, "5.3.2014" gives 5,
				// which allows the zero-padded retry.
				if (asd < 10 && !payload.has(key))
					key = "0" + key;

				// The day object and its text share one key. A missing text or day throws
				// JSONException, which stops parsing and returns only the earlier days.
				JSONObject currentDay = payload.getJSONObject(key);
				String currentDayTexts = testi.getString(key);
				// Html.fromHtml removes markup and decodes entities, so the broadcast carries
				// plain text.
				currentDayTexts = Html.fromHtml(currentDayTexts).toString();
				_week_text_description.add(currentDayTexts);

				ArrayList<HourDetails> dayDetails = new ArrayList<HourDetails>();

				// Hours are looked up under the zero-padded keys "00", "01" and so on, one per key
				// in the day object. This assumes the keys are consecutive hours starting at 00.
				for (int b = 0; b < currentDay.length(); b++) {
					String currentHour = Integer.toString(b);
					if (b < 10)
						currentHour = "0" + b;

					JSONObject hourObject = currentDay.getJSONObject(currentHour);

					int idComune = hourObject.getInt("id_comune");
					int hour = b;
					int description = hourObject.getInt("description_time");
					String description_str = hourObject.getString("description_str");
					float temperature = (float) hourObject.getDouble("temp");
					float precipitations = (float) hourObject.getDouble("precipitation");
					int precipitations_index = hourObject.getInt("precipitation_indice");
					String precipitations_str = hourObject.getString("precipitation_str");
					float precipitations_temp = (float) hourObject.getDouble("heatindex");
					String wind_magnitude = hourObject.getString("intensita_vento_str");
					int wind_direction = hourObject.getInt("windir");
					String wind_direction_str = hourObject.getString("direzione_vento");
					float wind_speed = (float) hourObject.getDouble("windvel");
					float wind_temp = (float) hourObject.getDouble("windchill");
					float humidity = (float) hourObject.getDouble("hrel");
					int pression = hourObject.getInt("p");
					int altitude = hourObject.getInt("hzero");


					HourDetails.Builder builder = new HourDetails.Builder();
					// Non-breaking-space entities in the description become plain spaces. windvel
					// is multiplied by 3.6, the factor from metres per second to kilometres per
					// hour, so 5 becomes 18.
					builder.setIdComune(idComune).setDay(current).setHour(hour).setDescription(description).setDescriptionStr(description_str.replace("&nbsp;", " ")).setTemperature(temperature)
							.setPrecipitations(precipitations).setPrecipitationsIndex(precipitations_index).setPrecipitacionsStr(precipitations_str).setPrecipitationsTemp(precipitations_temp)
							.setWindMagnitude(wind_magnitude).setWindDirection(wind_direction).setWindDirectionStr(wind_direction_str).setWindSpeed(((float) 3.6) * wind_speed).setWindTemp(wind_temp)
							.setHumidity(humidity).setPression(pression).setAltitude(altitude);

					dayDetails.add(builder.build());

				}

				// Each DayDetails sits at the same index as its text in _week_text_description.
				weekDetails.add(new DayDetails(current, dayDetails));
			}
		} catch (JSONException e) {
			// After this catch, the days parsed so far are still returned and broadcast under
			// result 200.
			Log.e("METEO", "Error while getting payload. (Day details)");
			e.printStackTrace();
		}

		return weekDetails;
	}

	private void getPayload(String lol) {

		JSONObject payload = (JSONObject) _getDayDetails.get("payload");
		ArrayList<DayDetails> weekDetails = new ArrayList<DayDetails>();
		_week_text_description = new ArrayList<String>();

		try {
			JSONObject testi = payload.getJSONObject("testi_full");

			Iterator<String> myIterator = payload.keys();
			Integer[] myArray = new Integer[payload.length() - 1];

			int counter = 0;

			while (myIterator.hasNext()) {
				String currentDate = myIterator.next();
				if (currentDate.equals("testi_full"))
					continue;

				// formatto la data per fare il sort
				if (currentDate.length() == 8) {
					// "5.3.2014" gets a zero before the day and the month and becomes "05032014".
					currentDate = ("0" + currentDate.substring(0, 2) + "0" + currentDate.substring(2)).replace(".", "");
				} else if (currentDate.length() == 9) {

					if (currentDate.indexOf(".") == 1) {
						currentDate = "0" + currentDate.replace(".", "");
					} else {
						currentDate = currentDate.substring(0, 3) + "0"
								+ currentDate.substring(3);
						currentDate = currentDate.replace(".", "");
					}
				} else {
					currentDate = currentDate.replace(".", "");
				}

				String invertedDate = "";
				if (currentDate.length() == 8)
					invertedDate = currentDate.substring(4)
							+ currentDate.substring(2, 4)
							+ currentDate.substring(0, 2);

				myArray[counter] = Integer.parseInt(invertedDate);

				counter++;

				// sort the list
				Arrays.sort(myArray, new Comparator<Integer>() {
					@Override
					public int compare(Integer x, Integer y) {

						return x - y;
					}
				});

				for (Integer date : myArray) {
					String current = Integer.toString(date);
					current = current.substring(6) + current.substring(4, 6)
							+ current.substring(0, 4);

					String key = current.substring(0, 2) + "."
							+ current.substring(2, 4) + "."
							+ current.substring(4);
				}
			}
		} catch (JSONException e) {

			Log.e("METEO", " Error while getting payload. (Day details)");
			e.printStackTrace();
		}
	}

}
