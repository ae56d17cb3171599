package net.ixroto.meteoindiretta.data;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Classe dati utilizzata per modellare i dati sui terremoti di cui avere informazioni.
 */
public class Terremoto implements Serializable {
    /**
     * All fields are final and are set only from a Builder, so an instance keeps the values it was
     * built with. The one exception is lid_vicini, which holds the same array reference the
     * Builder received.
     */
    private final int id;
    private final String lid;
    private final float magnitudo;
    private final double lon;
    private final double lat;
    private final String descrizione;
    private final int[] lid_vicini;
    private final String data;
    private final String link_originale;
    private final String titolo;
    private final String txt_data;
    private final String txt_luogo;
    private final String txt_magnitudo;

    /**
     * Reachable only through Builder.build(). Fields never set on the builder keep Java defaults:
     * 0 for id, magnitudo, lon and lat, and null for the strings and lid_vicini.
     */
    private Terremoto(Builder builder) {
        this.id = builder.id;
        this.lid = builder.lid;
        this.magnitudo = builder.magnitudo;
        this.lon = builder.lon;
        this.lat = builder.lat;
        this.descrizione = builder.descrizione;
        this.lid_vicini = builder.lid_vicini;
        this.data = builder.data;
        this.link_originale = builder.link_originale;
        this.titolo = builder.titolo;
        this.txt_data = builder.txt_data;
        this.txt_luogo = builder.txt_luogo;
        this.txt_magnitudo = builder.txt_magnitudo;
    }

    public int getId() {
        return id;
    }

    public String getLid() {
        return lid;
    }

    public float getMagnitudo() {
        return magnitudo;
    }

    public double getLon() {
        return lon;
    }

    public double getLat() {
        return lat;
    }

    public String getDescrizione() {
        return descrizione;
    }

    /**
     * Returns the array held by this object, not a copy, so changes made by the caller show up in
     * this Terremoto.
     */
    public int[] getLid_vicini() {
        return lid_vicini;
    }

    public String getData() {
        return data;
    }

    public String getLink_originale() {
        return link_originale;
    }

    public String getTitolo() {
        return titolo;
    }

    public String getTxtData() {
        return txt_data;
    }

    public String getTxtLuogo() {
        return txt_luogo;
    }

    public String getTxtMagnitudo() {
        return txt_magnitudo;
    }

    /**
     * Override del metodo toString di Object per ritornare la descrizione delle informazioni dell'oggetto.
     *
     * @return descrizione delle informazioni dell'oggetto sotto forma di stringa
     */
    @Override
    public String toString() {
        // Arrays.toString prints the array's elements instead of its identity hash. A null
        // lid_vicini prints as "null".
        return "Terremoto{" +
                "id=" + id +
                ", lid='" + lid + '\'' +
                ", magnitudo=" + magnitudo +
                ", lon=" + lon +
                ", lat=" + lat +
                ", descrizione='" + descrizione + '\'' +
                ", lid_vicini=" + Arrays.toString(lid_vicini) +
                ", data='" + data + '\'' +
                ", link_originale='" + link_originale + '\'' +
                ", titolo='" + titolo + '\'' +
                ", txt_data='" + txt_data + '\'' +
                ", txt_luogo='" + txt_luogo + '\'' +
                ", txt_magnitudo='" + txt_magnitudo + '\'' +
                '}';
    }

    /**
     * Classe pensata per applicare il pattern Builder.
     * Si tratta di un generatore per gli oggetti della classe Terremoto: utilizzando i metodi
     * messi a disposizione si possono impostare le informazioni che si desidera memorizzare
     * nell'oggetto di tipo Terremoto.
     * <p/>
     * Per costruire l'oggetto, quindi, bisogna impostare le informazioni richieste e poi chiamare il
     * metodo build per creare un nuovo oggetto di tipo terremoto.
     */
    public static class Builder {
        /**
         * No field is required. build() does not check which setters were called.
         */
        private int id;
        private String lid;
        private float magnitudo;
        private double lon;
        private double lat;
        private String descrizione;
        private int[] lid_vicini;
        private String data;
        private String link_originale;
        private String titolo;
        private String txt_data;
        private String txt_luogo;
        private String txt_magnitudo;

        public Builder setId(int id) {
            this.id = id;
            return this;
        }

        public Builder setLid(String lid) {
            this.lid = lid;
            return this;
        }

        public Builder setMagnitudo(float magnitudo) {
            this.magnitudo = magnitudo;
            return this;
        }

        public Builder setLon(double lon) {
            this.lon = lon;
            return this;
        }

        public Builder setLat(double lat) {
            this.lat = lat;
            return this;
        }

        public Builder setDescrizione(String descrizione) {
            this.descrizione = descrizione;
            return this;
        }

        /**
         * Stores the array reference as given, so later changes to the caller's array reach every
         * Terremoto built from this builder.
         */
        public Builder setLidVicini(int[] lidVicini) {
            this.lid_vicini = lidVicini;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public Builder setLinkOriginale(String linkOriginale) {
            this.link_originale = linkOriginale;
            return this;
        }

        public Builder setTitolo(String titolo) {
            this.titolo = titolo;
            return this;
        }

        /**
         * The parameter is named data but fills txt_data, not data. The same pattern holds for
         * setTxtMagnitudo.
         */
        public Builder setTxtData(String data) {
            this.txt_data = data;
            return this;
        }

        public Builder setTxtLuogo(String luogo) {
            this.txt_luogo = luogo;
            return this;
        }

        public Builder setTxtMagnitudo(String magnitudo) {
            this.txt_magnitudo = magnitudo;
            return this;
        }

        /**
         * Metodo che crea un nuovo oggetto del tipo Terremoto con le informazioni impostate.
         *
         * @return Terremoto creato con le informazioni relative al terremoto impostate
         */
        public Terremoto build() {
            // Each call creates a new Terremoto from the builder's current values. The builder can
            // be reused, and setters called afterwards do not affect objects already built.
            return new Terremoto(this);
        }
    }
}
