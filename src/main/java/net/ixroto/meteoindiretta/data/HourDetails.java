/*
 * Serializable record of one hour's weather for a comune and day: description index and text,
 * temperature, precipitation amount, index, text and temperature, wind magnitude, direction, speed
 * and temperature, humidity, pressure and altitude. An object is made in one of three ways: the
 * empty constructor plus setters, the eighteen-argument constructor, or the nested Builder. The
 * Builder's chained setters fill its own copy of every field until build hands them to that
 * constructor in order. Whatever is never set keeps Java's default of 0, 0.0f or null, and
 * toString prints every field.
 */
package net.ixroto.meteoindiretta.data;

import java.io.Serializable;

/**
 * Dettaglio meteo di un'ora del giorno
 * 
 */
@SuppressWarnings("serial")
public class HourDetails implements Serializable
{
	private int _id_comune;
	
	private String _day;

	/**
	 * Any int is accepted as the hour; nothing here checks a range.
	 */
	private int _hour;
	
	private int _description;
	private String _description_str;
	
	private float _temperature;

	/**
	 * The precipitation amount, its int index, its text and its temperature are four independent
	 * values, with no link kept between them.
	 */
	private float _precipitations;
	private int _precipitations_index;
	private String _precipitations_str;
	private float _precipitations_temperature;
	/**
	 * Wind magnitude is text, separate from the numeric speed and direction.
	 */
	private String _wind_magnitude;
	private int _wind_direction;
	private String _wind_direction_str;
	private float _wind_speed;
	private float _wind_temperature;
	private float _humidity;
	/**
	 * Pressure and altitude are ints, while humidity above is a float.
	 */
	private int _pression;
	private int _altitude;
	
	/**
	 * Every field starts at its Java default: 0 for ints, 0.0f for floats and null for Strings.
	 */
	public HourDetails() {
		super();
	}
	/**
	 * Arguments are positional, and neighbours often share a type: _temperature and
	 * _precipitations are both floats, as are _windSpeed, _windTemperature and _humidity. A
	 * swapped pair compiles and lands in the wrong fields, whereas the Builder names each value.
	 */
	public HourDetails(int _idComune, String _day, int _hour, int _description, String _descriptionStr, float _temperature, float _precipitations, int _precipitationsIndex,
			String _precipitationsString, float _precipitationsTemperature, String _windMagnitude, int _windDirection,	
			 String _windDirectionStr, float _windSpeed, float _windTemperature,	float _humidity, int _pression, int _altitude)
	{
		super();
		this._id_comune = _idComune;
		// Parameters such as _day, _hour and _humidity shadow the fields of the same name. The
		// this. prefix is what makes these assignments reach the object; without it each would
		// assign a parameter to itself.
		this._day = _day;
		this._hour = _hour;
		this._description = _description;
		this._description_str = _descriptionStr;
		this._temperature = _temperature;
		this._precipitations = _precipitations;
		this._precipitations_index = _precipitationsIndex;
		this._precipitations_str = _precipitationsString;
		this._precipitations_temperature = _precipitationsTemperature;
		this._wind_magnitude = _windMagnitude;
		this._wind_direction = _windDirection;
		this._wind_direction_str = _windDirectionStr;
		this._wind_speed = _windSpeed;
		this._wind_temperature = _windTemperature;
		this._humidity = _humidity;
		this._pression = _pression;
		this._altitude = _altitude;
	}
	
	public int get_id_comune() {
		return _id_comune;
	}
	public void set_id_comune(int _id_comune) {
		this._id_comune = _id_comune;
	}

