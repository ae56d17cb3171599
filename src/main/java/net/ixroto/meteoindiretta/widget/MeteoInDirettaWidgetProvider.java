/*
 * Fills home-screen weather widgets. Each update or refresh broadcast shows a progress bar. It
 * then either gets the device location and asks the server for the nearest place, or asks for a
 * place id saved in preferences. Either lookup task stores that place's name, province and current
 * temperature in provider fields and starts TodayOverview. TodayOverview fetches the day's
 * forecast for the id and draws text, icon, background and temperatures, with taps opening
 * WeekOverview or sending the refresh broadcast. Any failure along the chain draws the error
 * layout, whose tap opens Splash, and each task keeps its own widget id because results arrive
 * after the loop over ids has moved on.
 */
package net.ixroto.meteoindiretta.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.ixroto.meteoindiretta.R;
import net.ixroto.meteoindiretta.Splash;
import net.ixroto.meteoindiretta.WeekOverview;
import net.ixroto.meteoindiretta.data.C;
import net.ixroto.meteoindiretta.data.Comune;
import net.ixroto.meteoindiretta.data.DayOfWeek;
import net.ixroto.meteoindiretta.helpers.C_F;
import net.ixroto.meteoindiretta.helpers.DMAPIManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inner task classes are non-static: GetWidgetDataById and TodayOverview read _context and
 * _widgetManager from this provider instance when they run, while GetWidgetData gets its own
 * copies through its constructor.
 */
public class MeteoInDirettaWidgetProvider extends AppWidgetProvider
{
	/**
	 * The values of the most recent getData call. Each task takes its own copy of the widget id,
	 * and TodayOverview of the name, province and temperature, when it is made.
	 */
	private Context _context;
	private AppWidgetManager _widgetManager;
	private int _widgetId;
	/**
	 * Filled by the lookup task's onPostExecute and copied by TodayOverview, which is made only
	 * after they are set.
	 */
	private String locationName = "";
	private String locationProvincia = "";
	private float locationTemp = 0;
	private boolean hasFavs = false;
	/**
	 * Action of the broadcast sent by the refresh button; onReceive matches it to reload every
	 * widget of this provider.
	 */
	private static final String WIDGET_REFRESH = "net.ixroto.meteoindiretta.WIDGET_REFRESH";

