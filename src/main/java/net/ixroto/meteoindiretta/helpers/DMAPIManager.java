/*
 * Sends form-encoded POST requests to the configured endpoint and keeps JSON responses in the
 * local database through Db_helper, keyed by an MD5 request string. callApi picks the path from
 * cacheMode: the hard mode reads the cache first and goes to the network only on a miss, the soft
 * mode goes to the network first and reads the cache only when offline, and the non-cachable mode
 * never touches the cache. postData always returns a map with "result", and adds a JSON "payload"
 * or "errorCode" and "errorDescription". saveCache stores only successful responses that have a
 * payload. controlCache reports whether a row is absent, fresh or stale, and getCache reads a row
 * back as a JSONObject.
 */
package net.ixroto.meteoindiretta.helpers;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.ixroto.meteoindiretta.R;
import net.ixroto.meteoindiretta.data.C;
import net.ixroto.meteoindiretta.data.Request;
import net.ixroto.meteoindiretta.db.Db_helper;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DMAPIManager {

	/**
	 * Returns null when cacheMode matches none of the three modes. A hard-cache miss while
	 * offline, or a soft-cache call while offline with no row, still returns result 200 with no
	 * "payload", so callers have to check for the payload themselves.
	 */
	public static Map<String,Object> callApi(Context context, String api, String md5Request, List<NameValuePair> nameValuePairs, int cacheMode, boolean returnJson){
		Map<String,Object> response = null;
		
		if(cacheMode == C.MODE_HARD_CACHABLE){
			response = new HashMap<String,Object>();
			response.put("result", 200);
			// controllo se c'è una versione in cache altrimenti prendo la versione dal server e la salvo in db in caso di risultato 200
			JSONObject payload = getCache(context, md5Request);
			if(payload != null){
				response.put("payload", payload);
			}else {
				if(C_F.isNetworkAvailable(context)){
					response = postData(context, api, md5Request, nameValuePairs, returnJson);
					// saveCache ignores failures and empty payloads, so only successful responses
					// reach the database.
					saveCache(context, md5Request, response);
				}
			}
		}else if(cacheMode == C.MODE_SOFT_CACHABLE){
			// se c'è la connessione internet è sempre meglio aggiornare la cache
			if(C_F.isNetworkAvailable(context)){
				response = postData(context, api, md5Request, nameValuePairs, returnJson);
				saveCache(context, md5Request, response);
			}else{
				// altrimenti prendo la versione in cache se esiste
				response = new HashMap<String,Object>();
				response.put("result", 200);
				JSONObject payload = getCache(context, md5Request);
				if(payload != null){
					response.put("payload", payload);
				}
			}
		}else if(cacheMode == C.MODE_NON_CACHABLE){
			if(C_F.isNetworkAvailable(context)){
				response = postData(context, api, md5Request, nameValuePairs, returnJson);
			}else {
				response = new HashMap<String,Object>();
				// -1 marks a non-cachable call made while no network was available.
				response.put("result", -1);
			}
		}
		
		return response;
	}
	
	private static Map<String,Object> postData(Context context, String api, String md5Request, List<NameValuePair> nameValuePairs, boolean returnJson) {
		Map<String,Object> response = new HashMap<String,Object>();
		
		String url = context.getString(R.string.end_point);
		// The URL is the end_point string followed by the api name, with the php suffix added when
		// C.ALPHA is set.
		String uri = url+api;
		if(C.ALPHA){
			uri = uri + context.getString(R.string.php);
		}
		HttpPost httppost = new HttpPost(uri);
		
		try{
			HttpParams httpParameters = new BasicHttpParams();
			// 10 seconds apply both to connecting and to waiting for data on the socket.
			int timeout = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
			HttpConnectionParams.setSoTimeout(httpParameters, timeout);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			
			// Add your data
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			
			// Execute HTTP Post Request
			HttpResponse httpResponse = httpclient.execute(httppost);
			 
          // Read response data into buffer
          BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
          StringBuilder builder = new StringBuilder();
          String line; 
          while ((line = reader.readLine()) != null) {
              builder.append(line).append("\n");
          }
          reader.close();
          httpclient.getConnectionManager().shutdown();
          
          int iResponse = httpResponse.getStatusLine().getStatusCode();
		  String myResponse = builder.toString().trim();

          // A payload is added only for a trimmed body starting with { or [, a status from 200 to
          // 399, and returnJson set. A 404 with a JSON body gives result 404 and no payload.
          if(myResponse.startsWith("{")) {
	          if(C_F.controlResponse(iResponse) && returnJson) {
	        	JSONTokener tokener = new JSONTokener(builder.toString().trim());
				JSONObject jPayload = new JSONObject(tokener);
				response.put("payload", jPayload);
	          }
          } else if(myResponse.startsWith("[")) {
	          if(C_F.controlResponse(iResponse) && returnJson) {
				JSONTokener tokener = new JSONTokener(builder.toString().trim());
				JSONArray jPayload = new  JSONArray(tokener);
				response.put("payload", jPayload);
			  }
          }

          // Set only after the body is read and parsed. A ClientProtocolException or
          // JSONException gives the I/O error code instead.
          response.put("result", iResponse);
		}catch (ClientProtocolException e) {
			response.put("result", C.COMMON_IOERROR);
			response.put("errorCode", C.COMMON_IOERROR);
			response.put("errorDescription", "Unavailable");
			Log.e("METEO", "ClientProtocolException");
			e.printStackTrace();
		}catch(SocketTimeoutException e){
			response.put("result", C.COMMON_TIMEOUT);
			response.put("errorCode", C.COMMON_TIMEOUT);
			response.put("errorDescription", "Timeout");
			Log.e("METEO", "SocketTimeoutException");
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
			response.put("result", C.COMMON_IOERROR);
			response.put("errorCode", C.COMMON_IOERROR);
			response.put("errorDescription", "Unavailable");
			Log.e("METEO", "IOException");
		} catch (JSONException e) {
			response.put("result", C.COMMON_IOERROR);
			response.put("errorCode", C.COMMON_IOERROR);
			response.put("errorDescription", "Unavailable");
			e.printStackTrace();
			Log.e("METEO", "JSONException api: "+api);
		}

		return response;
	}
	
	/**
	 * Only 200–399 results with a payload are stored, as the payload's JSON text. If addRequest
	 * reports failure, the existing row is updated instead.
	 */
	public static void saveCache(Context context, String md5Request, Map<String,Object> response) {
		// The cast needs "result" to be present, and every map built by postData and callApi sets
		// it.
		int controlResult = (Integer) response.get("result");
		if(C_F.controlResponse(controlResult) && response.get("payload") != null){
			Request request = new Request(context, md5Request, response.get("payload").toString());
			Db_helper db = new Db_helper(context);
			if(!db.addRequest(request)) {
				updateCache(context, md5Request, response);
		    }
		}
	}

	public static void updateCache(Context context, String md5Request, Map<String,Object> response) {		
		Db_helper db = new Db_helper(context);
		// Calls toString on the payload, so it must not be null; saveCache calls this only after
		// checking that.
		Request request = new Request(context, md5Request, response.get("payload").toString());
		db.updateRequest(request);
	}
	
	/**
	 * Returns 0 when no row exists, 1 when the row is at most cache_time seconds old, and 2 when
	 * it is older. If cache_time were 600, a row written 601 seconds ago gives 2 and one written
	 * 600 seconds ago gives 1. The stored timestamp is parsed with timestamp_t_pattern.
	 */
	public static int controlCache(Context context, String md5Request) {		
		Db_helper db = new Db_helper(context);
		Request control = db.retrieveRequest(md5Request);
		
		if(control != null) {
			SimpleDateFormat df = new SimpleDateFormat(context.getString(R.string.timestamp_t_pattern));
			Date oldDate = null;
			try {
				oldDate = df.parse(control.getTimestamp());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			long oldMills = oldDate.getTime();
			long nowMills = System.currentTimeMillis();
			long diffInMs = nowMills - oldMills;
			long diffInSeconds = TimeUnit.MILLISECONDS.toSeconds(diffInMs);
			
			if(diffInSeconds > context.getResources().getInteger(R.integer.cache_time)) {
				return 2;
			} else {
				return 1;
			}
		} else{
			// No cached request
			return 0;
		}
	}
	
	/**
	 * Returns null both when no row exists and when the stored text does not parse as a JSON
	 * object.
	 */
	public static JSONObject getCache(Context context, String md5Request) {		
		Db_helper db = new Db_helper(context);
		Request control = db.retrieveRequest(md5Request);
	
		if(control != null) {
			JSONObject rs;
			try {
				rs = new JSONObject(control.getResponse());
				return rs;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
