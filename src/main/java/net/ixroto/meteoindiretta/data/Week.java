/*
 * Holds one forecast week for a single comune: its id, a list of days and a description, all
 * mutable through setters and Serializable so it can be passed along as a whole.
 */
package net.ixroto.meteoindiretta.data;

import java.io.Serializable;
import java.util.ArrayList;

public class Week implements Serializable {

    private int _idComune;
    private ArrayList<DayOfWeek> _daysOfWeek;
    private String _weekDescription;

    /**
     * Leaves the id at 0 and the list and description null until the setters fill them.
     */
    public Week() { }

    public Week(int pIdComune,  ArrayList<DayOfWeek> pDaysOfWeek, String pWeekDescription) {
        _idComune = pIdComune;
        // The list is kept by reference, so later changes made by the caller show up here.
        _daysOfWeek = pDaysOfWeek;
        _weekDescription = pWeekDescription;
    }

    public int get_idComune() {
        return _idComune;
    }

    public void set_idComune(int _idComune) {
        this._idComune = _idComune;
    }

    public ArrayList<DayOfWeek> get_daysOfWeek() {
        return _daysOfWeek;
    }

    public void set_daysOfWeek(ArrayList<DayOfWeek> _daysOfWeek) {
        this._daysOfWeek = _daysOfWeek;
    }

    public String get_weekDescription() {
        return _weekDescription;
    }

    public void set_weekDescription(String _weekDescription) {
        this._weekDescription = _weekDescription;
    }

    @Override
    public String toString() {
        // A null list or description prints as "null".
        return "Days of the week : {" +  _daysOfWeek + "} week description : " + _weekDescription;
    }
}
