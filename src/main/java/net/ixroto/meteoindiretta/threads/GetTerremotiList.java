/*
 * Downloads the real-time earthquake list in the background and broadcasts it under
 * C.GET_TERREMOTI. All the work happens inside doInBackground, including building and sending the
 * intent, so there is no onPostExecute step. getData turns each element of the payload array into
 * a Terremoto through Terremoto.Builder.
 */
package net.ixroto.meteoindiretta.threads;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

import net.ixroto.meteoindiretta.data.C;
import net.ixroto.meteoindiretta.data.Terremoto;
import net.ixroto.meteoindiretta.helpers.DMAPIManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTerremotiList extends AsyncTask<Void, Void, Void> {
	private Context _context = null;
	private Map<String, Object> _terremotiList = null;
	private ProgressDialog progress = null;
	/**
	 * Leaves _context null, while doInBackground needs a Context both for callApi and for
	 * sendBroadcast; a task that is executed is built with the Context constructor.
	 */
	public GetTerremotiList() {}
	public GetTerremotiList(Context context) {
		_context = context;
	}
	@Override
	protected Void doInBackground(Void... arg0) {
		_terremotiList = DMAPIManager.callApi(_context, "get_data.php?op=get_terremoti_real_time", "", new ArrayList<>(), C.MODE_NON_CACHABLE, true);
        Log.d("METEO IN DIRETTA", _terremotiList + "");
        
        // The response map must hold an Integer under "result". Only 200 adds the list; any other
        // code is broadcast with resultCode alone.
        int resultCode = (Integer) _terremotiList.get("result");
		Intent resultIntent = new Intent(C.GET_TERREMOTI);
		resultIntent.putExtra("resultCode", resultCode);
		
		if (resultCode == 200) {
			resultIntent.putExtra("terremoti", getData());
		}

		_context.sendBroadcast(resultIntent);
		return null;
	}
	
	private ArrayList<Terremoto> getData() {
		ArrayList<Terremoto> terremoti = new ArrayList<Terremoto>();
        // Every item needs id, titolo, descrizione, lat, lon, txt_data, txt_luogo and
        // txt_magnitudo. A missing or mistyped field raises a JSONException, which stops parsing
        // and returns only the earthquakes built before that item.
        try {
            JSONArray jTerremoti = (JSONArray) _terremotiList.get("payload");

            for (int index = 0; index < jTerremoti.length(); index++) {
                JSONObject jTerremoto = jTerremoti.getJSONObject(index);
                Terremoto.Builder builder = new Terremoto.Builder();
                builder.setId(jTerremoto.getInt("id"))
                        .setTitolo(jTerremoto.getString("titolo"))
                        .setDescrizione(jTerremoto.getString("descrizione"))
                        .setLat(jTerremoto.getDouble("lat"))
                        .setLon(jTerremoto.getDouble("lon"))
                        .setTxtData(jTerremoto.getString("txt_data"))
                        .setTxtLuogo(jTerremoto.getString("txt_luogo"))
                        .setTxtMagnitudo(jTerremoto.getString("txt_magnitudo"));
                terremoti.add(builder.build());
            }
        } catch (JSONException e) {
            Log.e("METEO IN DIRETTA", "Error while getting terremoti");
            e.printStackTrace();
        }

        return terremoti;
	}
}
