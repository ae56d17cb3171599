/*
 * Application subclass holding two string tables read from JSON assets: the English default and
 * one for the device language. Until initialize runs, both tables are null and every lookup
 * returns the key itself. getLocalizedString prefers the language table and getDefaultString
 * prefers the English one, and each uses the other table only when its own is null. A key missing
 * from the table in use throws JSONException, and C_F.getString relies on that to move from the
 * localized lookup to the default one.
 */
package net.ixroto.meteoindiretta.helpers;

import android.app.Application;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GVars extends Application {
	private JSONObject string_pairs_localized;
	private JSONObject string_pairs_default;
	
	public void initialize(String default_lang) {
		String lang = Locale.getDefault().getLanguage();
		InputStream stream_localized = null;
		InputStream stream_default = null;
		
		try {
			// The English default is read first, so it is loaded even when the device language
			// has no file. If it is missing, neither table is set and lookups return the key.
			stream_default = getAssets().open("Localized_en.json");
			string_pairs_default  = new JSONObject(C_F.convertStreamToString(stream_default));
			
			// With no Localized_ file for the device language, open throws, leaving only the
			// default table set.
			stream_localized = getAssets().open("Localized_" + lang + ".json");
			string_pairs_localized  = new JSONObject(C_F.convertStreamToString(stream_localized));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Runs however far the loading got, closing whichever streams were opened.
				if(stream_localized != null) stream_localized.close();
				if(stream_default != null) stream_default.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public String getLocalizedString(String localize_from) throws JSONException {
		if(string_pairs_localized == null) {
			if(string_pairs_default != null) {
				return string_pairs_default.getString(localize_from);
			} else {
				return localize_from;
			}
		} else {
			return string_pairs_localized.getString(localize_from);
		}
	}

	public String getDefaultString(String localize_from) throws JSONException {
		if(string_pairs_default == null) {
			if(string_pairs_localized != null) {
				return string_pairs_localized.getString(localize_from);
			} else {
				return localize_from;
			}
		} else {
			return string_pairs_default.getString(localize_from);
		}
	}
}
