/*
 * Holds one request record: a timestamp text, a key described as the MD5 of the parameters, and
 * the response text. The three-argument constructor stamps the current time using the
 * timestamp_pattern string resource, while the four-argument one stores a timestamp given by the
 * caller.
 */
package net.ixroto.meteoindiretta.data;

import android.content.Context;
import android.text.format.Time;

import net.ixroto.meteoindiretta.R;

public class Request
{
	
	/**
	 * Momento della richiesta, formattato con timestamp_pattern
	 */
	private String timestamp;
	
	/**
	 * Md5 dei parametri della richiesta
	 */
	private String md5Params;
	
	/**
	 * Risposta ottenuta per la richiesta
	 */
	private String response;

	public Request(Context context, String md5Params, String response) {
		super();
		
		// A new Time uses the default time zone, so the stamp is in the device's local zone.
		Time now = new Time();
		now.set(System.currentTimeMillis());
		
		// The pattern comes from resources, so this constructor needs a usable Context.
		String timestampStr = now.format(context.getString(R.string.timestamp_pattern));
		
		this.timestamp = timestampStr;
		this.md5Params = md5Params;
		this.response = response;
	}
	
	/**
	 * Neither the Context nor the clock is read here; the given timestamp is stored as is.
	 */
	public Request(Context context, String md5Params, String timestamp, String response) {

		this.timestamp = timestamp;
		this.md5Params = md5Params;
		this.response = response;
	}	

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getMd5Params() {
		return md5Params;
	}

	public void setMd5Params(String md5Params) {
		this.md5Params = md5Params;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

}
