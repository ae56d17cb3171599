/*
 * Serializable record of one day's forecast for a comune, keyed by a day label and a comune id:
 * description, min and max temperature, precipitation and wind, most given as a number paired with
 * a text. The no-arg constructor fills every String with an empty string and every number with 0,
 * so nothing reads back null. The other constructor takes all eleven values by position. Plain
 * getters and setters follow, and toString joins every field under Italian labels.
 */
package net.ixroto.meteoindiretta.data;

import java.io.Serializable;

@SuppressWarnings("serial")
public class DayOfWeek implements Serializable
{
	private String _day;
	
	private int _id_comune;
	
	/**
	 * The int and text forms of each quantity are set independently, and nothing here keeps them
	 * in agreement.
	 */
	private int _description;
	private String _description_str;
	
	/**
	 * No check relates min and max.
	 */
	private float _min_temperature;
	private float _max_temperature;
	
	private int _precipitation;
	private String _precipitation_str;
	
	private int _wind_direction;
	/**
	 * Wind speed is an int here, while HourDetails stores it as a float.
	 */
	private int _wind_speed;
	private String _wind_direction_str;
	
	/**
	 * Zero is also a possible id or temperature, so by those fields alone a default object cannot
	 * be told apart from a real reading of 0.
	 */
	public DayOfWeek() {
		this._day = "";
		this._id_comune = 0;
		this._description = 0;
		this._description_str = "";
		
		this._min_temperature = 0;
		this._max_temperature = 0;
		
		this._precipitation = 0;
		this._precipitation_str = "";
		
		this._wind_direction = 0;
		this._wind_speed = 0;
		this._wind_direction_str = "";		
	}
	
	/**
	 * pWindDirection and pWindSpeed are adjacent ints, and pMinTemperature and pMaxTemperature are
	 * adjacent floats. Swapping either pair still compiles and fills the wrong fields.
	 */
	public DayOfWeek(String pDay, int pIdComune, int pDescription, String pDescriptionStr, float pMinTemperature,
			float pMaxTemperature, int pPrecipitation, String pPrecipitationStr, int pWindDirection, int pWindSpeed, String pWindDirectionStr) {
		super();
		_day = pDay;
		_id_comune = pIdComune;
		_description = pDescription;
		_description_str = pDescriptionStr;
		_min_temperature = pMinTemperature;
		_max_temperature = 	pMaxTemperature;
		_precipitation = pPrecipitation;
		_precipitation_str = pPrecipitationStr;
		_wind_direction = pWindDirection;
		// The assignments run in a different order from the parameters, but each value still
		// reaches its matching field.
		_wind_direction_str = pWindDirectionStr;
		_wind_speed = pWindSpeed;
	}

	public String get_day() {
		return _day;
	}

	public void set_day(String _day) {
		this._day = _day;
	}

	public int get_id_comune() {
		return _id_comune;
	}

	public void set_id_comune(int _id_comune) {
		this._id_comune = _id_comune;
	}

	public int get_description() {
		return _description;
	}

	public void set_description(int _description) {
		this._description = _description;
	}

	public String get_description_str() {
		return _description_str;
	}

	public void set_description_str(String _description_str) {
		this._description_str = _description_str;
	}

	public float get_min_temperature() {
		return _min_temperature;
	}

	public void set_min_temperature(float _min_temperature) {
		this._min_temperature = _min_temperature;
	}

	public float get_max_temperature() {
		return _max_temperature;
	}

	public void set_max_temperature(float _max_temperature) {
		this._max_temperature = _max_temperature;
	}

	public int get_precipitation() {
		return _precipitation;
	}

	public void set_precipitation(int _precipitation) {
		this._precipitation = _precipitation;
	}

	public String get_precipitation_str() {
		return _precipitation_str;
	}

	public void set_precipitation_str(String _precipitation_str) {
		this._precipitation_str = _precipitation_str;
	}

	public int get_wind_direction() {
		return _wind_direction;
	}

	public void set_wind_direction(int _wind_direction) {
		this._wind_direction = _wind_direction;
	}

	public int get_wind_speed() {
		return _wind_speed;
	}

	public void set_wind_speed(int _wind_speed) {
		this._wind_speed = _wind_speed;
	}

	public String get_wind_direction_str() {
		return _wind_direction_str;
	}

	public void set_wind_direction_str(String _wind_direction_str) {
		this._wind_direction_str = _wind_direction_str;
	}

	@Override
	public String toString() {
		return "Day: " + this._day
				+ " id comune: " + this._id_comune
				+ " descrizione: " + this._description
				+ " descrizione str: " + this._description_str
				+ " temperatura minima: " + this._min_temperature
				+ " temperatura massima: " + this._max_temperature
				+ " precipitazioni: " + this._precipitation
				+ " precipitazioni str: " + this._precipitation_str
				+ " direzione vento: " + this._wind_direction
				+ " direzione vento str:  " + this._wind_direction_str
				+ " velocità vento: " + this._wind_speed;
	}
	
}
