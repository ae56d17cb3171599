/*
 * Shows one day's hourly maps of a single type as a page inside the ViewMapType activity's pager.
 * The constructor stores the day's MapsPerDay and the map type label in the arguments, and
 * onCreateView reads them back. onCreateView also takes a page number from a shared-preferences
 * counter and stores the next number for the next fragment. onViewCreated uses that number to hide
 * the day arrows at the ends and fills the date header. It then loads hour 0's map with
 * ImageLoader and wires the buttons: day arrows move the activity's pager, hour arrows step
 * through the URL array, and tapping the map opens ZoomImage.
 */
package net.ixroto.meteoindiretta.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.ixroto.meteoindiretta.MeteoApplication;
import net.ixroto.meteoindiretta.R;
import net.ixroto.meteoindiretta.ViewMapType;
import net.ixroto.meteoindiretta.ZoomImage;
import net.ixroto.meteoindiretta.customcomponents.TextViewPlus;
import net.ixroto.meteoindiretta.data.C;
import net.ixroto.meteoindiretta.data.MapsPerDay;
import net.ixroto.meteoindiretta.helpers.C_F;

/**
 * The ValidFragment lint check is suppressed because the day and map type arrive through the
 * constructor. It also puts them in the arguments bundle, so that a fragment re-created through
 * the no-argument constructor gets them back.
 */
@SuppressLint("ValidFragment")
public class ViewMapTypeFragment extends Fragment {

	/**
	 * The day string and its array of map URLs; the header and every image load read from it.
	 */
	private MapsPerDay _maps;
	private String _mapType;
	private ViewMapType _activity;
	/**
	 * Page number taken from the shared "currentPage" counter when the view was created; only the
	 * arrow visibility checks use it.
	 */
	private int _currentPage;
	/**
	 * Index of the hour map on screen, kept between 0 and 23 and shared by both hour-arrow
	 * listeners.
	 */
	private int _currentMap;
	
	public ViewMapTypeFragment() {
	}
	
