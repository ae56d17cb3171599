/*
 * Serializable holder pairing a day label with that day's list of HourDetails and a full
 * description text.
 */
package net.ixroto.meteoindiretta.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Dettagli orari di un giorno
 * 
 */
public class DayDetails implements Serializable
{
	private String _day;
	
	private String _description_full;
	
	private ArrayList<HourDetails> _hoursOfDay;

	/**
	 * All three fields stay null until their setters run.
	 */
	public DayDetails() {}

	/**
	 * Keeps the caller's list reference, so later changes to that list show here.
	 * _description_full stays null.
	 */
	public DayDetails(String pDay, ArrayList<HourDetails> pHoursOfDay) {
		super();
		this._day = pDay;
		this._hoursOfDay = pHoursOfDay;
	}

	public String get_day() {
		return _day;
	}

	public void set_day(String _day) {
		this._day = _day;
	}

	public ArrayList<HourDetails> get_hoursOfDay() {
		return _hoursOfDay;
	}

	public void set_hoursOfDay(ArrayList<HourDetails> _hoursOfDay) {
		this._hoursOfDay = _hoursOfDay;
	}

	public String get_description_full() {
		return _description_full;
	}

	public void set_description_full(String _description_full) {
		this._description_full = _description_full;
	}

	/**
	 * The list prints through ArrayList's own toString, which calls toString on each HourDetails.
	 */
	@Override
	public String toString() {
		return "day: " + this._day +
				" hoursOfDay: " + this._hoursOfDay +
				" descriptionFull: " + this._description_full;
	}		
}
