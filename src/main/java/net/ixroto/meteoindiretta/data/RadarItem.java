/*
 * Immutable, serializable description of one radar entry with eight String fields: image, title,
 * description, key, short description, source name, source link and link. Objects come only from
 * the nested Builder, because the constructor is private. build passes the Builder itself, and the
 * constructor copies each value into a final field, so any value left unset arrives as null.
 */
package net.ixroto.meteoindiretta.data;

import java.io.Serializable;

public class RadarItem implements Serializable {

    private final String img;
    private final String title;
    private final String descr;
    private final String key;
    private final String minidesc;
    private final String nomefonte;
    private final String linkfonte;
    private final String link;

    /**
     * Values are read from the Builder once, so later setter calls on the same Builder leave this
     * object unchanged.
     */
    private RadarItem(Builder builder) {
        img       = builder.img;
        title     = builder.title;
        descr     = builder.descr;
        key       = builder.key;
        minidesc  = builder.minidesc;
        nomefonte = builder.nomefonte;
        linkfonte = builder.linkfonte;
        link 	  = builder.link;
    }

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public String getDescr() {
        return descr;
    }

    public String getKey() {
        return key;
    }

    public String getMinidesc() {
        return minidesc;
    }

    public String getNomefonte() {
        return nomefonte;
    }

    public String getLinkfonte() {
        return linkfonte;
    }

    public String getLink() {
        return link;
    }

    /**
     * Each value is wrapped in single quotes, and a null field prints as 'null'.
     */
    @Override
    public String toString() {
        return "RadarItem{" +
                "img='" + img + '\'' +
                ", title='" + title + '\'' +
                ", descr='" + descr + '\'' +
                ", key='" + key + '\'' +
                ", minidesc='" + minidesc + '\'' +
                ", nomefonte='" + nomefonte + '\'' +
                ", linkfonte='" + linkfonte + '\'' +
                ", link='" + link + '\'' +
                '}';
    }

    /**
     * Uses the implicit no-arg constructor. Each setter stores one value and returns this for
     * chaining, and build can be called repeatedly to make independent items.
     */
    public static class Builder {

        private String img;
        private String title;
        private String descr;
        private String key;
        private String minidesc;
        private String nomefonte;
        private String linkfonte;
        private String link;

        public Builder setImg(String img) {
            this.img = img;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescr(String descr) {
            this.descr = descr;
            return this;
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        /**
         * setMiniDesc, setNomeFonte and setLinkFonte fill the lower-case fields minidesc,
         * nomefonte and linkfonte.
         */
        public Builder setMiniDesc(String miniDesc) {
            this.minidesc = miniDesc;
            return this;
        }

        public Builder setNomeFonte(String nomeFonte) {
            this.nomefonte = nomeFonte;
            return this;
        }

        public Builder setLinkFonte(String linkFonte) {
            this.linkfonte = linkFonte;
            return this;
        }

        public Builder setLink(String link) {
            this.link = link;
            return this;
        }

        /**
         * Nothing is checked here, so an item with every field null can be built.
         */
        public RadarItem build(){
            return new RadarItem(this);
        }


    }
}
