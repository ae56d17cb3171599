package net.ixroto.meteoindiretta.data;

import java.io.Serializable;

/**
 * Un tipo di mappa della lista mappe; un id pari a -1 indica l'intestazione di una sezione.
 */
public class MappaType implements Serializable {

    private int _id;
    private String _name;

    public MappaType(int id, String name) {
        this._id = id;
        this._name = name;
    }

    public int get_id() {
        return _id;
    }

    public String get_name() {
        return _name;
    }
}
