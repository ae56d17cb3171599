/*
 * Holds one frame's hour label, its image address and an updated flag; being Serializable, it can
 * travel in an Intent extra.
 */
package net.ixroto.meteoindiretta.data;

import java.io.Serializable;

/**
 * Un fotogramma dell'animazione radar: l'intervallo di ore e l'indirizzo dell'immagine.
 */
public class Radar implements Serializable {

    private String hour;
    private String url;
    private boolean updated;

    public Radar(String hour, String url, boolean updated) {
        this.hour = hour;
        this.url = url;
        this.updated = updated;
    }

    public String getHour() {
        return hour;
    }

    public String getUrl() {
        return url;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }
}
