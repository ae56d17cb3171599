package net.ixroto.meteoindiretta.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import net.ixroto.meteoindiretta.TerremotoDetails;

/**
 * The coordinates arrive through the constructor, which also puts them in the arguments bundle,
 * so that a fragment re-created through the no-argument constructor gets them back. The
 * non-default constructor lint is suppressed.
 */
@SuppressLint("ValidFragment")
public class TerremotoMapFragment extends SupportMapFragment {

    private TerremotoDetails _activity;

    public GoogleMap map;

    private Double _lat, _lon;

    public TerremotoMapFragment() {
    }

    public TerremotoMapFragment(Double lat, Double lon) {
        this._lat = lat;
        this._lon = lon;
        Bundle args = new Bundle();
        args.putDouble("lat", lat);
        args.putDouble("lon", lon);
        setArguments(args);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this._activity = (TerremotoDetails) getActivity();
        this._lat = getArguments().getDouble("lat");
        this._lon = getArguments().getDouble("lon");

        // getMap() may return null, for example when Play services are not available; then no
        // camera move or marker happens.
        this.map = this.getMap();
        if (this.map != null) {
            // Centres on the point at zoom level 10.
            this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(this._lat, this._lon), 10));
            this.map.addMarker(new MarkerOptions().position(new LatLng(this._lat, this._lon)).title("centro"));
        }
    }
}
