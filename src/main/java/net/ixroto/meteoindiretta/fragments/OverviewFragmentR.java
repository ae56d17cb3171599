/*
 * Shows one day of a regional forecast as a page of the host's pager. onCreateView reads a JSON
 * object from shared preferences whose keys are ddMMyyyy dates, sorts those dates in time order
 * and keeps the five period objects of the day at this fragment's position. onViewCreated fills
 * the date header, wires the arrows to the host's pager and wires the time-of-day tabs and
 * map-type options. Each tab or option click sets _currentTime or _currentMap and then calls
 * setSelection, which highlights the tabs, reads URLs through getMaps and shows an image through
 * setFromUrl. Flings on the map step through the time tabs, and a tap asks the host to zoom. The
 * period objects go into saved state as JSON strings and are parsed again on restore.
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

import net.ixroto.meteoindiretta.OverviewR;
import net.ixroto.meteoindiretta.R;
import net.ixroto.meteoindiretta.customcomponents.TextViewPlus;
import net.ixroto.meteoindiretta.data.C;
import net.ixroto.meteoindiretta.helpers.C_F;

import org.json.JSONException;
import org.json.JSONObject;

public class OverviewFragmentR extends Fragment {

    /**
     * Host activity, kept so listeners can build dialogs and gesture detectors after onCreateView.
     */
    private Activity _activity;
    /**
     * The same host cast to OverviewR; the arrow listeners use its pager and bottom bar, and taps
     * call its zoom.
     */
    private OverviewR _overview;
    /**
     * Index of the day shown, taken from the "position" argument; it also indexes _days.
     */
    private int _currentPage;
    /**
     * Selected time tab: 0 whole day, 1 night, 2 morning, 3 afternoon, 4 evening, matching the
     * branches of setSelection.
     */
    private int _currentTime;
    /**
     * Selected map type: 0 map, 1 rain, 2 snow, 3 temperature; setSelection turns it into
     * _currentSelection.
     */
    private int _currentMap;
    /**
     * One of "map", "rain", "snow" or "temperature"; setFromUrl and the tap handler pick a URL by
     * it, so it must be set before either runs.
     */
    private String _currentSelection;
    /**
     * Sized to the number of dates in the region JSON, but only the slot at _currentPage is
     * filled, with this page's ddMMyyyy key.
     */
    private String[] _days;
    /**
     * Follows _currentTime (setSelection copies it) so a fling steps from the tab shown; kept in
     * 0..4 by the fling handler.
     */
    private int _currentRange;
    private TextViewPlus _generalMap, _nightMap, _morningMap, _afternoonMap, _eveningMap, _option1, _option2, _option3, _option4;
    private ImageView _mapView;
    private ProgressDialog _loadingProgress;
    /**
     * Image URLs for the current period and map type, plus the HTML description, all filled by
     * getMaps.
     */
    private String _map, _rain, _snow, _temperature, _texts;

    /**
     * Period objects of the chosen day, read from the keys "mattina", "pomeriggio", "sera",
     * "notte" and "giorno".
     */
    private JSONObject _morning, _afternoon, _evening, _night, _general;

    private WebView description;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each object is stored as its JSON text, because a Bundle cannot hold a JSONObject
        // directly.
        if (outState != null) {
            outState.putString("_morningR", this._morning.toString());
            outState.putString("_afternoonR", this._afternoon.toString());
            outState.putString("_eveningR", this._evening.toString());
            outState.putString("_nightR", this._night.toString());
            outState.putString("_generalR", this._general.toString());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            try {
                // Parses the strings written by onSaveInstanceState under the same keys; if
                // parsing fails, the fields keep whatever onCreateView set.
                this._morning = new JSONObject(savedInstanceState.getString("_morningR"));
                this._afternoon = new JSONObject(savedInstanceState.getString("_afternoonR"));
                this._evening = new JSONObject(savedInstanceState.getString("_eveningR"));
                this._night = new JSONObject(savedInstanceState.getString("_nightR"));
                this._general = new JSONObject(savedInstanceState.getString("_generalR"));
            } catch (JSONException e) {
                Log.e("MeteoInDiretta", "Error while resuming fragment.");
                e.printStackTrace();
            }
        }
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this._activity = getActivity();
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        this._overview = (OverviewR) this._activity;

        // The page index is the fragment's own pager position, from its arguments. The shared
        // counter is still bumped up to 6, but nothing reads it.
        this._currentPage = getArguments().getInt("position");
        if (this._currentPage < 6) {
            C_F.getSharedPreference(this._activity).edit().putInt("currentPageR", this._currentPage + 1).apply();
        }

        // The dialog cannot be cancelled by the user and stays up until onViewCreated dismisses
        // it, so the two methods must run in that order.
        this._loadingProgress = new ProgressDialog(this._activity);
        this._loadingProgress.setCancelable(false);
        this._loadingProgress.setMessage("Loading...");
        this._loadingProgress.show();

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.overview_day_fragment, container, false);
        // "dummy" is the fallback when no region data is stored; then nothing is parsed and _days
        // and the period objects are not filled here.
        String countryInfo = C_F.getSharedPreference(this._activity).getString("regionMeteo", "dummy");
        if (!countryInfo.equals("dummy")) {
            try {
                JSONObject jCountry = new JSONObject(countryInfo);
                // onViewCreated reads _days[_currentPage] and the period objects, so they are
                // expected to be filled here.
                this._days = new String[jCountry.length()];
                String myKey, invertedDate, currentDate;
                Iterator<String> myIterator = jCountry.keys();

                int objectCounter = 0;
                int arrIndex = 0;
                // Dates turned into yyyyMMdd integers so that number order equals date order.
                Integer[] arr = new Integer[jCountry.length()];

                while (myIterator.hasNext()) {
                    currentDate = myIterator.next();
                    // Reorders ddMMyyyy into yyyyMMdd, e.g. "05032015" becomes "2015" + "03" +
                    // "05" = "20150305", which parses to 20150305.
                    invertedDate = currentDate.substring(4) + currentDate.substring(2, 4) + currentDate.substring(0, 2);
                    arr[arrIndex] = Integer.parseInt(invertedDate);
                    arrIndex++;
                }

                // Sorts ascending, so arr runs from the earliest date to the latest whatever order
                // jCountry.keys() gave.
                Arrays.sort(arr, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer x, Integer y) {
                        return x - y;
                    }
                });

                for (Integer integer : arr) {
                    myKey = Integer.toString(integer);
                    // Turns yyyyMMdd back into the ddMMyyyy key, e.g. "20150305" becomes "05" +
                    // "03" + "2015" = "05032015".
                    myKey = myKey.substring(6) + myKey.substring(4, 6) + myKey.substring(0, 4);
                    if (myKey.length() < 8) myKey = "0" + myKey;
                    // Every pass writes the same slot; the loop returns on the matching day, so
                    // the slot ends up holding that day's key.
                    this._days[this._currentPage] = myKey;
                    // objectCounter is the rank of this date in sorted order, so page 0 gets the
                    // earliest day, page 1 the next, and so on.
                    if (objectCounter == this._currentPage) {
                        JSONObject day = jCountry.getJSONObject(myKey);
                        this._morning = day.getJSONObject("mattina");
                        this._afternoon = day.getJSONObject("pomeriggio");
                        this._evening = day.getJSONObject("sera");
                        this._night = day.getJSONObject("notte");
                        this._general = day.getJSONObject("giorno");
                        // Returns as soon as the page's day is found, leaving the later dates
                        // unvisited.
                        return root;
                    }
                    objectCounter++;
                }

            } catch (JSONException e) {
                Log.e("METEO", "Error while parsing overview.");
                e.printStackTrace();
            }
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this._mapView = (ImageView) view.findViewById(R.id.overviewMap);
        // The dialog opened in onCreateView closes here, once the view exists.
        this._loadingProgress.dismiss();

        final ImageView previousDayView = (ImageView) view.findViewById(R.id.headerBackBtn);
        final ImageView nextDayView = (ImageView) view.findViewById(R.id.headerNextBtn);

        final TextViewPlus dateDay = (TextViewPlus) view.findViewById(R.id.overviewDateDay);
        final TextViewPlus dateNumber = (TextViewPlus) view.findViewById(R.id.overviewDateNumber);
        final TextViewPlus dateMonth = (TextViewPlus) view.findViewById(R.id.overviewDateMonth);

        description = (WebView) view.findViewById(R.id.overviewDescription);

        // _days[_currentPage] holds ddMMyyyy, so characters 0-2 are the day, 2-4 the month and the
        // rest the year.
        String dayNum = this._days[this._currentPage].substring(0, 2);
        String monthNum = this._days[this._currentPage].substring(2, 4);
        String yearNum = this._days[this._currentPage].substring(4);

        String dateStr = dayNum + "/" + monthNum + "/" + yearNum;
        SimpleDateFormat myDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        // If parsing fails, myDate keeps the current date and the weekday shown is today's.
        Date myDate = new Date();

        try {
            myDate = myDateFormat.parse(dateStr);
        } catch (ParseException e) {
            Log.e("METEO", "Error while parsing date.");
            e.printStackTrace();
        }

        // getDay() gives 0 for Sunday up to 6 for Saturday and is used as the index into C.week.
        String dayStr = C.week[myDate.getDay()];
        // Months are 1-based in the key, so "03" gives index 2 in C.year.
        String monthStr = C.year[(Integer.parseInt(monthNum) - 1)];

        dateDay.setText(dayStr);
        dateNumber.setText(" " + dayNum + " ");
        dateMonth.setText(monthStr);

        /* IF IS THE FIRST OR THE LAST PAGE DO NOT DISPLAY ARROWS */
        if (this._currentPage == 0) {
            // With no earlier or later page, the matching arrow is hidden instead of disabled.
            previousDayView.setVisibility(View.INVISIBLE);
        } else if (this._currentPage == this._overview._overviewPager.getAdapter().getCount() - 1) {
            nextDayView.setVisibility(View.INVISIBLE);
        }

        previousDayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View previous) {
                // Moves the host's pager back one page, but only when it is not already on the
                // first; _currentPage is changed only when the pager moved.
                if (_overview._overviewPager.getCurrentItem() != 0) {
                    _overview._overviewPager.setCurrentItem(_overview._overviewPager.getCurrentItem() - 1);
                    _currentPage--;
                }
                // Asks the host's bottom bar to redraw whether or not the page changed.
                _overview.bottombar.invalidate();
            }
        });

        nextDayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View next) {
                // Forward counterpart of the previous-day guard: it moves only when the pager is
                // not on its last page.
                if (_overview._overviewPager.getCurrentItem() != _overview._overviewPager.getAdapter().getCount() - 1) {
                    _overview._overviewPager.setCurrentItem(_overview._overviewPager.getCurrentItem() + 1);
                    _currentPage++;
                }
                _overview.bottombar.invalidate();
            }
        });

        this._generalMap = (TextViewPlus) view.findViewById(R.id.overviewDay);
        this._nightMap = (TextViewPlus) view.findViewById(R.id.overviewNight);
        this._morningMap = (TextViewPlus) view.findViewById(R.id.overviewMorning);
        this._afternoonMap = (TextViewPlus) view.findViewById(R.id.overviewAfternoon);
        this._eveningMap = (TextViewPlus) view.findViewById(R.id.overviewEvening);

        this._option1 = (TextViewPlus) view.findViewById(R.id.overviewOption1);
        this._option2 = (TextViewPlus) view.findViewById(R.id.overviewOption2);
        this._option3 = (TextViewPlus) view.findViewById(R.id.overviewOption3);
        this._option4 = (TextViewPlus) view.findViewById(R.id.overviewOption4);

        // All touches on the map image go to one GestureDetector, which turns them into fling and
        // tap callbacks.
        this._mapView.setOnTouchListener(new View.OnTouchListener() {
            GestureDetector gestureDetector = new GestureDetector(_activity, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
                    // A swipe to the left (start right of end) moves to the next time tab, e.g.
                    // range 2 (morning) becomes 3 and clicks the afternoon tab, which sets
                    // _currentTime to 3 through its listener.
                    if (start.getRawX() > end.getRawX()) {
                        // At the last tab (4, evening) a left swipe is consumed with no change.
                        if (_currentRange == 4) {
                            return true;
                        }
                        _currentRange++;
                        if (_currentRange == 1) {
                            return _nightMap.performClick();
                        } else if (_currentRange == 2) {
                            return _morningMap.performClick();
                        } else if (_currentRange == 3) {
                            return _afternoonMap.performClick();
                        } else if (_currentRange == 4) {
                            return _eveningMap.performClick();
                        }
                    } else if (start.getRawX() < end.getRawX()) {
                        // At the first tab (0, whole day) a right swipe is consumed with no
                        // change.
                        if (_currentRange == 0) {
                            return true;
                        }
                        // A swipe to the right steps back one tab, e.g. 1 (night) becomes 0 and
                        // clicks the whole-day tab.
                        _currentRange--;
                        if (_currentRange == 0) {
                            return _generalMap.performClick();
                        } else if (_currentRange == 1) {
                            return _nightMap.performClick();
                        } else if (_currentRange == 2) {
                            return _morningMap.performClick();
                        } else if (_currentRange == 3) {
                            return _afternoonMap.performClick();
                        }
                    }
                    // Reached only for a fling with no horizontal movement, where the start and
                    // end x are equal.
                    return super.onFling(start, end, velocityX, velocityY);
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // A tap passes the URL of the map type on screen to the host's zoom.
                    if (_currentSelection.equals("map")) {
                        _overview.zoom(_map);
                    } else if (_currentSelection.equals("rain")) {
                        _overview.zoom(_rain);
                    } else if (_currentSelection.equals("snow")) {
                        _overview.zoom(_snow);
                    } else if (_currentSelection.equals("temperature")) {
                        _overview.zoom(_temperature);
                    }
                    return super.onSingleTapUp(e);
                }
            });

            @Override
            public boolean onTouch(View map, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returns true for every event, including the first down event, so the view keeps
                // getting the rest of the gesture and the detector sees whole flings.
                return true;
            }
        });

        // setSelection calls setFromUrl, which calls equals on _currentSelection, so it must hold
        // a value before the first call.
        this._currentSelection = "map";
        // _currentTime and _currentMap still hold their default 0, so the first display is the
        // whole-day weather map.
        setSelection();

        this._generalMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View general) {
                // The five tab listeners differ only in the index they store; setSelection does
                // the highlighting and loading.
                _currentTime = 0;
                setSelection();
            }
        });

        this._nightMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View night) {
                _currentTime = 1;
                setSelection();
            }
        });

        this._morningMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View morning) {
                _currentTime = 2;
                setSelection();
            }
        });

        this._afternoonMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View afternoon) {
                _currentTime = 3;
                setSelection();
            }
        });

        this._eveningMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View evening) {
                _currentTime = 4;
                setSelection();
            }
        });

        this._option1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View sun) {
                // The four option listeners set the map type, keeping the current time tab.
                _currentMap = 0;
                setSelection();
            }
        });

        this._option2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View rain) {
                _currentMap = 1;
                setSelection();
            }
        });

        this._option3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View snow) {
                _currentMap = 2;
                setSelection();
            }
        });

        this._option4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View temp) {
                _currentMap = 3;
                setSelection();
            }
        });

        // Redraws the host's bottom bar once the page is set up.
        this._overview.bottombar.invalidate();
    }

    /**
     * Drops bold tags and turns the HTML grave-accent entities for a, e, i, o and u into the
     * accented letters.
     */
    private String normalize(String string) {
        return string.replace("<b>", "").replace("</b>", "").replace("<b style=\"\">", "").replace("&agrave;", "à")
                .replace("&egrave;", "è").replace("&igrave;", "ì").replace("&ograve;", "ò").replace("&ugrave;", "ù");
    }

    /**
     * Copies the URLs of the named period into the four URL fields; any name not listed changes
     * nothing.
     */
    private void getMaps(String time) {
        try {
            if (time.equals("general")) {
                this._map = this._general.getString("cartina");
                this._rain = this._general.getString("pioggia");
                this._snow = this._general.getString("neve");
                this._temperature = this._general.getString("temperatura");
                // Only the whole-day object supplies "testi", so the other periods keep the
                // description last read from the whole day.
                this._texts = this._general.getString("testi");
            } else if (time.equals("night")) {
                this._map = this._night.getString("cartina");
                this._rain = this._night.getString("pioggia");
                this._snow = this._night.getString("neve");
                this._temperature = this._night.getString("temperatura");
            } else if (time.equals("morning")) {
                this._map = this._morning.getString("cartina");
                this._rain = this._morning.getString("pioggia");
                this._snow = this._morning.getString("neve");
                this._temperature = this._morning.getString("temperatura");
            } else if (time.equals("afternoon")) {
                this._map = this._afternoon.getString("cartina");
                this._rain = this._afternoon.getString("pioggia");
                this._snow = this._afternoon.getString("neve");
                this._temperature = this._afternoon.getString("temperatura");
            } else if (time.equals("evening")) {
                this._map = this._evening.getString("cartina");
                this._rain = this._evening.getString("pioggia");
                this._snow = this._evening.getString("neve");
                this._temperature = this._evening.getString("temperatura");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Loads the HTML with no base URL; when _texts is null or empty the view is then hidden.
        this.description.loadDataWithBaseURL(null, this._texts, "text/html", "UTF-8", null);
        if (this._texts == null || this._texts.equals("")) {
            this.description.setVisibility(WebView.GONE);
        } else {
            this.description.setVisibility(WebView.VISIBLE);
        }
    }

    /**
     * Shows the URL matching _currentSelection in the map image; any other value leaves the image
     * as it is.
     */
    private void setFromUrl() {
        if (this._currentSelection.equals("map")) {
            // System.gc() only suggests a collection before the next image is loaded.
            System.gc();
            // ImageLoader loads the image in the background and sets it on the view when ready.
            ImageLoader.getInstance().displayImage(this._map, this._mapView);
            this._mapView.invalidate();
        } else if (this._currentSelection.equals("rain")) {
            System.gc();
            ImageLoader.getInstance().displayImage(this._rain, this._mapView);
            this._mapView.invalidate();
        } else if (this._currentSelection.equals("snow")) {
            System.gc();
            ImageLoader.getInstance().displayImage(this._snow, this._mapView);
            this._mapView.invalidate();
        } else if (this._currentSelection.equals("temperature")) {
            System.gc();
            ImageLoader.getInstance().displayImage(this._temperature, this._mapView);
            this._mapView.invalidate();
        }
    }

    /**
     * The arguments bundle holds the pager position, which is the index of the day shown.
     */
    public static OverviewFragmentR newInstance(int position) {
        // Built through the no-argument constructor so the framework can re-create it, with the
        // position kept in the arguments.
        OverviewFragmentR oFrag = new OverviewFragmentR();

        Bundle bundle = new Bundle();
        bundle.putInt("position", position);

        oFrag.setArguments(bundle);

        return oFrag;
    }

    /**
     * Runs two switches in turn: the first highlights a time tab and loads that period's URLs, the
     * second highlights a map option and sets _currentSelection.
     */
    private void setSelection() {
        // Keeps flings in step with the tab picked by a click, so the next swipe starts from it.
        this._currentRange = this._currentTime;
        switch (this._currentTime) {
            case 0:
                // "#ffffff" is opaque white and marks the chosen tab; "#00ffffff" has alpha 00, so
                // the other tabs get a fully clear background.
                this._generalMap.setBackgroundColor(Color.parseColor("#ffffff"));
                this._nightMap.setBackgroundColor(Color.parseColor("#00ffffff"));
                this._morningMap.setBackgroundColor(Color.parseColor("#00ffffff"));
                this._afternoonMap.setBackgroundColor(Color.parseColor("#00ffffff"));
                this._eveningMap.setBackgroundColor(Color.parseColor("#00ffffff"));
                getMaps("general");
                // Here setFromUrl uses the previous _currentSelection with the new period's URLs;
                // the second switch then shows the chosen map type.
                setFromUrl();
                break;
            case 1:
                this._generalMap.setBackgroundColor(Color.parseColor("#00ffffff"));
                this._nightMap.setBackgroundColor(Color.parseColor("#ffffff"));
                this._morningMap.setBackgroundColor(Color.parseColor("#00ffffff"));
                this._afternoonMap.setBackgroundColor(Color.parseColor("#00ffffff"));
                this._eveningMap.setBackgroundColor(Color.parseColor("#00ffffff"));
                getMaps("night");
                setFromUrl();
                break;
            case 2:
                this._generalMap.setBackgroundColor(Color.parseColor("#00ffffff"));
                this._nightMap.setBackgroundColor(Color.parseColor("#00ffffff"));
                this._morningMap.setBackgroundColor(Color.parseColor("#ffffff"));
                this._afternoonMap.setBackgroundColor(Color.parseColor("#00ffffff"));
                this._eveningMap.setBackgroundColor(Color.parseColor("#00ffffff"));
                getMaps("morning");
                setFromUrl();
                break;
            case 3:
                this._generalMap.setBackgroundColor(Color.parseColor("#00ffffff"));
                this._nightMap.setBackgroundColor(Color.parseColor("#00ffffff"));
                this._morningMap.setBackgroundColor(Color.parseColor("#00ffffff"));
                this._afternoonMap.setBackgroundColor(Color.parseColor("#ffffff"));
                this._eveningMap.setBackgroundColor(Color.parseColor("#00ffffff"));
                getMaps("afternoon");
                setFromUrl();
                break;
            case 4:
                this._generalMap.setBackgroundColor(Color.parseColor("#00ffffff"));
                this._nightMap.setBackgroundColor(Color.parseColor("#00ffffff"));
                this._morningMap.setBackgroundColor(Color.parseColor("#00ffffff"));
                this._afternoonMap.setBackgroundColor(Color.parseColor("#00ffffff"));
                this._eveningMap.setBackgroundColor(Color.parseColor("#ffffff"));
                getMaps("evening");
                setFromUrl();
                break;
            // Any index outside 0..4 falls back to the whole-day tab.
            default:
                this._generalMap.setBackgroundColor(Color.parseColor("#ffffff"));
                this._nightMap.setBackgroundColor(Color.parseColor("#00ffffff"));
                this._morningMap.setBackgroundColor(Color.parseColor("#00ffffff"));
                this._afternoonMap.setBackgroundColor(Color.parseColor("#00ffffff"));
                this._eveningMap.setBackgroundColor(Color.parseColor("#00ffffff"));
                getMaps("general");
                setFromUrl();
                break;
        }
        // Maps _currentMap 0..3 to "map", "rain", "snow" and "temperature" and shows that image.
        switch (this._currentMap) {
            case 0:
                this._option1.setBackgroundColor(Color.parseColor("#ffffff"));
                this._option2.setBackgroundColor(Color.parseColor("#00ffffff"));
                this._option3.setBackgroundColor(Color.parseColor("#00ffffff"));
                this._option4.setBackgroundColor(Color.parseColor("#00ffffff"));
                _currentSelection = "map";
                setFromUrl();
                break;
            case 1:
                this._option1.setBackgroundColor(Color.parseColor("#00ffffff"));
                this._option2.setBackgroundColor(Color.parseColor("#ffffff"));
                this._option3.setBackgroundColor(Color.parseColor("#00ffffff"));
                this._option4.setBackgroundColor(Color.parseColor("#00ffffff"));
                _currentSelection = "rain";
                setFromUrl();
                break;
            case 2:
                this._option1.setBackgroundColor(Color.parseColor("#00ffffff"));
                this._option2.setBackgroundColor(Color.parseColor("#00ffffff"));
                this._option3.setBackgroundColor(Color.parseColor("#ffffff"));
                this._option4.setBackgroundColor(Color.parseColor("#00ffffff"));
                _currentSelection = "snow";
                setFromUrl();
                break;
            case 3:
                this._option1.setBackgroundColor(Color.parseColor("#00ffffff"));
                this._option2.setBackgroundColor(Color.parseColor("#00ffffff"));
                this._option3.setBackgroundColor(Color.parseColor("#00ffffff"));
                this._option4.setBackgroundColor(Color.parseColor("#ffffff"));
                _currentSelection = "temperature";
                setFromUrl();
                break;
            // Any index outside 0..3 falls back to the weather map.
            default:
                this._option1.setBackgroundColor(Color.parseColor("#ffffff"));
                this._option2.setBackgroundColor(Color.parseColor("#00ffffff"));
                this._option3.setBackgroundColor(Color.parseColor("#00ffffff"));
                this._option4.setBackgroundColor(Color.parseColor("#00ffffff"));
                _currentSelection = "map";
                setFromUrl();
                break;
        }
    }
}
