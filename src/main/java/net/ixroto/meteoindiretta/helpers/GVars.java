package net.ixroto.meteoindiretta.helpers;

import android.app.Application;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application subclass holding string tables loaded from the assets "Localized_<lang>.json" and
 * "Localized_en.json".
 */
public class GVars extends Application {
	private JSONObject string_pairs_localized;
	private JSONObject string_pairs_default;
	
	public void initialize(String default_lang) {
		// The language comes from the device locale, e.g. "it" opens Localized_it.json.
		String lang = Locale.getDefault().getLanguage();
		InputStream stream_localized;
		InputStream stream_default;
		
		try {
			// Both files are opened before either is parsed. If either asset is missing, neither
			// table is set and lookups return the key unchanged.
			stream_localized = getAssets().open("Localized_" + lang + ".json");
			stream_default = getAssets().open("Localized_en.json");
			
			string_pairs_localized  = new JSONObject(C_F.convertStreamToString(stream_localized));
			string_pairs_default  = new JSONObject(C_F.convertStreamToString(stream_default));
			
			stream_localized.close();
			stream_default.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Once a table is loaded, a missing key throws JSONException instead of falling back.
	 */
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
}
