/*
 * Holds one blog post's id, title, plain title and thumbnail, and carries it between components as
 * a Parcelable. writeToParcel and CREATOR must keep the same field order, an int then three
 * strings, or the fields come back swapped. The constructor is private, so posts come only from
 * Builder or from a parcel.
 */
package net.ixroto.meteoindiretta.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Un articolo del blog, come appare nella lista delle news.
 */
public class Post implements Parcelable {

    private final int id;
    private final String title;
    private final String titlePlain;
    private final String thumbnail;

    private Post(int id, String title, String titlePlain, String thumbnail) {
        this.id = id;
        this.title = title;
        this.titlePlain = titlePlain;
        this.thumbnail = thumbnail;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(titlePlain);
        dest.writeString(thumbnail);
    }

    public static final Parcelable.Creator<Post> CREATOR = new Parcelable.Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel source) {
            // Reads the fields back in the order writeToParcel wrote them; a null string written
            // there comes back as null.
            return new Post(source.readInt(), source.readString(), source.readString(), source.readString());
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };

    /**
     * Lo stesso builder serve per più articoli: build() copia i valori in un nuovo Post.
     */
    public static class Builder {
        /**
         * The fields start at 0 and null, so build() with no setters called gives a Post with id 0
         * and null strings; a value set for one post carries over to the next build unless it is
         * set again.
         */
        private int id;
        private String title;
        private String titlePlain;
        private String thumbnail;

        public Builder setId(int id) {
            this.id = id;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitlePlain(String titlePlain) {
            this.titlePlain = titlePlain;
            return this;
        }

        public Builder setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
            return this;
        }

        public Post build() {
            return new Post(id, title, titlePlain, thumbnail);
        }
    }
}