	public String get_day() {
		return _day;
	}
	public void set_day(String _day) {
		this._day = _day;
	}
	public int get_hour() {
		return _hour;
	}
	public void set_hour(int _hour) {
		this._hour = _hour;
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
	public float get_temperature() {
		return _temperature;
	}
	public void set_temperature(float _temperature) {
		this._temperature = _temperature;
	}
	public float get_precipitations() {
		return _precipitations;
	}
	public void set_precipitations(float _precipitations) {
		this._precipitations = _precipitations;
	}
	public int get_precipitations_index() {
		return _precipitations_index;
	}
	public void set_precipitations_index(int _precipitations_index) {
		this._precipitations_index = _precipitations_index;
	}
	public String get_precipitations_str() {
		return _precipitations_str;
	}
	public void set_precipitations_str(String _precipitations_str) {
		this._precipitations_str = _precipitations_str;
	}
	public float get_precipitations_temperature() {
		return _precipitations_temperature;
	}
	public void set_precipitations_temperature(float _precipitations_temperature) {
		this._precipitations_temperature = _precipitations_temperature;
	}
	public String get_wind_magnitude() {
		return _wind_magnitude;
	}
	public void set_wind_magnitude(String _wind_magnitude) {
		this._wind_magnitude = _wind_magnitude;
	}
	public int get_wind_direction() {
		return _wind_direction;
	}
	public void set_wind_direction(int _wind_direction) {
		this._wind_direction = _wind_direction;
	}
	public String get_wind_direction_str() {
		return _wind_direction_str;
	}
	public void set_wind_direction_str(String _wind_direction_str) {
		this._wind_direction_str = _wind_direction_str;
	}
	public float get_wind_speed() {
		return _wind_speed;
	}
	public void set_wind_speed(float _wind_speed) {
		this._wind_speed = _wind_speed;
	}
	public float get_wind_temperature() {
		return _wind_temperature;
	}
	public void set_wind_temperature(float _wind_temperature) {
		this._wind_temperature = _wind_temperature;
	}
	public float get_humidity() {
		return _humidity;
	}
	public void set_humidity(float _humidity) {
		this._humidity = _humidity;
	}
	public int get_pression() {
		return _pression;
	}
	public void set_pression(int _pression) {
		this._pression = _pression;
	}
	public int get_altitude() {
		return _altitude;
	}
	public void set_altitude(int _altitude) {
		this._altitude = _altitude;
	}
	/**
	 * Prints the fields in declaration order inside brackets, with null Strings shown as null.
	 */
	@Override
	public String toString() {
		return "HourDetails [_id_comune=" + _id_comune + ", _day=" + _day + ", _hour=" + _hour + ", _description="
				+ _description + ", _description_str=" + _description_str + ", _temperature=" + _temperature
				+ ", _precipitations=" + _precipitations + ", _precipitations_index=" + _precipitations_index
				+ ", _precipitations_str=" + _precipitations_str + ", _precipitations_temperature="
				+ _precipitations_temperature + ", _wind_magnitude=" + _wind_magnitude + ", _wind_direction="
				+ _wind_direction + ", _wind_direction_str=" + _wind_direction_str + ", _wind_speed=" + _wind_speed
				+ ", _wind_temperature=" + _wind_temperature + ", _humidity=" + _humidity + ", _pression=" + _pression
				+ ", _altitude=" + _altitude + "]";
	}
	
	/**
	 * The Builder keeps its own copy of each field and no link to the objects it has built, so it
	 * can be reused. Each build makes a new HourDetails from the current values, and later setter
	 * calls do not touch earlier results.
	 */
	public static class Builder{
		private int _id_comune;
		
		private String _day;

		private int _hour;
		
		private int _description;
		private String _description_str;

		private float _temperature;

		private float _precipitations;
		private int _precipitations_index;
		private String _precipitations_str;
		private float _precipitations_temperature;
		private String _wind_magnitude;
		private int _wind_direction;
		private String _wind_direction_str;
		private float _wind_speed;
		private float _wind_temperature;
		private float _humidity;
		private int _pression;
		private int _altitude;
		
		public Builder(){}
		
		/**
		 * Each setter returns this so calls chain. For example, new
		 * Builder().setIdComune(5).setHour(14).build() gives an object with id 5, hour 14 and
		 * every other field at its default.
		 */
		public Builder setIdComune(int id)
		{
			this._id_comune = id;
			return this;
		}
		
		public Builder setDay(String day)
		{
			this._day = day;
			return this;
		}
		
		public Builder setHour(int hour)
		{
			this._hour = hour;
			return this;
		}
		
		public Builder setDescription(int description)
		{
			this._description = description;
			return this;
		}
		
		public Builder setDescriptionStr(String description)
		{
			this._description_str = description;
			return this;
		}
		
		public Builder setTemperature(float temperature)
		{
			this._temperature = temperature;
			return this;
		}
		
		public Builder setPrecipitations(float precipitations)
		{
			this._precipitations = precipitations;
			return this;
		}
		
		public Builder setPrecipitationsIndex(int precipitationsIndex)
		{
			this._precipitations_index = precipitationsIndex;
			return this;
		}
		
		public Builder setPrecipitacionsStr(String precipitacionsStr)
		{
			this._precipitations_str = precipitacionsStr;
			return this;
		}
		
		/**
		 * setPrecipitationsTemp fills _precipitations_temperature, and setWindTemp below fills
		 * _wind_temperature.
		 */
		public Builder setPrecipitationsTemp(float precipitationsTemp)
		{
			this._precipitations_temperature = precipitationsTemp;
			return this;
		}
		
		public Builder setWindMagnitude(String windMagnitude)
		{
			this._wind_magnitude = windMagnitude;
			return this;
		}
		
		public Builder setWindDirection(int windDirection)
		{
			this._wind_direction = windDirection;
			return this;
		}
		
		public Builder setWindDirectionStr(String windDirectionStr)
		{
			this._wind_direction_str = windDirectionStr;
			return this;
		}
		
		public Builder setWindSpeed(float windSpeed)
		{
			this._wind_speed = windSpeed;
			return this;
		}
		
		public Builder setWindTemp(float windTemp)
		{
			this._wind_temperature = windTemp;
			return this;
		}
		
		/**
		 * Humidity takes a float, and no range is enforced.
		 */
		public Builder setHumidity(float humidity)
		{
			this._humidity = humidity;
			return this;
		}
		
		public Builder setPression(int pression)
		{
			this._pression = pression;
			return this;
		}
		
		public Builder setAltitude(int altitude)
		{
			this._altitude = altitude;
			return this;
		}
		
		/**
		 * Values go to the constructor in its positional order. A field added to HourDetails needs
		 * a change both to that constructor and to this call, or the new field stays at its
		 * default.
		 */
		public HourDetails build()
		{
			return new HourDetails(_id_comune, _day, _hour, _description, _description_str, _temperature, _precipitations, _precipitations_index, _precipitations_str, 
					_precipitations_temperature, _wind_magnitude, _wind_direction, _wind_direction_str, _wind_speed, _wind_temperature, _humidity, _pression, _altitude);
		}
	}
}
