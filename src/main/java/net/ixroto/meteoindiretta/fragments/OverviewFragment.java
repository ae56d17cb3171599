/*
 * Shows one forecast day inside a pager. onCreateView reads the stored JSON forecast from shared
 * preferences, sorts its date keys in date order and keeps the day at this fragment's pager
 * position. onViewCreated fills the date header and wires the day buttons, the five period tabs,
 * the four layer options and the gestures on the map. Every tab or option click sets an index and
 * calls setSelection, which highlights the buttons, takes URLs and text from the chosen period
 * through getMaps and shows the image through setFromUrl. Swipes go through performClick on the
 * tabs, and taps zoom through the host activity, so _currentTime, _currentMap, _currentRange and
 * _currentSelection are shared by all listeners.
 */
package net.ixroto.meteoindiretta.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

import net.ixroto.meteoindiretta.Overview;
import net.ixroto.meteoindiretta.R;
import net.ixroto.meteoindiretta.customcomponents.TextViewPlus;
import net.ixroto.meteoindiretta.data.C;
import net.ixroto.meteoindiretta.helpers.C_F;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must be an Overview, since onCreateView and onViewCreated cast getActivity()
 * to it and then use its pager and zoom method.
 */
public class OverviewFragment extends Fragment {
  private Activity _activity;
  private Overview _overview;
  /**
   * Period tabs, indexed 0 to 4 as general, night, morning, afternoon, evening by _currentTime and
   * _currentRange.
   */
  private TextViewPlus _generalMap, _eveningMap, _afternoonMap, _morningMap, _nightMap;
  private ProgressDialog _loadingProgress;
  /**
   * Each period object maps "cartina", "pioggia", "neve" and "temperatura" to image URLs, which
   * getMaps reads.
   */
  private JSONObject _morning, _afternoon;
  private JSONObject _evening, _night;
  /**
   * The whole-day object also holds "testi", the HTML shown in the description WebView.
   */
  private JSONObject _general;
  /**
   * Layer options, indexed 0 to 3 by _currentMap as map, rain, snow and temperature.
   */
  private TextViewPlus _option1, _option2, _option3, _option4;
  /**
   * _currentTime picks the period and _currentMap the layer. _currentRange is the swipe position,
   * and _currentPage is the day index within the sorted dates.
   */
  private int _currentTime, _currentPage, _currentMap, _currentRange;
  /**
   * The four URLs belong to the current period. _currentSelection is one of "map", "rain", "snow"
   * or "temperature" and decides which URL is shown or zoomed.
   */
  private String _map, _rain, _snow, _temperature,_currentSelection;
  /**
   * Sized to the number of stored days. Only the slot at _currentPage is ever filled, with a
   * ddMMyyyy key.
   */
  private String[] _days;
  private ImageView _mapView;
  /**
   * Starts empty, so if the first "testi" lookup fails the description stays hidden.
   */
  private String _texts = "";
  private WebView description;

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Save the fragment's state here
    if (outState != null) {
      // A Bundle has no slot for a JSONObject, so each one is saved as its JSON text and parsed
      // back in onViewStateRestored.
      outState.putString("_morning",_morning.toString());
      outState.putString("_afternoon",_afternoon.toString());
      outState.putString("_evening",_evening.toString());
      outState.putString("_night",_night.toString());
      outState.putString("_general",_general.toString());
    }
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
    // Restore the fragment's state here
    if (savedInstanceState != null) {
      // This runs after onViewCreated, so the parsed objects do not change the first display. They
      // only affect later tab and option clicks, which reread them through getMaps.
      try {
        _morning = new JSONObject(savedInstanceState.getString("_morning"));
        _afternoon = new JSONObject(savedInstanceState.getString("_afternoon"));
        _evening = new JSONObject(savedInstanceState.getString("_evening"));
        _night = new JSONObject(savedInstanceState.getString("_night"));
        _general = new JSONObject(savedInstanceState.getString("_general"));
      } catch (JSONException e) {
        Log.e("MeteoInDiretta","Error while resuming fragment.");
        e.printStackTrace();
      }
    }

    super.onViewStateRestored(savedInstanceState);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    _activity = getActivity();
    _overview = (Overview) _activity;

