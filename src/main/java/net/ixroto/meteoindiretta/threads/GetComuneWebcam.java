/*
 * Downloads the webcams of one comune from the remote API and announces them in a broadcast.
 * doInBackground sends the comune id as the lid parameter, with an MD5 of that id, and keeps the
 * returned map. onPostExecute then runs on the UI thread. It reads the result code, parses the
 * payload only when the code is 200, and broadcasts C.GET_WEBCAM with resultCode and, on success,
 * a webcams list.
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
import net.ixroto.meteoindiretta.data.Webcam;
import net.ixroto.meteoindiretta.helpers.C_F;
import net.ixroto.meteoindiretta.helpers.DMAPIManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetComuneWebcam extends AsyncTask<Void, Void, Void> {

	private int _idComune;
	private Context _context;
	/**
	 * The response map from callApi. This code reads an Integer under "result" and, on 200, a
	 * JSONArray under "payload".
	 */
	private Map<?, ?> _getComuneWebcam;

	public GetComuneWebcam(Context pContext, int idComune) {
		_context = pContext;
		_idComune = idComune;
	}

	@Override
	protected Void doInBackground(Void... params) {

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("lid", Integer
				.toString(_idComune)));
		// The hash covers only the id text; for example, id 42 hashes "42".
		String md5Params = C_F.doMD5(Integer.toString(_idComune));

		_getComuneWebcam = DMAPIManager.callApi(_context,
				"get_webcam.php?op=leggi_id_webcam_comune_frontend_app&lid="
						+ _idComune, md5Params, nameValuePair,
				C.MODE_NON_CACHABLE, true);

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		int resultCode = (Integer) _getComuneWebcam.get("result");

		Intent resultIntent = new Intent(C.GET_WEBCAM);
		resultIntent.putExtra("resultCode", resultCode);

		// A non-200 broadcast carries only resultCode, so receivers must check it before reading
		// "webcams".
		if (resultCode == 200)
			resultIntent.putExtra("webcams", getPayload());
		_context.sendBroadcast(resultIntent);

	}

	private ArrayList<Webcam> getPayload() {

		JSONArray payload = (JSONArray) _getComuneWebcam.get("payload");
		ArrayList<Webcam> webcams = new ArrayList<Webcam>();
		// Each array entry is parsed on its own. A JSONException drops only that webcam, and the
		// loop carries on with the next index.
		for (int a = 0; a < payload.length(); a++) {
			try {
				JSONObject jWebcam = payload.getJSONObject(a);
				int idWebcam = jWebcam.getJSONObject("webcam").getInt("id");
				String webcamName = jWebcam.getJSONObject("webcam").getString(
						"descrizione_breve");
				String webcamDescription = jWebcam.getJSONObject("webcam")
						.getString("descrizione");
				String webcamImage = jWebcam.getJSONObject("webcam").getString(
						"url");
				String latitude = jWebcam.getJSONObject("dettaglio").getString(
						"latitudine");
				String longitude = jWebcam.getJSONObject("dettaglio").getString(
						"longitudine");
				// An empty latitudine or longitudine string leaves that coordinate at 0.0, so a
				// webcam without a position still reaches the list.
				Double latitudine = 0.0, longitudine = 0.0;
				if (!latitude.equals(""))
					latitudine = Double.parseDouble(latitude);
				if (!longitude.equals(""))
					longitudine = Double.parseDouble(longitude);

				// Every Webcam is tagged with the requested comune id, not an id read from the
				// JSON.
				webcams.add(new Webcam(_idComune, idWebcam, webcamName,
						webcamDescription, webcamImage, latitudine, longitudine));
			} catch (JSONException e) {
				Log.e("METEO", "Error while getting webcams.");
				e.printStackTrace();
			}
		}
		return webcams;
	}
}