	/**
	 * The widget host passes the ids to refresh; the spinner is shown on all of them in one call,
	 * then each id is loaded in turn by getData, which starts asynchronous work and returns before
	 * it finishes.
	 */
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds)
	{
		_context = context;
		_widgetManager = appWidgetManager;

		// make sure we get the correct view
		RemoteViews remoteViews = new RemoteViews(_context.getPackageName(), R.layout.widget_today_overview);
		remoteViews.setViewVisibility(R.id.widget_progressBar, View.VISIBLE);
		_widgetManager.updateAppWidget(appWidgetIds, remoteViews);

		// widgets can be more than one, so get all of them
		for (int widgetId : appWidgetIds)
		{
			// getData reads the id from this field, so it must be set before each call.
			_widgetId = widgetId;

			getData();
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// The superclass still dispatches the framework's own actions, such as the update
		// broadcast that reaches onUpdate; only the refresh action is handled below.
		super.onReceive(context, intent);

	    if(intent.getAction().equals(WIDGET_REFRESH)) 
	    {
	    	_context = context;
	    	_widgetManager = AppWidgetManager.getInstance(context);
	        
	        ComponentName thisAppWidget = new ComponentName(context.getPackageName(), MeteoInDirettaWidgetProvider.class.getName());
	        // The refresh broadcast carries no ids, so all widgets of this provider are looked up
	        // and reloaded.
	        int[] appWidgetIds = _widgetManager.getAppWidgetIds(thisAppWidget);
	        
	     // widgets can be more than one, so get all of them
			for (int widgetId : appWidgetIds)
			{
				_widgetId = widgetId;
				
				getData();
			}
	    }
	}
	
	/**
	 * Loads the widget in _widgetId using _context and _widgetManager: it shows the spinner, hides
	 * the refresh button, then branches on the isStaticLocation preference, which reads false when
	 * unset. Both branches return at once, and the widget is redrawn later by the task chain.
	 */
	private void getData()
	{
		// Start the loading
        RemoteViews remoteViews = new RemoteViews(_context.getPackageName(), R.layout.widget_today_overview);
        remoteViews.setViewVisibility(R.id.widget_progressBar, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.widget_refresh_thing, View.GONE);
		_widgetManager.updateAppWidget(_widgetId, remoteViews);
		
		boolean isStaticLocation = C_F.getSharedPreference(_context).getBoolean("isStaticLocation", false);
		// The location answers after the loop over the widgets has moved on, so it keeps this one.
		final int widgetId = _widgetId;
		if (!isStaticLocation)
		{
			// Get location first
			WidgetLocationGetter myLocation = new WidgetLocationGetter();
	        WidgetLocationGetter.LocationResult locationResult = new WidgetLocationGetter.LocationResult()
	        {
	            @Override
	            public void gotLocation(Location location)
	            {
	            	// A null location still goes on to GetWidgetData, which then uses fixed
	            	// default coordinates; only a real fix is saved, as strings, in the
	            	// preferences.
	            	if (location != null)
	            	{
	            		C_F.getSharedPreference(_context).edit()
						.putString("latitude", Double.toString(location.getLatitude()))
						.putString("longitude", Double.toString(location.getLongitude()))
						.commit();
	            	}
	            	
	            	GetWidgetData getNearby = new GetWidgetData(_context, location, _widgetManager, widgetId);
					getNearby.execute();
	            }
	        };
	        
	        // The callback runs later, when the location client connects or fails, not within this
	        // call.
	        myLocation.getLocation(_context, locationResult);
		}
		else
		{
			// 0 is read when no place id was ever saved, and it is sent to the server like any
			// other id.
			int comuneId = C_F.getSharedPreference(_context).getInt("idComune", 0);
			
			GetWidgetDataById wData = new GetWidgetDataById();
			wData.execute(comuneId);
		}
	}

	/**
	 * Asks the server for places near a location and keeps the first; onPostExecute shows it or
	 * draws the error layout.
	 */
	private class GetWidgetData extends AsyncTask<Void, Void, Comune>
	{
		private Context _context;
		private Location _location;
		private AppWidgetManager _widgetManager;
		private int _widgetId;
		private Map<String, Object> _widgetData;

		GetWidgetData(Context context, Location location, AppWidgetManager widgetManager, int widgetId)
		{
			_context = context;
			_location = location;
			_widgetManager = widgetManager;
			_widgetId = widgetId;
		}

		@Override
		protected Comune doInBackground(Void... params)
		{
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			
			if (_location == null)
			{
				// No location available: fall back to fixed default coordinates
				nameValuePair.add(new BasicNameValuePair("lat", Double.toString(45.4687693) ));
				nameValuePair.add(new BasicNameValuePair("lon", Double.toString(9.1901858) ));
				
				// The hash input is the latitude and longitude strings joined without a separator,
				// e.g. "1.5" and "2.0" give "1.52.0".
				String md5Params = C_F.doMD5(Double.toString(45.4687693) + Double.toString(9.1901858));
				
				// The query string carries shortened coordinates while the parameter list carries
				// the full ones.
				_widgetData = DMAPIManager.callApi(_context, "get_data.php?op=meteo_real_time_lat_lon&lat=45.4687&lon=9.1901", md5Params, nameValuePair, C.MODE_NON_CACHABLE, true);
			}
			else
			{
				nameValuePair.add(new BasicNameValuePair("lat", Double.toString(_location.getLatitude()) ));
				nameValuePair.add(new BasicNameValuePair("lon", Double.toString(_location.getLongitude()) ));
				
				String md5Params = C_F.doMD5(Double.toString(_location.getLatitude()) + Double.toString(_location.getLongitude()));
				
				_widgetData = DMAPIManager.callApi(_context, "get_data.php?op=meteo_real_time_lat_lon&lat=" + _location.getLatitude() + "&lon=" + _location.getLongitude(), md5Params, nameValuePair, C.MODE_NON_CACHABLE, true);
			}
			
			// The map from callApi holds an Integer status under "result" and, when it is 200, a
			// JSONArray under "payload".
			int res = (Integer) _widgetData.get("result");
			if (res == 200)
			{
				// An empty list, from an empty payload or a parse error, leads to the null return
				// and so to the error layout.
				ArrayList<Comune> nearbyComuni = getPayload();
				// Success, so return the first item of nearby
				if (!nearbyComuni.isEmpty()) return nearbyComuni.get(0);
			}
			
			return null;
		}
		
		/**
		 * Runs on the main thread. On success it writes the shared name, province and temperature
		 * fields before creating TodayOverview, whose field initializers copy them.
		 */
		protected void onPostExecute(Comune closestComune)
		{
			super.onPostExecute(closestComune);
			
			if (closestComune != null)
			{
				int id = closestComune.get_id_comune();

				locationName = closestComune.get_nome_comune();
				locationProvincia = closestComune.get_provincia();
				locationTemp = closestComune.getTemperature();
				
				TodayOverview todayOverview = new TodayOverview(_widgetId);
				todayOverview.execute(id);
			}
			else 
			{
				// Error situation
				RemoteViews views = new RemoteViews(_context.getPackageName(), R.layout.example_appwidget);
				
				// Error layout: a tap anywhere opens Splash, the content views are hidden and only
				// the error text is shown.
				Intent intent = new Intent(_context, Splash.class);
				
				PendingIntent pendingIntent = PendingIntent.getActivity(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.widget_container, pendingIntent);
				
				views.setViewVisibility(R.id.widget_weather_icon, View.GONE);
				views.setViewVisibility(R.id.widget_text_container, View.GONE);
				views.setViewVisibility(R.id.widget_comune_temp, View.GONE);
				views.setViewVisibility(R.id.widget_bg_view, View.GONE);
				views.setViewVisibility(R.id.widget_error_text, View.VISIBLE);
				views.setViewVisibility(R.id.widget_progressBar, View.GONE);
				
				_widgetManager.updateAppWidget(_widgetId, views);
			}
		}
		
		/**
		 * Builds one Comune per payload object; a JSONException stops the loop and returns the
		 * places parsed so far, possibly none.
		 */
		private ArrayList<Comune> getPayload()
		{
			JSONArray json_array = (JSONArray) _widgetData.get("payload");
			
			ArrayList<Comune> nearbyComuni = new ArrayList<Comune>();
			try
			{
				for (int i = 0; i < json_array.length(); i++)
				{
					JSONObject jsonObject = (JSONObject) json_array.get(i);
					
					int id_comune = jsonObject.getInt("id");
					String nome_comune = jsonObject.getString("nome");
					String provincia = jsonObject.getString("sigla_provincia");
					// Description and temperature may arrive as the literal text "null", which the
					// helpers below map to 0.
					int description = getCorrectInt(jsonObject.getString("description"));
					String description_str = jsonObject.getString("description_str");

					float temperature = getCorrectFloat(jsonObject.getString("temp"));

					// "&nbsp;" entities in the description text are replaced by plain spaces.
					nearbyComuni.add(
							new Comune(
									id_comune,
									nome_comune,
									description,
									description_str.replace("&nbsp;", " "),
									temperature,
									provincia
									));
				}
			}
			catch (JSONException e)
			{
				Log.e("METEO", "Error while getting payload (nearby meteo).");
				e.printStackTrace();
			}
			return nearbyComuni;
		}
		
		/**
		 * Returns 0 for the string "null" and otherwise parses; other non-numeric text throws
		 * NumberFormatException, which the JSON catch above does not handle.
		 */
		private int getCorrectInt(String myInt)
		{
			if (!myInt.equals("null")) return Integer.parseInt(myInt);
			else return 0;
		}	
		
		private float getCorrectFloat(String myFloat)
		{
			if (!myFloat.equals("null")) return Float.parseFloat(myFloat);
			else return 0;
		}	
	}
	
	/**
	 * Same flow as GetWidgetData, but for the saved place id: it fetches that id's current data,
	 * then either starts TodayOverview or draws the error layout.
	 */
	private class GetWidgetDataById extends AsyncTask<Integer, Void, Comune>
	{
		// Taken when the task is made, for the widget that getData is loading.
		private int _widgetId = MeteoInDirettaWidgetProvider.this._widgetId;

		public GetWidgetDataById()
		{
			
		}

		@Override
		protected Comune doInBackground(Integer... params)
		{
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("", Integer.toString(params[0]) ));

			// Both the ids query and the MD5 input use the plain decimal id, e.g. 42 gives
			// "ids=42" and hashes "42".
			Map<String, Object> favComuni = DMAPIManager.callApi(_context, "get_data.php?op=meteo_real_time_fav&ids=" + params[0],
					C_F.doMD5(Integer.toString(params[0])),
					nameValuePair, C.MODE_NON_CACHABLE, true);

			// Stays null for any status other than 200, which onPostExecute turns into the error
			// layout.
			Comune returningComune = null;

			int res = (Integer) favComuni.get("result");
			if (res == 200)
			{
				returningComune = getComuneData(favComuni);
			}
			
			return returningComune;
		}
		
		protected void onPostExecute(Comune myComune)
		{
			super.onPostExecute(myComune);
			
			if (myComune != null)
			{
				int id = myComune.get_id_comune();

				locationName = myComune.get_nome_comune();
				locationProvincia = myComune.get_provincia();
				locationTemp = myComune.getTemperature();
				
				TodayOverview todayOverview = new TodayOverview(_widgetId);
				todayOverview.execute(id);
			}
			else 
			{
				// Error situation
				RemoteViews views = new RemoteViews(_context.getPackageName(), R.layout.example_appwidget);
				
				Intent intent = new Intent(_context, Splash.class);
				
				PendingIntent pendingIntent = PendingIntent.getActivity(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.widget_container, pendingIntent);
				
				views.setViewVisibility(R.id.widget_weather_icon, View.GONE);
				views.setViewVisibility(R.id.widget_text_container, View.GONE);
				views.setViewVisibility(R.id.widget_comune_temp, View.GONE);
				views.setViewVisibility(R.id.widget_bg_view, View.GONE);
				views.setViewVisibility(R.id.widget_error_text, View.VISIBLE);
				views.setViewVisibility(R.id.widget_progressBar, View.GONE);
				
				_widgetManager.updateAppWidget(_widgetId, views);
			}
		}
		
		/**
		 * Reads only the first payload object. An empty array or a missing field throws
		 * JSONException, and the method then returns null.
		 */
		private Comune getComuneData(Map<String, Object> map)
		{
			Comune comune;

			try
			{
				JSONArray myArray = (JSONArray) map.get("payload");

				JSONObject mjComune = myArray.getJSONObject(0);

				int id_comune = mjComune.getInt("id");
				String nome_comune = mjComune.getString("nome");
				String provincia = mjComune.getString("sigla_provincia");

				int description = getCorrectInt(mjComune.getString("description"));
				String description_str = mjComune.getString("description_str");
				float temperature = getCorrectFloat(mjComune.getString("temp"));

				comune = new Comune(
						id_comune,
						nome_comune,
						description,
						description_str.replace("&nbsp;", " "),
						temperature,
						provincia
						);
			}
			catch (JSONException e)
			{
				Log.e("Meteo In Diretta", "Error while getting data for comune (widget, static location)");
				e.printStackTrace();
				comune = null;
			}

			return comune;
		}

		private int getCorrectInt(String myInt)
		{
			if (!myInt.equals("null")) return Integer.parseInt(myInt);
			else return 0;
		}	

		private float getCorrectFloat(String myFloat)
		{
			if (!myFloat.equals("null")) return Float.parseFloat(myFloat);
			else return 0;
		}	
	}
	
	/**
	 * Fetches the day forecast for a place id and draws the full widget, combining it with the
	 * copied name, province and current temperature.
	 */
	private class TodayOverview extends AsyncTask<Integer, Void, DayOfWeek>
	{
		// Copies taken when the task is made, so another widget's lookup can't change them.
		private int _widgetId;
		private String locationName = MeteoInDirettaWidgetProvider.this.locationName;
		private String locationProvincia = MeteoInDirettaWidgetProvider.this.locationProvincia;
		private float locationTemp = MeteoInDirettaWidgetProvider.this.locationTemp;

		TodayOverview(int widgetId)
		{
			_widgetId = widgetId;
		}

		@Override
		protected DayOfWeek doInBackground(Integer... params)
		{			
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			
			nameValuePair.add(new BasicNameValuePair("lid", Integer.toString(params[0]) ));

			String md5Params = C_F.doMD5(Integer.toString(params[0]));

			Map<String, Object> mMap = DMAPIManager.callApi(_context, "get_meteo.php?tipo=22&lid=" + params[0], md5Params, nameValuePair, C.MODE_NON_CACHABLE, true);

			int res = (Integer) mMap.get("result");
			if (res == 200)
			{
				// Success, so return the first day found
				return getPayload(mMap);
			}

			return null;
			
		}

		/**
		 * The Comune passed to WeekOverview combines the day's description with the name, province
		 * and current temperature copied from the provider fields.
		 */
		protected void onPostExecute(DayOfWeek todayOverview)
		{
			super.onPostExecute(todayOverview);
			
			if (todayOverview != null)
			{
				RemoteViews views = new RemoteViews(_context.getPackageName(), R.layout.widget_today_overview);
			
				int id = todayOverview.get_id_comune();
				int description = todayOverview.get_description();
				String descriptionStr = todayOverview.get_description_str();
	
				float maxTemp = todayOverview.get_max_temperature();
				float minTemp = todayOverview.get_min_temperature();
				
				Comune comune = new Comune(id, locationName, description, descriptionStr, locationTemp, locationProvincia);
				
				Intent intent = new Intent(_context, WeekOverview.class);
				intent.putExtra("selected", comune);
				
				// PendingIntents with an equal intent and request code 0 are shared, and
				// FLAG_UPDATE_CURRENT replaces the extras with this place.
				PendingIntent pI = PendingIntent.getActivity(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.widget_container, pI);
				
				// Capitalises the first letter of the name and needs it non-empty, e.g. "roma"
				// with province "RM" gives "Roma (RM) " followed by the oggi string.
				views.setTextViewText(R.id.widget_today, locationName.substring(0, 1).toUpperCase() + locationName.substring(1) + " (" + locationProvincia + ") " + _context.getString(R.string.oggi));
				
				views.setTextViewText(R.id.widget_descriptionText, descriptionStr.replace(" ", " "));
				
				// The description code is padded to three digits after "w": 5 becomes w005, 42
				// becomes w042, and 123 stays "123" with no prefix. The background name swaps "w"
				// for "wb", so w005 becomes wb005.
				String iconName = description + "";
				if (description < 100)
				{
					iconName = "w0" + description;
					
					if (description < 10) iconName = "w00" + description;
				}
				
				views.setImageViewResource(R.id.widget_descriptionIcon, _context.getResources().getIdentifier(iconName, "drawable", "net.ixroto.meteoindiretta"));
				views.setImageViewResource(R.id.widget_bg_view, _context.getResources().getIdentifier(iconName.replace("w", "wb"), "drawable", "net.ixroto.meteoindiretta"));
				
				// The int casts truncate toward zero, e.g. 18.9 shows 18° and -0.5 shows 0°.
				views.setTextViewText(R.id.widget_temperatureBig, (int) locationTemp + "°");
				views.setTextViewText(R.id.widget_todayMinTemp, (int) minTemp + "°");
				views.setTextViewText(R.id.widget_todayMaxTemp, (int) maxTemp + "°");
				
				views.setViewVisibility(R.id.widget_progressBar, View.GONE);
				views.setViewVisibility(R.id.widget_refresh_thing, View.VISIBLE);
				
				// Add the refresh thing
				Intent refreshIntent = new Intent(WIDGET_REFRESH);

				//(re)create the Pending Intent and attach it to the Views onClickListener.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(_context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.widget_refresh_thing, pendingIntent);
				
				_widgetManager.updateAppWidget(_widgetId, views);
			}
			else
			{	
				RemoteViews views = new RemoteViews(_context.getPackageName(), R.layout.example_appwidget);
				
				Intent intent = new Intent(_context, Splash.class);
				
				PendingIntent pendingIntent = PendingIntent.getActivity(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.widget_container, pendingIntent);
				
				views.setViewVisibility(R.id.widget_weather_icon, View.GONE);
				views.setViewVisibility(R.id.widget_bg_view, View.GONE);
				views.setViewVisibility(R.id.widget_text_container, View.GONE);
				views.setViewVisibility(R.id.widget_comune_temp, View.GONE);
				views.setViewVisibility(R.id.widget_error_text, View.VISIBLE);
				views.setViewVisibility(R.id.widget_progressBar, View.GONE);
				
				_widgetManager.updateAppWidget(_widgetId, views);
			}
	    }
		
		/**
		 * Parses only the first payload object. An empty array or a JSON error leaves the result
		 * null, which draws the error layout.
		 */
		private DayOfWeek getPayload(Map<String, Object> mWeek)
		{
			// Default value to return
			DayOfWeek today = null;
			
			try
			{
				JSONArray json_array = (JSONArray) mWeek.get("payload");
				
				if (json_array.length() > 0)
				{
					JSONObject jsonObject = (JSONObject) json_array.get(0);
					
					String day = jsonObject.getString("giorno");
					day = day.replace("-", "");
					// The day is expected as year-month-day. With the dashes removed it is
					// reordered to day, month, year, e.g. "1234-56-78" becomes "12345678" and then
					// "78561234".
					day = day.substring(6) + day.substring(4, 6) + day.substring(0, 4);
					
					int id_comune = jsonObject.getInt("id_comune");
					int description = jsonObject.getInt("description");
					String description_str = jsonObject.getString("description_str");
					// Html.fromHtml turns markup and entities in the description into plain text.
					description_str = Html.fromHtml(description_str).toString();
					
					// tmin and tmax get no "null" check here, so they must be numeric text.
					float minimumTemp = Float.parseFloat(jsonObject.getString("tmin"));
					float maximumTemp = Float.parseFloat(jsonObject.getString("tmax"));
					
					int precipitation = jsonObject.getInt("precipitation_indice");
					String precipitation_str = jsonObject.getString("precipitation_str");
					
					int wind_direction = jsonObject.getInt("windir");
					int wind_speed = jsonObject.getInt("windvel");
					
					String wind_direction_str = jsonObject.getString("direzione_vento");

					today = new DayOfWeek();
					today.set_day(day);
					today.set_id_comune(id_comune);
					today.set_description(description);
					today.set_description_str(description_str);
					today.set_min_temperature(minimumTemp);
					today.set_max_temperature(maximumTemp);
					today.set_precipitation(precipitation);
					today.set_precipitation_str(precipitation_str);
					today.set_wind_direction(wind_direction);
					today.set_wind_speed(wind_speed);
					today.set_wind_direction_str(wind_direction_str);
				}
			}
			catch (JSONException e)
			{
				Log.e("METEO", "Error while getting payload (widget week overview).");
				e.printStackTrace();
			}
			
			// We return the localday of week
			return today;
		}
	}
}