    // The page index is the fragment's own pager position. The stored counter is still advanced
    // up to 6, but nothing reads it.
    _currentPage = getArguments().getInt("position");
    if (_currentPage < 6) {
      // Save the next page in the shared preferences
      C_F.getSharedPreference(_activity).edit().putInt("currentPage", (_currentPage + 1)).apply();
    }

    // Create loading progress
    _loadingProgress = new ProgressDialog(_activity);
    // Dismissed at the start of onViewCreated, so it covers only the synchronous parsing below.
    _loadingProgress.setCancelable(false);
    _loadingProgress.setMessage("Loading...");
    _loadingProgress.show();

    // Inflate current layout
    ViewGroup root = (ViewGroup) inflater.inflate(R.layout.overview_day_fragment, container, false);

    // Load the meteo info and pick the data of the current day
    String countryInfo = C_F.getSharedPreference(_activity).getString("meteoInfo", "dummy");
    // "dummy" is the fallback when nothing is stored. In that case _days stays null and
    // onViewCreated stops after dismissing the dialog.
    if (!countryInfo.equals("dummy"))
      try {
        JSONObject jCountry = new JSONObject(countryInfo);
        // _days.length - 1 is later taken as the index of the last page.
        _days = new String[jCountry.length()];
        Iterator<String> myIterator = jCountry.keys();
        int d = 0, objectCounter = 0;
        Integer[] arr = new Integer[jCountry.length()];
        while (myIterator.hasNext()) {
          String currentDate = myIterator.next();
          // Keys are eight-digit ddMMyyyy strings. Rearranging them to yyyyMMdd makes their
          // integer order match date order. A key that is not all digits makes parseInt throw, and
          // the JSON catch below does not handle that.
          String invertedDate = currentDate.substring(4) + currentDate.substring(2, 4) + currentDate.substring(0, 2);
          arr[d] = Integer.parseInt(invertedDate);
          d++;
        }

        // Values have at most eight digits, so subtracting them cannot overflow an int.
        Arrays.sort(arr, new Comparator<Integer>() {
          public int compare(Integer left, Integer right) {
            return left - right;
          }
        });
        for (Integer integer : arr) {
          String myKey = Integer.toString(integer);
          // Converts yyyyMMdd back to the ddMMyyyy form, to look the day up in the original
          // object.
          myKey = myKey.substring(6) + myKey.substring(4, 6) + myKey.substring(0, 4);
          if (myKey.length() < 8) {
            myKey = "0" + myKey;
          }

          // Overwritten on every pass, so when the loop returns it holds the key of the matched
          // day.
          _days[_currentPage] = myKey;

          // objectCounter counts the sorted days. The day whose index equals the pager position is
          // the one loaded.
          if (objectCounter == _currentPage) {

            // Each day needs all five sub-objects. A missing one throws into the catch below,
            // leaving the earlier fields set and the later ones null.
            JSONObject day = jCountry.getJSONObject(myKey);
            _morning = day.getJSONObject("mattina");
            _afternoon = day.getJSONObject("pomeriggio");
            _evening = day.getJSONObject("sera");
            _night = day.getJSONObject("notte");
            _general = day.getJSONObject("giorno");

            // Returns as soon as the page's day is loaded, so later keys are never visited.
            return root;
          } else
            objectCounter++;
        }
      } catch (JSONException e) {
        Log.e("METEO", "Error while parsing overview.");
        e.printStackTrace();
      }
    return root;
  }

  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // _mapView is looked up before the early return, but the listeners and the first selection are
    // set only when a day was loaded.
    _mapView = (ImageView) view.findViewById(R.id.overviewMap);
    _loadingProgress.dismiss();

    // Get main activity reference
    _overview = (Overview) _activity;

    // With no stored forecast there is no day to show, and the activity reports the error.
    if (_days == null)
      return;

    // Handle navigation using header buttons
    final ImageView previousDayView = (ImageView) view.findViewById(R.id.headerBackBtn);
    final ImageView nextDayView = (ImageView) view.findViewById(R.id.headerNextBtn);

    final TextViewPlus dateDay = (TextViewPlus) view.findViewById(R.id.overviewDateDay);
    final TextViewPlus dateNumber = (TextViewPlus) view.findViewById(R.id.overviewDateNumber);
    final TextViewPlus dateMonth = (TextViewPlus) view.findViewById(R.id.overviewDateMonth);
    description = (WebView) view.findViewById(R.id.overviewDescription);

    // Get current date data
    String dayNum = _days[_currentPage].substring(0, 2);
    String monthNum = _days[_currentPage].substring(2, 4);
    String yearNum = _days[_currentPage].substring(4);
    String dateStr = dayNum + "/" + monthNum + "/" + yearNum;
    SimpleDateFormat myDateFormat = new SimpleDateFormat("dd/MM/yyyy");
    Date myDate = new Date();
    try {
      // If parsing fails, myDate keeps the current time, so the header shows today's weekday while
      // the number and month come from the key.
      myDate = myDateFormat.parse(dateStr);
    } catch (ParseException e) {
      Log.e("METEO", "Error while parsing date.");
      e.printStackTrace();
    }
    // Date.getDay returns 0 for Sunday through 6 for Saturday, so C.week is read in that order.
    // The month string goes from 1–12 to index 0–11 of C.year.
    String dayStr = C.week[myDate.getDay()];
    String monthStr = C.year[Integer.parseInt(monthNum) - 1];

    // Set current date data on header view
    dateDay.setText(dayStr);
    dateNumber.setText(" " + dayNum + " ");
    dateMonth.setText(monthStr);

    // Hide the navigation buttons on the first and last page
    if (_currentPage == 0) {
      previousDayView.setVisibility(View.INVISIBLE);
      nextDayView.setVisibility(View.VISIBLE);
    } else if (_currentPage == _days.length - 1) {
      previousDayView.setVisibility(View.VISIBLE);
      nextDayView.setVisibility(View.INVISIBLE);
    }
    previousDayView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View previous) {
        // Changes only this instance's _currentPage. The fragment at the new position has its own
        // value from its arguments.
        if (_overview._overviewPager.getCurrentItem() != 0) {
          // Go to the previous page
          _overview._overviewPager.setCurrentItem(_overview._overviewPager.getCurrentItem() - 1);

          // Decrement current page from this activity
          _currentPage = _currentPage - 1;
        }
      }
    });
    nextDayView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View next) {
        // The last pager index is the adapter count minus one, so this does nothing on the last
        // day.
        if (_overview._overviewPager.getCurrentItem() != _overview._overviewPager.getAdapter().getCount() - 1) {
          // Go to the next page
          _overview._overviewPager.setCurrentItem(_overview._overviewPager.getCurrentItem() + 1);

          // Increment current page from this activity
          _currentPage = _currentPage + 1;
        }
      }
    });

    // Radar maps handling
    _generalMap = (TextViewPlus) view.findViewById(R.id.overviewDay);
    _nightMap = (TextViewPlus) view.findViewById(R.id.overviewNight);
    _morningMap = (TextViewPlus) view.findViewById(R.id.overviewMorning);
    _afternoonMap = (TextViewPlus) view.findViewById(R.id.overviewAfternoon);
    _eveningMap = (TextViewPlus) view.findViewById(R.id.overviewEvening);
    _option1 = (TextViewPlus) view.findViewById(R.id.overviewOption1);
    _option2 = (TextViewPlus) view.findViewById(R.id.overviewOption2);
    _option3 = (TextViewPlus) view.findViewById(R.id.overviewOption3);
    _option4 = (TextViewPlus) view.findViewById(R.id.overviewOption4);

    // Zoom on current image, swipe between time ranges
    _mapView.setOnTouchListener(new View.OnTouchListener() {
      // One detector per touch listener. It gets every event from onTouch and calls back for taps
      // and flings.
      GestureDetector gestureDetector = new GestureDetector(_activity, new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
          // A tap zooms the URL of the layer being shown. An unknown selection falls through to
          // the default handler, which returns false.
          if(_currentSelection.equals("map"))
            _overview.zoom(_map);
          else
            if(_currentSelection.equals("rain"))
              _overview.zoom(_rain);
            else
              if(_currentSelection.equals("snow"))
                _overview.zoom(_snow);
              else
                if(_currentSelection.equals("temperature"))
                  _overview.zoom(_temperature);
                else
                  return super.onSingleTapUp(e);
          return true;
        }

        // e1 is the down event and e2 the up event, so a smaller end X means a swipe to the left,
        // which advances to the next time range. _currentRange runs 0 to 4 in the same order as
        // _currentTime: general, night, morning, afternoon, evening. setSelection keeps it equal
        // to _currentTime, so after a tab tap a swipe moves from the tapped range.
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
          if (e1.getRawX() > e2.getRawX()) {
            if (_currentRange == 4)
              return true;
            else
              _currentRange++;
            // performClick runs the tab's click listener, which sets _currentTime and calls
            // setSelection. setSelection then sets _currentRange again to the same value.
            if (_currentRange == 1)
              return _nightMap.performClick();
            else
              if (_currentRange == 2)
                return _morningMap.performClick();
              else
                if (_currentRange == 3)
                  return _afternoonMap.performClick();
                else
                  if (_currentRange == 4)
                    return _eveningMap.performClick();
          } else
            if (e1.getRawX() < e2.getRawX()) {
              // At range 0, a fling to the right is consumed with no change, just as range 4 is
              // for a fling to the left.
              if (_currentRange == 0)
                return true;
              else
                _currentRange--;
              if (_currentRange == 0)
                return _generalMap.performClick();
              else
                if (_currentRange == 1)
                  return _nightMap.performClick();
                else
                  if (_currentRange == 2)
                    return _morningMap.performClick();
                  else
                    if (_currentRange == 3)
                      return _afternoonMap.performClick();
            }
          // Reached when both events have the same raw X position, so a purely vertical fling
          // changes nothing.
          return super.onFling(e1, e2, velocityX, velocityY);
        }
      });

      // Returning true for every event, including the first down event, lets the detector see each
      // whole gesture.
      public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
      }
    });

    // Set default maps
    _currentSelection = "map";
    // _currentSelection must be set first, because setFromUrl compares it with equals.
    // _currentTime and _currentMap are still 0 here, so the first view is the general tab with the
    // map layer.
    setSelection();

    // Set radar maps click actions
    _generalMap.setOnClickListener(new View.OnClickListener() {
      public void onClick(View general) {
        // The index matches the case in setSelection's first switch: 0 general, 1 night, 2
        // morning, 3 afternoon, 4 evening.
        _currentTime = 0;
        setSelection();
      }
    });
    _nightMap.setOnClickListener(new View.OnClickListener() {
      public void onClick(View night) {
        _currentTime = 1;
        setSelection();
      }
    });
    _morningMap.setOnClickListener(new View.OnClickListener() {
      public void onClick(View morning) {
        _currentTime = 2;
        setSelection();
      }
    });
    _afternoonMap.setOnClickListener(new View.OnClickListener() {
      public void onClick(View afternoon) {
        _currentTime = 3;
        setSelection();
      }
    });
    _eveningMap.setOnClickListener(new View.OnClickListener() {
      public void onClick(View evening) {
        _currentTime = 4;
        setSelection();
      }
    });
    _option1.setOnClickListener(new View.OnClickListener() {
      public void onClick(View sun) {
        // The index matches setSelection's second switch: 0 map, 1 rain, 2 snow, 3 temperature.
        _currentMap = 0;
        setSelection();
      }
    });
    _option2.setOnClickListener(new View.OnClickListener() {
      public void onClick(View rain) {
        _currentMap = 1;
        setSelection();
      }
    });
    _option3.setOnClickListener(new View.OnClickListener() {
      public void onClick(View snow) {
        _currentMap = 2;
        setSelection();
      }
    });
    _option4.setOnClickListener(new View.OnClickListener() {
      public void onClick(View temp) {
        _currentMap = 3;
        setSelection();
      }
    });
  }

  private String normalize(String string) {
    return string.replace("<b>", "").replace("</b>", "")
            .replace("<b style=\"\">", "").replace("&agrave;", "\u00e0")
            .replace("&egrave;", "\u00e8").replace("&igrave;", "\u00ec")
            .replace("&ograve;", "\u00f2").replace("&ugrave;", "\u00f9");
  }

  /**
   * Fills the four URL fields from the period named by time. Any other string leaves them
   * unchanged, but the description is still reloaded.
   */
  private void getMaps(String time) {
    try {
      if (time.equals("general")) {
        _map = _general.getString("cartina");
        _rain = _general.getString("pioggia");
        _snow = _general.getString("neve");
        _temperature = _general.getString("temperatura");
      } else if (time.equals("night")) {
        _map = _night.getString("cartina");
        _rain = _night.getString("pioggia");
        _snow = _night.getString("neve");
        _temperature = _night.getString("temperatura");
      } else if (time.equals("morning")) {
        _map = _morning.getString("cartina");
        _rain = _morning.getString("pioggia");
        _snow = _morning.getString("neve");
        _temperature = _morning.getString("temperatura");
      } else if (time.equals("afternoon")) {
        _map = _afternoon.getString("cartina");
        _rain = _afternoon.getString("pioggia");
        _snow = _afternoon.getString("neve");
        _temperature = _afternoon.getString("temperatura");
      } else if (time.equals("evening")) {
        _map = _evening.getString("cartina");
        _rain = _evening.getString("pioggia");
        _snow = _evening.getString("neve");
        _temperature = _evening.getString("temperatura");
      }
      // The description always comes from the whole-day object, whatever period is chosen.
      _texts = _general.getString("testi");
    } catch (JSONException e) {
      // A failed lookup stops partway, so some fields may hold the new period's URLs and others
      // the previous ones.
      e.printStackTrace();
    }

    // Loaded as an HTML string with no base URL, so it can only resolve absolute links.
    description.loadDataWithBaseURL(null, _texts, "text/html", "UTF-8", null);

    // Show or hide the WebView
    if (!_texts.equals("") && _texts != null)
      description.setVisibility(View.VISIBLE);
    else
      description.setVisibility(View.GONE);
  }

  /**
   * Loads one of the current URLs into the map view through the shared Universal Image Loader
   * instance, replacing the previous image. An unknown selection leaves the view as it is.
   */
  private void setFromUrl() {
    System.gc();
    if (_currentSelection.equals("map")) {
      ImageLoader.getInstance().displayImage(_map, _mapView);
      _mapView.invalidate();
    } else {
      if (_currentSelection.equals("rain")) {
        ImageLoader.getInstance().displayImage(_rain, _mapView);
        _mapView.invalidate();
      } else {
        if (_currentSelection.equals("snow")) {
          ImageLoader.getInstance().displayImage(_snow, _mapView);
          _mapView.invalidate();
        } else {
          if (_currentSelection.equals("temperature")) {
            ImageLoader.getInstance().displayImage(_temperature, _mapView);
            _mapView.invalidate();
          }
        }
      }
    }
  }

  /**
   * The arguments bundle holds the pager position, which is the index of the day shown.
   */
  public static OverviewFragment newInstance(int position) {
    // The position is kept in the arguments bundle, so a fragment rebuilt by the system still
    // knows its day.
    OverviewFragment oFrag = new OverviewFragment();
    Bundle bundle = new Bundle();
    bundle.putInt("position", position);
    oFrag.setArguments(bundle);
    return oFrag;
  }

  /**
   * Every tab or option change leads here. It redraws both button groups and the image from
   * _currentTime and _currentMap.
   */
  private void setSelection() {
    // Keeps the swipe position equal to the chosen tab, so the next fling moves on from it.
    _currentRange = _currentTime;
    switch (_currentTime) {
      case 0:
        // "#ffffff" is opaque white and marks the chosen button. "#00ffffff" has zero alpha, so
        // the other buttons show their parent's background.
        _generalMap.setBackgroundColor(Color.parseColor("#ffffff"));
        _nightMap.setBackgroundColor(Color.parseColor("#00ffffff"));
        _morningMap.setBackgroundColor(Color.parseColor("#00ffffff"));
        _afternoonMap.setBackgroundColor(Color.parseColor("#00ffffff"));
        _eveningMap.setBackgroundColor(Color.parseColor("#00ffffff"));
        getMaps("general");
        // This load still uses the previous _currentSelection. The second switch sets the new one
        // and loads again.
        setFromUrl();
        break;
      case 1:
        _generalMap.setBackgroundColor(Color.parseColor("#00ffffff"));
        _nightMap.setBackgroundColor(Color.parseColor("#ffffff"));
        _morningMap.setBackgroundColor(Color.parseColor("#00ffffff"));
        _afternoonMap.setBackgroundColor(Color.parseColor("#00ffffff"));
        _eveningMap.setBackgroundColor(Color.parseColor("#00ffffff"));
        getMaps("night");
        setFromUrl();
        break;
      case 2:
        _generalMap.setBackgroundColor(Color.parseColor("#00ffffff"));
        _nightMap.setBackgroundColor(Color.parseColor("#00ffffff"));
        _morningMap.setBackgroundColor(Color.parseColor("#ffffff"));
        _afternoonMap.setBackgroundColor(Color.parseColor("#00ffffff"));
        _eveningMap.setBackgroundColor(Color.parseColor("#00ffffff"));
        getMaps("morning");
        setFromUrl();
        break;
      case 3:
        _generalMap.setBackgroundColor(Color.parseColor("#00ffffff"));
        _nightMap.setBackgroundColor(Color.parseColor("#00ffffff"));
        _morningMap.setBackgroundColor(Color.parseColor("#00ffffff"));
        _afternoonMap.setBackgroundColor(Color.parseColor("#ffffff"));
        _eveningMap.setBackgroundColor(Color.parseColor("#00ffffff"));
        getMaps("afternoon");
        setFromUrl();
        break;
      case 4:
        _generalMap.setBackgroundColor(Color.parseColor("#00ffffff"));
        _nightMap.setBackgroundColor(Color.parseColor("#00ffffff"));
        _morningMap.setBackgroundColor(Color.parseColor("#00ffffff"));
        _afternoonMap.setBackgroundColor(Color.parseColor("#00ffffff"));
        _eveningMap.setBackgroundColor(Color.parseColor("#ffffff"));
        getMaps("evening");
        setFromUrl();
        break;
      // Any value outside 0–4 is shown as the general period.
      default:
        _generalMap.setBackgroundColor(Color.parseColor("#ffffff"));
        _nightMap.setBackgroundColor(Color.parseColor("#00ffffff"));
        _morningMap.setBackgroundColor(Color.parseColor("#00ffffff"));
        _afternoonMap.setBackgroundColor(Color.parseColor("#00ffffff"));
        _eveningMap.setBackgroundColor(Color.parseColor("#00ffffff"));
        getMaps("general");
        setFromUrl();
        break;
    }
    // Example: tapping option 2 while _currentTime is 3 highlights the afternoon tab and loads the
    // afternoon URLs. The first setFromUrl shows the old layer, then case 1 sets "rain" and shows
    // the afternoon rain image.
    switch (_currentMap) {
      case 0:
        _option1.setBackgroundColor(Color.parseColor("#ffffff"));
        _option2.setBackgroundColor(Color.parseColor("#00ffffff"));
        _option3.setBackgroundColor(Color.parseColor("#00ffffff"));
        _option4.setBackgroundColor(Color.parseColor("#00ffffff"));
        _currentSelection = "map";
        setFromUrl();
        break;
      case 1:
        _option1.setBackgroundColor(Color.parseColor("#00ffffff"));
        _option2.setBackgroundColor(Color.parseColor("#ffffff"));
        _option3.setBackgroundColor(Color.parseColor("#00ffffff"));
        _option4.setBackgroundColor(Color.parseColor("#00ffffff"));
        _currentSelection = "rain";
        setFromUrl();
        break;
      case 2:
        _option1.setBackgroundColor(Color.parseColor("#00ffffff"));
        _option2.setBackgroundColor(Color.parseColor("#00ffffff"));
        _option3.setBackgroundColor(Color.parseColor("#ffffff"));
        _option4.setBackgroundColor(Color.parseColor("#00ffffff"));
        _currentSelection = "snow";
        setFromUrl();
        break;
      case 3:
        _option1.setBackgroundColor(Color.parseColor("#00ffffff"));
        _option2.setBackgroundColor(Color.parseColor("#00ffffff"));
        _option3.setBackgroundColor(Color.parseColor("#00ffffff"));
        _option4.setBackgroundColor(Color.parseColor("#ffffff"));
        _currentSelection = "temperature";
        setFromUrl();
        break;
      // Any value outside 0–3 is shown as the map layer.
      default:
        _option1.setBackgroundColor(Color.parseColor("#ffffff"));
        _option2.setBackgroundColor(Color.parseColor("#00ffffff"));
        _option3.setBackgroundColor(Color.parseColor("#00ffffff"));
        _option4.setBackgroundColor(Color.parseColor("#00ffffff"));
        _currentSelection = "map";
        setFromUrl();
        break;
    }
  }
}