	public ViewMapTypeFragment(MapsPerDay currentMap, String currentMapType) {	
		_maps = currentMap;
		_mapType = currentMapType;
		Bundle args = new Bundle();
		args.putSerializable("maps", currentMap);
		args.putString("mapType", currentMapType);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_activity = (ViewMapType) getActivity();
		// The values come from the arguments rather than from the constructor fields, so a
		// fragment re-created without them still gets its data.
		_maps = (MapsPerDay) getArguments().getSerializable("maps");
		_mapType = getArguments().getString("mapType");
		// Each new view takes the stored value and writes back one more, so consecutive fragments
		// get consecutive numbers: a stored 1 makes this page 1 and the next one 2. commit()
		// writes synchronously, so the next fragment created reads the new value.
		_currentPage = C_F.getSharedPreference(_activity).getInt("currentPage", 0);
		C_F.getSharedPreference(_activity).edit().putInt("currentPage", (_currentPage+1)).commit();
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.view_map_type_fragment, container, false);
		return root;
	}	
	
	@SuppressLint("NewApi")
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		ImageView previousDay = (ImageView) v.findViewById(R.id.mapBackBtn);
		ImageView nextDay = (ImageView) v.findViewById(R.id.mapNextBtn);
		
		// Page 1 hides the back arrow and page count-2 hides the forward arrow; any other page
		// shows both. A page that a re-created screen restores before its maps arrive has no
		// pager yet, and shows both.
		if(_currentPage == 1){
			previousDay.setVisibility(View.INVISIBLE);
		}else if(_activity.mapsPerDayPager != null && _currentPage == (_activity.mapsPerDayPager.getAdapter().getCount()-2)){
			nextDay.setVisibility(View.INVISIBLE);
		}
		
		previousDay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View previousDay) {
				// At item 0 the tap does nothing, so the pager never gets a negative index.
				if(_activity.mapsPerDayPager.getCurrentItem() != 0){
					_activity.mapsPerDayPager.setCurrentItem((_activity.mapsPerDayPager.getCurrentItem()-1));
				}
			}
		});
		nextDay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View nextDay) {
				// On the last item, count-1, the tap does nothing.
				if(_activity.mapsPerDayPager.getCurrentItem() != _activity.mapsPerDayPager.getAdapter().getCount()-1){
					_activity.mapsPerDayPager.setCurrentItem((_activity.mapsPerDayPager.getCurrentItem()+1));
				}
			}
		});
		
		// For a day in yyyy-MM-dd form, the characters from index 8 onward are the day-of-month
		// digits, so a day ending in -07 shows 07.
		String mapDay = _maps.get_day().substring(8);
		String mapWeekDay = "";
		String mapMonth = "";

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date mapDate = null;
		try {
			// The same yyyy-MM-dd string is parsed so that Calendar can work out the weekday and
			// month.
			mapDate = format.parse(_maps.get_day());
		} catch (ParseException e) {
			Log.e("METEO", "Error while parsing date (view map type fragment).");
			e.printStackTrace();
		}
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(mapDate);
	    // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives a 0-based index into
	    // C.week; MONTH is already 0-based, so it indexes C.year directly.
	    mapWeekDay = C.week[calendar.get(Calendar.DAY_OF_WEEK)-1];
	    mapMonth = C.year[calendar.get(Calendar.MONTH)];
		
	    TextViewPlus strDayView = (TextViewPlus) v.findViewById(R.id.mapDateDay);
	    TextViewPlus numDayView = (TextViewPlus) v.findViewById(R.id.mapDateNumber);
	    TextViewPlus monDateView = (TextViewPlus) v.findViewById(R.id.mapDateMonth);
	    final TextViewPlus hourIndicator = (TextViewPlus) v.findViewById(R.id.hourIndicator);
	    
	    // Starts at 00 to match _currentMap, which is reset to 0 before the first map loads.
	    hourIndicator.setText("Ora: 00");
	    strDayView.setText(mapWeekDay+" ");
	    numDayView.setText(mapDay+" ");
	    monDateView.setText(mapMonth);

		TextViewPlus mapTypeLabel = (TextViewPlus) v.findViewById(R.id.mapTypeLabel);
		mapTypeLabel.setText(_mapType);
	
		final ImageView previousMap = (ImageView) v.findViewById(R.id.previousMap);
		final ImageView nextMap = (ImageView) v.findViewById(R.id.nextMap);
		final ImageView mapView = (ImageView) v.findViewById(R.id.mapTypeView);
		
		String[] mapUrls = _maps.get_maps();
		_currentMap = 0;
		System.gc();
		// Shows the URL at index 0, so the array must hold at least one entry.
		ImageLoader.getInstance().displayImage(mapUrls[_currentMap], mapView);
		
		mapView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View mapView) {
				String[] mapUrls = _maps.get_maps();
				Intent zoomIntent = new Intent(_activity, ZoomImage.class);
				// The whole URL array goes along with the type extra 4, so the zoom screen gets
				// every hour and not only the one on screen.
				zoomIntent.putExtra("mapUrls", mapUrls);			
				zoomIntent.putExtra("type", 4);
				
				// needInterstitial also records the current time when it returns true. In that
				// case the intent is left in MeteoApplication.interstitialIntent and
				// showInterstitial is called instead of starting the activity here.
				if(C_F.needInterstitial(_activity)) {
					MeteoApplication.interstitialIntent = zoomIntent;
					MeteoApplication.showInterstitial();
				} else {					
					_activity.startActivity(zoomIntent);}
			}
		});

		previousMap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View previousMap) {
				// At hour 0 the index stays put, but the label is still rewritten.
				if(_currentMap != 0){
					_currentMap = _currentMap -1;
					String[] mapUrls = _maps.get_maps();
					System.gc();
					ImageLoader.getInstance().displayImage(mapUrls[_currentMap], mapView);
				}
			    // Hours below 10 get a leading zero: 7 shows "Ora: 07" and 12 shows "Ora: 12".
			    hourIndicator.setText("Ora: "+_currentMap);
			    if(_currentMap < 10){
			    	hourIndicator.setText("Ora: 0"+_currentMap);
			    }
			}
		});
		nextMap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View nextMap) {
				// The upper limit is fixed at 23, so the URL array is expected to hold 24 entries,
				// indices 0 to 23.
				if(_currentMap != 23){
					_currentMap = _currentMap +1;
					String[] mapUrls = _maps.get_maps();
					System.gc();
					ImageLoader.getInstance().displayImage(mapUrls[_currentMap], mapView);
				}
			    hourIndicator.setText("Ora: "+_currentMap);
			    if(_currentMap < 10){
			    	hourIndicator.setText("Ora: 0"+_currentMap);
			    }
			}
		});
	}
}
