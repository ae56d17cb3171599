/*
 * Holds a webcam's comune id and webcam id, its name, description, image address and coordinates,
 * and is Serializable so it can travel in an Intent extra.
 */
package net.ixroto.meteoindiretta.data;

import java.io.Serializable;

/**
 * Una webcam di un comune, con la sua immagine e la sua posizione.
 */
public class Webcam implements Serializable {

    private int _id_comune;
    private int _id_webcam;
    private String _name;
    private String _description;
    private String _image;
    /**
     * Latitude and longitude are boxed Double values, so either may be null, and unboxing a null
     * result from its getter throws NullPointerException.
     */
    private Double _latitude;
    private Double _longitude;

    public Webcam(int idComune, int idWebcam, String name, String description, String image,
                  Double lat, Double lon) {
        this._id_comune = idComune;
        this._id_webcam = idWebcam;
        this._name = name;
        this._description = description;
        this._image = image;
        this._latitude = lat;
        this._longitude = lon;
    }

    public String get_name() {
        return _name;
    }

    public String get_description() {
        return _description;
    }

    public String get_image() {
        return _image;
    }

    public Double get_latitude() {
        return _latitude;
    }

    public Double get_longitude() {
        return _longitude;
    }
}
