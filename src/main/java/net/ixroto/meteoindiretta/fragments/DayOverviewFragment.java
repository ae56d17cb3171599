/*
 * Shows one day of an hourly forecast as a pager page, with the day's entries split into four
 * six-hour bands. The day data and the page index come in as arguments from newInstance and are
 * read in onCreate. onCreateView takes the host DayOverview, and onViewCreated binds the date
 * header, the band selectors, the day arrows and the hour list. Tapping a band fills the list with
 * that band's hours, swaps the host's background image and highlights that band. The rows shown
 * are kept in currentHours, so a tapped row can open its detail screen. onResume calls initScreen,
 * which picks the default band, so the views bound in onViewCreated must exist before it runs.
 */
package net.ixroto.meteoindiretta.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.ixroto.meteoindiretta.DayOverview;
import net.ixroto.meteoindiretta.HourDetailsOverview;
import net.ixroto.meteoindiretta.MeteoApplication;
import net.ixroto.meteoindiretta.R;
import net.ixroto.meteoindiretta.adapters.HourDetailsAdapter;
import net.ixroto.meteoindiretta.customcomponents.TextViewPlus;
import net.ixroto.meteoindiretta.data.C;
import net.ixroto.meteoindiretta.data.DayDetails;
import net.ixroto.meteoindiretta.data.HourDetails;
import net.ixroto.meteoindiretta.helpers.C_F;

@SuppressLint("ValidFragment")
public class DayOverviewFragment extends Fragment {

	/**
	 * Read from the arguments in onCreate. Every handler takes its hours from get_hoursOfDay(),
	 * where indexes 0-5, 6-11, 12-17 and 18 onward form the four bands, and indexes 3, 9, 15 and
	 * 21 supply each band's description.
	 */
	private DayDetails _dayDetails;
	private ListView hourListView;
	/**
	 * The rows the hour list currently shows. Each band handler and initScreen replace it with a
	 * new list rather than changing it, and the row-click handler reads it by list position, so it
	 * must always match the adapter last set on hourListView.
	 */
	private ArrayList<HourDetails> currentHours = new ArrayList<HourDetails>();
	/**
	 * Band selectors for entries 0-5, 6-11, 12-17 and 18 onward. The selected one gets the
	 * hour_selector_selected drawable and the rest get a transparent background.
	 */
	LinearLayout hourSelector1, hourSelector2, hourSelector3, hourSelector4;
	private DayOverview _overview;
	/**
	 * Pager index from the arguments. Page 0 makes initScreen choose the band from the device
	 * clock, and any other page defaults to the second band.
	 */
	private int createdPosition;
	private int _currentPage;
	/**
	 * Label and temperature text per band. Fonts mark the selection: a bold label and regular
	 * temperature for the chosen band, lighter faces for the others.
	 */
	private TextViewPlus _hourSelectorTxt1, _hourSelectorTxt2, _hourSelectorTxt3, _hourSelectorTxt4;
	private TextViewPlus _hourSelectorTemp1, _hourSelectorTemp2, _hourSelectorTemp3, _hourSelectorTemp4;

	/**
	 * The only shown way to supply the "dayDetails" and "position" keys that onCreate reads. A
	 * fragment built without them has no arguments to read.
	 */
	public static final DayOverviewFragment newInstance(DayDetails details, int position) {
		DayOverviewFragment f = new DayOverviewFragment();
		Bundle bdl = new Bundle(1);
		bdl.putSerializable("dayDetails", details);
		bdl.putInt("position", position);
		f.setArguments(bdl);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast needs the host activity to be a DayOverview. _overview supplies the pager, the
		// background view, the assets and the resources used below.
		_overview = (DayOverview) getActivity();
		// The page index is the fragment's own position. The counter in shared preferences is
		// still stored plus one, but nothing reads it.
		_currentPage = createdPosition;
		C_F.getSharedPreference(_overview).edit().putInt("currentPage", (_currentPage + 1)).commit(); 
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.overview_hours_fragment, container, false);
		return root;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// onCreate runs before onCreateView, so createdPosition is already set when onCreateView
		// copies it into _currentPage.
		_dayDetails = (DayDetails) getArguments().getSerializable("dayDetails");
		createdPosition = getArguments().getInt("position");
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("NewApi")
	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		LinearLayout hourHeader = (LinearLayout) view.findViewById(R.id.hourHeader);
		final TextViewPlus dayStrView = (TextViewPlus) hourHeader.findViewById(R.id.hourDateDay);
		final TextViewPlus dayNumView = (TextViewPlus) hourHeader.findViewById(R.id.hourDateNumber);
		final TextViewPlus monthView = (TextViewPlus) hourHeader.findViewById(R.id.hourDateMonth);

