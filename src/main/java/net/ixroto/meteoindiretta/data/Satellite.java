/*
 * Keeps an image address, a title and a long and a short description for one satellite image;
 * being Serializable lets SatellitiList pass it to ZoomImage as an Intent extra.
 */
package net.ixroto.meteoindiretta.data;

import java.io.Serializable;

/**
 * Un'immagine da satellite con titolo e descrizioni.
 */
public class Satellite implements Serializable {

    private String img;
    private String title;
    private String description;
    private String description_short;

    public Satellite(String img, String title, String description, String descriptionShort) {
        this.img = img;
        this.title = title;
        this.description = description;
        this.description_short = descriptionShort;
    }

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription_short() {
        return description_short;
    }
}
