/*
 * Renders a weekly forecast list in which row 0 uses a header layout and every other row uses a
 * compact row layout. getView inflates a new view on each call and fills a ViewHolder with the
 * views of that layout. It then branches on position: row 0 shows the clock time with the
 * temperature and weather code given to the constructor, row 1 is labelled as tomorrow, and later
 * rows build a weekday name and day number from the item's day string.
 */
package net.ixroto.meteoindiretta.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.ixroto.meteoindiretta.R;
import net.ixroto.meteoindiretta.customcomponents.TextViewPlus;
import net.ixroto.meteoindiretta.data.C;
import net.ixroto.meteoindiretta.data.DayOfWeek;

public class WeekDetailsAdapter extends ArrayAdapter<DayOfWeek>{

	public class ViewHolder{
		public TextViewPlus _day = null;
		public TextViewPlus _min_temp = null;
		public TextViewPlus _max_temp = null;
		public TextViewPlus _temperature_big = null;
		public TextViewPlus _description_text = null;
		public ImageView _description = null;
	}

	private Context _context = null;
	private ArrayList<DayOfWeek> _week = null;
	/**
	 * Today's weather code and temperature come from the caller rather than from the list, and
	 * only the header row uses them.
	 */
	private int _todayDesc, _todayTemp;

	public WeekDetailsAdapter(Context pContext, ArrayList<DayOfWeek> pWeek, int todayTemp, int todayDesc) {
		super(pContext, R.layout.week_overview_row, pWeek);

		_context = pContext;
		_week = pWeek;
		_todayTemp = todayTemp;
		_todayDesc = todayDesc;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolder viewHolder = new ViewHolder();

		// Hour and minute only feed the header label, where the hour is not padded but the minute
		// is, so 9 and 5 give "Oggi 9:05".
		final int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		final int minute = Calendar.getInstance().get(Calendar.MINUTE);

		View row = null;

		// Only the header branch looks up the description text and big temperature views; for
		// other rows those holder fields stay null, which is why only position 0 writes to them.
		if(position == 0) {
			row = inflater.inflate(R.layout.week_overview_header, null);

			viewHolder._day = (TextViewPlus) row.findViewById(R.id.today);
			viewHolder._description_text = (TextViewPlus) row.findViewById(R.id.descriptionText);
			viewHolder._description = (ImageView) row.findViewById(R.id.descriptionIcon);
			viewHolder._temperature_big = (TextViewPlus) row.findViewById(R.id.temperatureBig);

			viewHolder._min_temp = (TextViewPlus) row.findViewById(R.id.todayMinTemp);
			viewHolder._max_temp = (TextViewPlus) row.findViewById(R.id.todayMaxTemp);
		} else {
			row = inflater.inflate(R.layout.week_overview_row, null);

			viewHolder._day = (TextViewPlus) row.findViewById(R.id.dayName);
			viewHolder._description = (ImageView) row.findViewById(R.id.generalMeteo);

			viewHolder._min_temp = (TextViewPlus) row.findViewById(R.id.minTemperature);
			viewHolder._max_temp = (TextViewPlus) row.findViewById(R.id.maxTemperature);
		}		

		DayOfWeek currentDay = _week.get(position);

		if(position == 0) {		
			// Icona meteo di oggi
			String iconName = "w" + _todayDesc;

			// Weather codes are zero-padded to three digits to form the drawable name: 7 becomes
			// "w007", 42 becomes "w042", and 123 stays "w123".
			if(_todayDesc < 10) {
				iconName = "w00" + _todayDesc;
			} else if(_todayDesc < 100) {
				iconName = "w0" + _todayDesc;
			}
			
			if( minute < 10) {
				viewHolder._day.setText("Oggi " + hour + ":0" + minute);
			} else {
				viewHolder._day.setText("Oggi " + hour + ":" + minute);
			}

			// getIdentifier resolves the drawable by its package-qualified name at run time and
			// returns 0 when no drawable has that name.
			viewHolder._description.setImageResource(_context.getResources().getIdentifier("net.ixroto.meteoindiretta:drawable/" + iconName, null, null));

			// Descrizione del tempo
			viewHolder._description_text.setText(currentDay.get_description_str());

			viewHolder._temperature_big.setText(Integer.toString(_todayTemp) + "°");

			// When the temperature has a fraction, the int cast truncates it toward zero, so 12.8
			// shows as "12°".
			viewHolder._min_temp.setText(Integer.toString((int)currentDay.get_min_temperature()) + "°");
			viewHolder._max_temp.setText(Integer.toString((int)currentDay.get_max_temperature()) + "°");
		} else if(position == 1) {
			viewHolder._day.setText("Domani");

			// Icona meteo di domani
			String iconName = "w" + currentDay.get_description();

			if(currentDay.get_description() < 10) {
				iconName = "w00" + currentDay.get_description();
			} else if(currentDay.get_description() < 100) {
				iconName = "w0" + currentDay.get_description();
			}

			viewHolder._description.setImageResource(_context.getResources().getIdentifier("net.ixroto.meteoindiretta:drawable/" + iconName, null, null));

			viewHolder._min_temp.setText(Integer.toString((int)currentDay.get_min_temperature()) + "°");
			viewHolder._max_temp.setText(Integer.toString((int)currentDay.get_max_temperature()) + "°");			
		} else if(position > 1) {
			// The day string is read as two day digits, two month digits and the rest as the year,
			// then rebuilt as dd/MM/yyyy; it must be at least four characters long or substring
			// throws.
			String dayNum = currentDay.get_day().substring(0, 2);
			String monthNum = currentDay.get_day().substring(2, 4);
			String yearNum = currentDay.get_day().substring(4);

			String dateStr = dayNum + "/" + monthNum + "/" + yearNum;
			SimpleDateFormat myDateFormat = new SimpleDateFormat("dd/MM/yyyy");

			Date myDate = new Date();
			// If parsing fails, myDate keeps its initial value of the current time, so the row
			// shows today's weekday name next to the day number taken from the string.
			try {
				myDate = myDateFormat.parse(dateStr);
			} catch (ParseException e) {
				Log.e("METEO", "Error while parsing date.");
				e.printStackTrace();
			}

			// getDay returns 0 for Sunday through 6 for Saturday, and that value is the index into
			// C.week.
			String dayStr = C.week[myDate.getDay()];

			// parseInt drops the leading zero, so a day part of "07" shows as 7.
			viewHolder._day.setText(dayStr + " " + Integer.parseInt(dayNum));

			// Icona meteo del giorno
			String iconName = "w" + currentDay.get_description();

			if(currentDay.get_description() < 10) {
				iconName = "w00" + currentDay.get_description();
			} else if(currentDay.get_description() < 100) {
				iconName = "w0" + currentDay.get_description();
			}

			viewHolder._description.setImageResource(_context.getResources().getIdentifier("net.ixroto.meteoindiretta:drawable/" + iconName, null, null));

			viewHolder._min_temp.setText(Integer.toString((int)currentDay.get_min_temperature()) + "°");
			viewHolder._max_temp.setText(Integer.toString((int)currentDay.get_max_temperature()) + "°");
		}

		return row;
	}
}