		hourSelector1 = (LinearLayout) view.findViewById(R.id.hourSelector1);
		hourSelector2 = (LinearLayout) view.findViewById(R.id.hourSelector2);
		hourSelector3 = (LinearLayout) view.findViewById(R.id.hourSelector3);
		hourSelector4 = (LinearLayout) view.findViewById(R.id.hourSelector4);

		_hourSelectorTxt1 = (TextViewPlus) view.findViewById(R.id.hourSelector1Txt);
		_hourSelectorTxt2 = (TextViewPlus) view.findViewById(R.id.hourSelector2Txt);
		_hourSelectorTxt3 = (TextViewPlus) view.findViewById(R.id.hourSelector3Txt);
		_hourSelectorTxt4 = (TextViewPlus) view.findViewById(R.id.hourSelector4Txt);

		_hourSelectorTemp1 = (TextViewPlus) view.findViewById(R.id.hourSelector1Temp);
		_hourSelectorTemp2 = (TextViewPlus) view.findViewById(R.id.hourSelector2Temp);
		_hourSelectorTemp3 = (TextViewPlus) view.findViewById(R.id.hourSelector3Temp);
		_hourSelectorTemp4 = (TextViewPlus) view.findViewById(R.id.hourSelector4Temp);

		ImageView hourSelectorImg1 = (ImageView) view.findViewById(R.id.hourSelector1Img);
		ImageView hourSelectorImg2 = (ImageView) view.findViewById(R.id.hourSelector2Img);
		ImageView hourSelectorImg3 = (ImageView) view.findViewById(R.id.hourSelector3Img);
		ImageView hourSelectorImg4 = (ImageView) view.findViewById(R.id.hourSelector4Img);

		int night = 0;
		int morning = 0;
		int aftern = 0;
		int eveni = 0;

		// Each band icon uses the description at index 3, 9, 15 or 21. When the list is too short
		// to reach that index, the value stays 0.
		if (_dayDetails.get_hoursOfDay().size() > 3) {
			night = _dayDetails.get_hoursOfDay().get(3).get_description();
		}
		if (_dayDetails.get_hoursOfDay().size() > 9) {
			morning = _dayDetails.get_hoursOfDay().get(9).get_description();
		}
		if (_dayDetails.get_hoursOfDay().size() > 15) {
			aftern = _dayDetails.get_hoursOfDay().get(15).get_description();
		}
		if (_dayDetails.get_hoursOfDay().size() > 21) {
			eveni = _dayDetails.get_hoursOfDay().get(21).get_description();
		}
		// Pads the description to three digits for the drawable name. For example, 7 gives w007,
		// 42 gives w042, 150 gives w150, and the default 0 gives w000. The full
		// "package:drawable/name" form lets getIdentifier take null type and package.
		if (night < 10) {
			hourSelectorImg1.setImageResource(_overview.getResources().getIdentifier("net.ixroto.meteoindiretta:drawable/w00" + night, null, null));
		} else if (night < 100) {
			hourSelectorImg1.setImageResource(_overview.getResources().getIdentifier("net.ixroto.meteoindiretta:drawable/w0" + night, null, null));
		} else {
			hourSelectorImg1.setImageResource(_overview.getResources().getIdentifier("net.ixroto.meteoindiretta:drawable/w" + night, null, null));
		}
		if (morning < 10) {
			hourSelectorImg2.setImageResource(_overview.getResources().getIdentifier("net.ixroto.meteoindiretta:drawable/w00" + morning, null, null));
		} else if (morning < 100) {
			hourSelectorImg2.setImageResource(_overview.getResources().getIdentifier("net.ixroto.meteoindiretta:drawable/w0" + morning, null, null));
		} else {
			hourSelectorImg2.setImageResource(_overview.getResources().getIdentifier("net.ixroto.meteoindiretta:drawable/w" + morning, null, null));
		}
		if (aftern < 10) {
			hourSelectorImg3.setImageResource(_overview.getResources().getIdentifier("net.ixroto.meteoindiretta:drawable/w00" + aftern, null, null));
		} else if (aftern < 100) {
			hourSelectorImg3.setImageResource(_overview.getResources().getIdentifier("net.ixroto.meteoindiretta:drawable/w0" + aftern, null, null));
		} else {
			hourSelectorImg3.setImageResource(_overview.getResources().getIdentifier("net.ixroto.meteoindiretta:drawable/w" + aftern, null, null));
		}
		if (eveni < 10) {
			hourSelectorImg4.setImageResource(_overview.getResources().getIdentifier("net.ixroto.meteoindiretta:drawable/w00" + eveni, null, null));
		} else if (eveni < 100) {
			hourSelectorImg4.setImageResource(_overview.getResources().getIdentifier("net.ixroto.meteoindiretta:drawable/w0" + eveni, null, null));
		} else {
			hourSelectorImg4.setImageResource(_overview.getResources().getIdentifier("net.ixroto.meteoindiretta:drawable/w" + eveni, null, null));
		}

