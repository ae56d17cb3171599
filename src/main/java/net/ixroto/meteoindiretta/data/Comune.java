/*
 * Serializable holder for one comune: id, name, province, a weather description as an int index
 * and as text, current temperature and a favourite value. The four constructors set either the
 * basic trio or the trio plus weather, each with or without the favourite. Fields they skip keep
 * Java defaults, so _favorite stays 0 and missing text stays null. Two sets of getters and setters
 * reach the same fields, and toString prints all seven.
 */
package net.ixroto.meteoindiretta.data;

import java.io.Serializable;

/**
 * Rappresenta il dettaglio di un comune all'interno di un determinato contesto
 * 
 */
@SuppressWarnings("serial")
public class Comune implements Serializable
{

	private int	  _id_comune;
	private String _nome_comune;
	
	private int _description;
	private String _description_str;
	/* Valore di temperatura attuale nel comune */
	private float _temperature;
	private String _provincia;

	/**
	 * Parametro che indica il valore del preferito relativo al comune
	 */
	private int _favorite = 0;
	
	public Comune(int id_comune, String nome_comune, int description,
			String description_str, float temperature, String provincia) {
		super();
		this._id_comune = id_comune;
		this._nome_comune = nome_comune;
		this._description = description;
		this._description_str = description_str;
		this._temperature = temperature;
		this._provincia = provincia;
	}
	
	public Comune(int id_comune, String nome_comune, int description,
			String description_str, float temperature, String provincia, int favorite) {
		super();
		this._id_comune = id_comune;
		this._nome_comune = nome_comune;
		this._description = description;
		this._description_str = description_str;
		this._temperature = temperature;
		this._provincia = provincia;
		this._favorite = favorite;	
	}
	
	/**
	 * Builds a comune without weather: _description and _temperature read back as 0, and
	 * _description_str reads back as null.
	 */
	public Comune(int id_comune, String nome_comune, String provincia) {
		super();
		this._id_comune = id_comune;
		this._nome_comune = nome_comune;
		this._provincia = provincia;
	}	
	
	public Comune(int id_comune, String nome_comune, String provincia, int favorite) {
		super();
		this._id_comune = id_comune;
		this._nome_comune = nome_comune;
		this._provincia = provincia;
		this._favorite = favorite;		
	}	


	public int get_id_comune() {
		return _id_comune;
	}

	public void set_id_comune(int _id_comune) {
		this._id_comune = _id_comune;
	}

	public String get_nome_comune() {
		return _nome_comune;
	}

	public void set_nome_comune(String _nome_comune) {
		this._nome_comune = _nome_comune;
	}

	public int getDescription() {
		return _description;
	}

	public void setDescription(int _description) {
		this._description = _description;
	}
	
	public String getDescription_str() {
		return _description_str;
	}

	/**
	 * This overload writes _description_str, while setDescription(int) writes _description, so the
	 * argument's type picks the field. setDescription("3") changes the text and leaves the index
	 * alone.
	 */
	public void setDescription(String _description_str) {
		this._description_str = _description_str;
	}

	public float getTemperature() {
		return _temperature;
	}

	public void setTemperature(float _temperature) {
		this._temperature = _temperature;
	}

	public String get_provincia() {
		return _provincia;
	}

	public void set_provincia(String _provincia) {
		this._provincia = _provincia;
	}

	/**
	 * Reads the same field as getDescription, so a change made through one set of accessors is
	 * seen through the other.
	 */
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

	/**
	 * Returns the same value as getTemperature.
	 */
	public float get_temperature() {
		return _temperature;
	}

	public void set_temperature(float _temperature) {
		this._temperature = _temperature;
	}

	public int getFavorite() {
		return _favorite;
	}

	public void setFavorite(int fav) {
		this._favorite = fav;
	}

	/**
	 * Concatenation turns a null name, province or description text into the word null instead of
	 * throwing.
	 */
	@Override
	public String toString() {
		return "id comune: " + this._id_comune + " nome comune: " + this._nome_comune +
				" provincia: " + this._provincia + " indice meteo: " + this._description +
				" meteo: " + this._description_str + " temperatura: " + this._temperature +
				" favorite: " + this._favorite;
	}		
	
	
}
