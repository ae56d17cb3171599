package net.ixroto.meteoindiretta.data;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Mappe disponibili per un giorno
 * 
 */
@SuppressWarnings("serial")
public class MapsPerDay implements Serializable
{

	/**
	 * Il nome del giorno
	 */
	private String _day;
	
	/**
	 * Le mappe associate al giorno in oggetto
	 */
	private String[] _maps;
	
	public MapsPerDay() {}
	

	/**
	 * The array is stored by reference, not copied.
	 */
	public MapsPerDay(String day, String[] maps) {
		super();
		this._day = day;
		this._maps = maps;
	}

	/* Getter e setter */
	public String get_day() {
		return _day;
	}

	public void set_day(String _day) {
		this._day = _day;
	}

	/**
	 * Returns the same array held internally; writing to it changes this object.
	 */
	public String[] get_maps() {
		return _maps;
	}

	public void set_maps(String[] _maps) {
		this._maps = _maps;
	}

	@Override
	public String toString() {
		// Arrays.toString prints the map names inside the brackets.
		return "{day: " + this._day
				+", maps:"
				+ Arrays.toString(this._maps) + "}";
	}	

}