		ImageView previousDay = (ImageView) view.findViewById(R.id.hourBackBtn);
		ImageView nextDay = (ImageView) view.findViewById(R.id.hourNextBtn);
		
		// Arrow visibility is decided by the page index set in onCreateView, compared with the
		// pager's item count. Page 0 hides the back arrow, and the last page hides the next arrow.
		// A page that a re-created screen restores before its days arrive has no count to compare.
		if (_currentPage == 0) {
			previousDay.setVisibility(View.INVISIBLE);
			nextDay.setVisibility(View.VISIBLE);
		} else if (_overview._overviewPager.getAdapter() != null && _currentPage == _overview._overviewPager.getAdapter().getCount()-1) {
			nextDay.setVisibility(View.INVISIBLE);
			previousDay.setVisibility(View.VISIBLE);
		} else {
			nextDay.setVisibility(View.VISIBLE);
			previousDay.setVisibility(View.VISIBLE);
		}
		
		// Steps the pager one item back from its current item, which may differ from this
		// fragment's own position. Nothing happens at item 0.
		previousDay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View previous) {
				if (_overview._overviewPager.getCurrentItem() != 0) {
					_overview._overviewPager.setCurrentItem(_overview._overviewPager.getCurrentItem()-1);
				}
			}
		});
		
		nextDay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View next) {
				// Steps forward unless the pager is on its last item. This reads the adapter's
				// count, so it needs the pager to have an adapter when the arrow is tapped.
				if (_overview._overviewPager.getCurrentItem() != _overview._overviewPager.getAdapter().getCount()-1) {
					_overview._overviewPager.setCurrentItem(_overview._overviewPager.getCurrentItem()+1);
				}				
			}
		});
		
		hourListView = (ListView) view.findViewById(R.id.hourListView);

		// The same list that get_hoursOfDay() returns. It is used again below for the band
		// averages.
		final ArrayList<HourDetails> hourListDetailed = _dayDetails.get_hoursOfDay();

		if (_dayDetails.get_hoursOfDay().size() >= 0) {
			hourSelector1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View hour1) {
					ArrayList<HourDetails> hoursNight = new ArrayList<HourDetails>();
					List<HourDetails> nightList;
					// Takes the first six entries, or all of them when there are fewer. subList is
					// only a view, so the rows are copied into a new ArrayList before being stored
					// and shown.
					if (_dayDetails.get_hoursOfDay().size() >= 6) {
						nightList = _dayDetails.get_hoursOfDay().subList(0, 6);
					} else {
						nightList = _dayDetails.get_hoursOfDay().subList(0, _dayDetails.get_hoursOfDay().size());
					}
					hoursNight.addAll(nightList);
					// currentHours is set together with the new adapter so that row clicks index
					// the same list the adapter shows.
					currentHours = hoursNight;
					hourListView.setAdapter(new HourDetailsAdapter(_overview, hoursNight));
					int descInt = 0;
					// Uses the description at index 3, or the last entry's description when the
					// list has four entries or fewer.
					if (_dayDetails.get_hoursOfDay().size() > 3) {
						descInt = _dayDetails.get_hoursOfDay().get(3).get_description();
					} else {
						descInt = _dayDetails.get_hoursOfDay().get((_dayDetails.get_hoursOfDay().size()-1)).get_description();
					}
					// Left-pads to three digits. For example, 3 gives b003, 42 gives b042 and 123
					// gives b123. Values of 1000 or more keep all their digits.
					String desc = Integer.toString(descInt);
					if (descInt < 100) {
						desc = "0" + desc;
						if (descInt < 10) {
							desc = "0" + desc;
						}
					}
					// getIdentifier returns 0 when no drawable has the built name.
					_overview._overviewBg.setImageResource(getResources().getIdentifier("b" + desc, "drawable", "net.ixroto.meteoindiretta"));
					// Every click loads a new Typeface from the assets for each of the eight text
					// views.
					_hourSelectorTxt1.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Bold.ttf"));
					_hourSelectorTxt2.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Light.ttf"));
					_hourSelectorTxt3.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Light.ttf"));
					_hourSelectorTxt4.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Light.ttf"));

					_hourSelectorTemp1.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Regular.ttf"));
					_hourSelectorTemp2.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Light.ttf"));
					_hourSelectorTemp3.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Light.ttf"));
					_hourSelectorTemp4.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Light.ttf"));

					// Only the tapped band keeps the selected drawable. "#00000000" has alpha 0,
					// which clears the other three.
					hourSelector1.setBackgroundResource(R.drawable.hour_selector_selected);
					hourSelector2.setBackgroundColor(Color.parseColor("#00000000"));
					hourSelector3.setBackgroundColor(Color.parseColor("#00000000"));
					hourSelector4.setBackgroundColor(Color.parseColor("#00000000"));
				}
			});
		}

		// This band's listener is only registered when the day has at least six entries. Without
		// it, tapping the selector does nothing.
		if (_dayDetails.get_hoursOfDay().size() >= 6) {
			hourSelector2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View hour2) {
					ArrayList<HourDetails> hoursMorning = new ArrayList<HourDetails>();

					List<HourDetails> morningList;
					// The end is clamped to the list size. For example, with 10 entries this band
					// shows indexes 6 to 9, which is four rows.
					if (_dayDetails.get_hoursOfDay().size() >= 12) {
						morningList = _dayDetails.get_hoursOfDay().subList(6, 12);
					} else {
						morningList = _dayDetails.get_hoursOfDay().subList(6, _dayDetails.get_hoursOfDay().size());
					}
					hoursMorning.addAll(morningList);
					currentHours = hoursMorning;
					hourListView.setAdapter(new HourDetailsAdapter(_overview, hoursMorning));
					int descInt = 0;
					// Uses index 9, or the last entry when there are ten entries or fewer.
					if (_dayDetails.get_hoursOfDay().size() > 9) {
						descInt = _dayDetails.get_hoursOfDay().get(9).get_description();
					} else {
						descInt = _dayDetails.get_hoursOfDay().get((_dayDetails.get_hoursOfDay().size()-1)).get_description();
					}
					String desc = Integer.toString(descInt);
					if (descInt < 100) {
						desc = "0" + desc;
						if (descInt < 10) {
							desc = "0" + desc;
						}
					}
					_overview._overviewBg.setImageResource(getResources().getIdentifier("b" + desc, "drawable", "net.ixroto.meteoindiretta"));

					_hourSelectorTxt1.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Light.ttf"));
					_hourSelectorTxt2.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Bold.ttf"));
					_hourSelectorTxt3.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Light.ttf"));
					_hourSelectorTxt4.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Light.ttf"));

					_hourSelectorTemp1.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Light.ttf"));
					_hourSelectorTemp2.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Regular.ttf"));
					_hourSelectorTemp3.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Light.ttf"));
					_hourSelectorTemp4.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Light.ttf"));

					hourSelector1.setBackgroundColor(Color.parseColor("#00000000"));
					hourSelector2.setBackgroundResource(R.drawable.hour_selector_selected);
					hourSelector3.setBackgroundColor(Color.parseColor("#00000000"));
					hourSelector4.setBackgroundColor(Color.parseColor("#00000000"));
				}
			});
		}

		// Registered only when there are at least twelve entries.
		if (_dayDetails.get_hoursOfDay().size() >= 12) {
			hourSelector3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View hour3) {
					ArrayList<HourDetails> hoursAfternoon = new ArrayList<HourDetails>();
					List<HourDetails> afternoonList;
					// Shows indexes 12 to 17, or up to the last entry when there are fewer than
					// eighteen.
					if (_dayDetails.get_hoursOfDay().size() >= 18) {
						afternoonList = _dayDetails.get_hoursOfDay().subList(12, 18);
					} else {
						afternoonList = _dayDetails.get_hoursOfDay().subList(12, _dayDetails.get_hoursOfDay().size());
					}
					hoursAfternoon.addAll(afternoonList);
					currentHours = hoursAfternoon;
					hourListView.setAdapter(new HourDetailsAdapter(_overview, hoursAfternoon));
					int descInt = 0;
					if (_dayDetails.get_hoursOfDay().size() > 15) {
						descInt = _dayDetails.get_hoursOfDay().get(15).get_description();
					} else {
						descInt = _dayDetails.get_hoursOfDay().get((_dayDetails.get_hoursOfDay().size()-1)).get_description();
					}
					String desc = Integer.toString(descInt);
					if (descInt < 100) {
						desc = "0" + desc;
						if (descInt < 10) {
							desc = "0" + desc;
						}
					}
					_overview._overviewBg.setImageResource(getResources().getIdentifier("b" + desc, "drawable", "net.ixroto.meteoindiretta"));

					_hourSelectorTxt1.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Light.ttf"));
					_hourSelectorTxt2.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Light.ttf"));
					_hourSelectorTxt3.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Bold.ttf"));
					_hourSelectorTxt4.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Light.ttf"));

					_hourSelectorTemp1.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Light.ttf"));
					_hourSelectorTemp2.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Light.ttf"));
					_hourSelectorTemp3.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Regular.ttf"));
					_hourSelectorTemp4.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Light.ttf"));

					hourSelector1.setBackgroundColor(Color.parseColor("#00000000"));
					hourSelector2.setBackgroundColor(Color.parseColor("#00000000"));
					hourSelector3.setBackgroundResource(R.drawable.hour_selector_selected);
					hourSelector4.setBackgroundColor(Color.parseColor("#00000000"));
				}
			});
		}

		// Registered only when there are at least eighteen entries.
		if (_dayDetails.get_hoursOfDay().size() >= 18) {
			hourSelector4.setOnClickListener(new View.OnClickListener() {

				public void onClick(View hour4) {
					List<HourDetails> eveningList;
					// Unlike the other bands, this one runs to the end of the list, so any entries
					// past index 23 are included.
					eveningList = _dayDetails.get_hoursOfDay().subList(18, _dayDetails.get_hoursOfDay().size());
					ArrayList<HourDetails> hoursEvening = new ArrayList<HourDetails>();
					hoursEvening.addAll(eveningList);
					currentHours = hoursEvening;
					hourListView.setAdapter(new HourDetailsAdapter(_overview, hoursEvening));
					int descInt = 0;
					// Uses index 21, or the last entry when there are 22 entries or fewer.
					if (_dayDetails.get_hoursOfDay().size() > 21) {
						descInt = _dayDetails.get_hoursOfDay().get(21).get_description();
					} else {
						descInt = _dayDetails.get_hoursOfDay().get((_dayDetails.get_hoursOfDay().size()-1)).get_description();
					}
					String desc = Integer.toString(descInt);
					if (descInt < 100) {
						desc = "0" + desc;
						if (descInt < 10) {
							desc = "0" + desc;
						}
					}

					_overview._overviewBg.setImageResource(getResources().getIdentifier("b" + desc, "drawable", "net.ixroto.meteoindiretta"));

					_hourSelectorTxt1.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Light.ttf"));
					_hourSelectorTxt2.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Light.ttf"));
					_hourSelectorTxt3.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Light.ttf"));
					_hourSelectorTxt4.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Bold.ttf"));

					_hourSelectorTemp1.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Light.ttf"));
					_hourSelectorTemp2.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Light.ttf"));
					_hourSelectorTemp3.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Light.ttf"));
					_hourSelectorTemp4.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Regular.ttf"));

					hourSelector1.setBackgroundColor(Color.parseColor("#00000000"));
					hourSelector2.setBackgroundColor(Color.parseColor("#00000000"));
					hourSelector3.setBackgroundColor(Color.parseColor("#00000000"));
					hourSelector4.setBackgroundResource(R.drawable.hour_selector_selected);
				}
			});
		}

		String currentDayStr = _dayDetails.get_day();
		// Turns the eight-digit DDMMYYYY day string into DD/MM/YYYY for the parser. substring
		// needs at least four characters.
		currentDayStr = currentDayStr.substring(0, 2) + "/" + currentDayStr.substring(2, 4) + "/" + currentDayStr.substring(4);
		SimpleDateFormat myDateFormat = new SimpleDateFormat("dd/MM/yyyy");
		Date myDate = new Date();
		Calendar myCalendar = Calendar.getInstance();
		// If parsing fails, myDate keeps the current time from new Date(). The header then shows
		// today's weekday and month, while the day number still comes from the string.
		try {
			myDate = (Date) myDateFormat.parse(currentDayStr);
		} catch (ParseException e) {
			Log.e("METEO", "Error while parsing date (overview day).");
			e.printStackTrace();
		}
		myCalendar.setTime(myDate);
		// Date.getDay gives 0 for Sunday through 6 for Saturday and indexes C.week. getMonth gives
		// 0 to 11 and indexes C.year. The trailing spaces separate the header parts.
		dayStrView.setText(C.week[myDate.getDay()] + " ");
		dayNumView.setText(currentDayStr.substring(0, 2) + " ");
		monthView.setText(C.year[myDate.getMonth()]);

		int averageNight = 0;
		int averageMorning = 0;
		int averageAfternoon = 0;
		int averageEvening  = 0;


		// Groups by each entry's get_hour() value, not by its list index. The cast truncates each
		// temperature toward zero before it is added.
		for (int i = 0; i < hourListDetailed.size(); i++) {
			HourDetails currentHour = hourListDetailed.get(i);
			int hour = currentHour.get_hour();
			int temperature = (int) currentHour.get_temperature();
			if (hour < 6) {
				averageNight += temperature;
			} else if (hour < 12) {
				averageMorning += temperature;
			} else if (hour < 18) {
				averageAfternoon += temperature;
			} else {
				averageEvening += temperature;
			}
		}

		// Each sum is integer-divided by 6. For example, night temperatures 10.7, 11, 12, 12, 13
		// and 14 truncate and sum to 72, and 72/6 gives 12.
		averageNight = averageNight/6;
		averageMorning = averageMorning/6;
		averageAfternoon = averageAfternoon/6;
		averageEvening = averageEvening/6;

		// A band's average is only written once the list reaches 3, 9, 15 or 21 entries. Otherwise
		// the label keeps the text it already has.
		if (_dayDetails.get_hoursOfDay().size() >= 3) {
			_hourSelectorTemp1.setText(averageNight + "°");
		}
		if (_dayDetails.get_hoursOfDay().size() >= 9) {
			_hourSelectorTemp2.setText(averageMorning + "°");
		}
		if (_dayDetails.get_hoursOfDay().size() >= 15) {
			_hourSelectorTemp3.setText(averageAfternoon + "°");
		}
		if (_dayDetails.get_hoursOfDay().size() >= 21) {
			_hourSelectorTemp4.setText(averageEvening + "°");
		}

		// The tapped row's position indexes currentHours. The weekday, day number and month are
		// copied from the header texts into the extras.
		hourListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent hourDetailsIntent = new Intent(_overview, HourDetailsOverview.class);
				HourDetails myDetails = currentHours.get(position);
				hourDetailsIntent.putExtra("hourDetails", myDetails);
				hourDetailsIntent.putExtra("day", dayStrView.getText().toString());
				hourDetailsIntent.putExtra("dayNum", dayNumView.getText().toString());
				hourDetailsIntent.putExtra("month", monthView.getText().toString());
				
	            // When C_F.needInterstitial returns true, the intent is stored in
	            // MeteoApplication.interstitialIntent and showInterstitial is called. Otherwise
	            // the detail screen starts at once.
	            if (C_F.needInterstitial(_overview)){
	            	MeteoApplication.interstitialIntent = hourDetailsIntent;
	            	MeteoApplication.showInterstitial();
	            } else {
	            	_overview.startActivity(hourDetailsIntent);
	            }
			}
		});
	}

	@Override
	public void onResume() {
		// Runs after onViewCreated, so the views are bound. Every resume resets the band selection
		// and the list.
		super.onResume();
		initScreen();
	}

	/**
	 * Chooses the default band. On the pager's item 0, today, it picks the band containing the
	 * current hour of day and shows its background. On any other item it picks the morning band.
	 * It then shows that band in the list.
	 */
	public void initScreen() {
		// Holds whichever band's subList is chosen below.
		List<HourDetails> nightList = new ArrayList<HourDetails>();
		Calendar today = Calendar.getInstance();

		// Page 0 reads index 3 before the switch, and the evening case takes subList(18, 24).
		// Together they require the day to have 24 entries whatever the time.
		if (createdPosition == 0) {
			int descInt = _dayDetails.get_hoursOfDay().get(3).get_description();
			// HOUR_OF_DAY runs from 0 to 23. For example, at 14 the 12-17 case shows indexes 12 to
			// 17 and the background comes from index 15.
			switch (today.get(Calendar.HOUR_OF_DAY)) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				nightList = _dayDetails.get_hoursOfDay().subList(0, 6);
				descInt = _dayDetails.get_hoursOfDay().get(3).get_description();

				_hourSelectorTxt1.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Bold.ttf"));
				// Unselected labels get the regular face here, whereas the click handlers give
				// them the light face.
				_hourSelectorTxt2.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Regular.ttf"));
				_hourSelectorTxt3.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Regular.ttf"));
				_hourSelectorTxt4.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Regular.ttf"));

				_hourSelectorTemp1.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Regular.ttf"));
				_hourSelectorTemp2.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Light.ttf"));
				_hourSelectorTemp3.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Light.ttf"));
				_hourSelectorTemp4.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Light.ttf"));

				hourSelector1.setBackgroundResource(R.drawable.hour_selector_selected);
				hourSelector2.setBackgroundColor(Color.parseColor("#00000000"));
				hourSelector3.setBackgroundColor(Color.parseColor("#00000000"));
				hourSelector4.setBackgroundColor(Color.parseColor("#00000000"));
				break;
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
				nightList = _dayDetails.get_hoursOfDay().subList(6, 12);
				descInt = _dayDetails.get_hoursOfDay().get(9).get_description();

				_hourSelectorTxt1.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Regular.ttf"));
				_hourSelectorTxt2.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Bold.ttf"));
				_hourSelectorTxt3.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Regular.ttf"));
				_hourSelectorTxt4.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Regular.ttf"));

				_hourSelectorTemp1.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Light.ttf"));
				_hourSelectorTemp2.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Regular.ttf"));
				_hourSelectorTemp3.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Light.ttf"));
				_hourSelectorTemp4.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Light.ttf"));

				hourSelector1.setBackgroundColor(Color.parseColor("#00000000"));
				hourSelector2.setBackgroundResource(R.drawable.hour_selector_selected);
				hourSelector3.setBackgroundColor(Color.parseColor("#00000000"));
				hourSelector4.setBackgroundColor(Color.parseColor("#00000000"));
				break;
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
				nightList = _dayDetails.get_hoursOfDay().subList(12, 18);
				descInt = _dayDetails.get_hoursOfDay().get(15).get_description();

				_hourSelectorTxt1.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Regular.ttf"));
				_hourSelectorTxt2.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Regular.ttf"));
				_hourSelectorTxt3.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Bold.ttf"));
				_hourSelectorTxt4.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Regular.ttf"));

				_hourSelectorTemp1.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Light.ttf"));
				_hourSelectorTemp2.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Light.ttf"));
				_hourSelectorTemp3.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Regular.ttf"));
				_hourSelectorTemp4.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Light.ttf"));

				hourSelector1.setBackgroundColor(Color.parseColor("#00000000"));
				hourSelector2.setBackgroundColor(Color.parseColor("#00000000"));
				hourSelector3.setBackgroundResource(R.drawable.hour_selector_selected);
				hourSelector4.setBackgroundColor(Color.parseColor("#00000000"));
				break;
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
				nightList = _dayDetails.get_hoursOfDay().subList(18, 24);
				descInt = _dayDetails.get_hoursOfDay().get(21).get_description();

				_hourSelectorTxt1.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Regular.ttf"));
				_hourSelectorTxt2.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Regular.ttf"));
				_hourSelectorTxt3.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Regular.ttf"));
				_hourSelectorTxt4.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Bold.ttf"));

				_hourSelectorTemp1.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Light.ttf"));
				_hourSelectorTemp2.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Light.ttf"));
				_hourSelectorTemp3.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Light.ttf"));
				_hourSelectorTemp4.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Regular.ttf"));

				hourSelector1.setBackgroundColor(Color.parseColor("#00000000"));
				hourSelector2.setBackgroundColor(Color.parseColor("#00000000"));
				hourSelector3.setBackgroundColor(Color.parseColor("#00000000"));
				hourSelector4.setBackgroundResource(R.drawable.hour_selector_selected);
				break;
			default:
				break;
			}
			String desc = Integer.toString(descInt);
			if (descInt < 100) {
				desc = "0" + desc;
				if (descInt < 10) {
					desc = "0" + desc;
				}
			}
			// Pads the description to three digits in the same way as the click handlers, for
			// example 42 becomes b042.
			_overview._overviewBg.setImageResource(getResources().getIdentifier("b" + desc, "drawable", "net.ixroto.meteoindiretta"));

		} else {
			// Other pages always open on indexes 6 to 11, which needs at least twelve entries. The
			// host background is not changed here.
			nightList = _dayDetails.get_hoursOfDay().subList(6, 12);

			_hourSelectorTxt1.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Regular.ttf"));
			_hourSelectorTxt2.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Bold.ttf"));
			_hourSelectorTxt3.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Regular.ttf"));
			_hourSelectorTxt4.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Regular.ttf"));

			_hourSelectorTemp1.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Light.ttf"));
			_hourSelectorTemp2.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Regular.ttf"));
			_hourSelectorTemp3.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Light.ttf"));
			_hourSelectorTemp4.setTypeface(Typeface.createFromAsset(_overview.getAssets(), "Lato-Light.ttf"));

			hourSelector1.setBackgroundColor(Color.parseColor("#00000000"));
			hourSelector2.setBackgroundResource(R.drawable.hour_selector_selected);
			hourSelector3.setBackgroundColor(Color.parseColor("#00000000"));
			hourSelector4.setBackgroundColor(Color.parseColor("#00000000"));
		}
		// Copies the chosen subList view into a new list and stores it in currentHours before it
		// is shown, the same order the click handlers follow.
		ArrayList<HourDetails> hoursNight = new ArrayList<HourDetails>();
		hoursNight.addAll(nightList);
		currentHours = hoursNight;

		hourListView.setAdapter(new HourDetailsAdapter(_overview, hoursNight));
	}
}
