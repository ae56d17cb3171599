package net.ixroto.meteoindiretta.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import net.ixroto.meteoindiretta.WebcamDetails;

/**
 * The ValidFragment lint check is suppressed because the coordinates arrive through the
 * constructor. It also puts them in the arguments bundle, so that a fragment re-created through
 * the no-argument constructor gets them back.
 */
@SuppressLint("ValidFragment")
public class WebcamMapFragment extends SupportMapFragment {
    private WebcamDetails _activity;
    public GoogleMap map;
    private Double _lat;
    private Double _lon;
    
    public WebcamMapFragment() {
    }
    
    public WebcamMapFragment(Double lat, Double lon){
    	_lat = lat;
    	_lon = lon;
    	Bundle args = new Bundle();
    	args.putDouble("lat", lat);
    	args.putDouble("lon", lon);
    	setArguments(args);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        _activity = (WebcamDetails)getActivity();
        _lat = getArguments().getDouble("lat");
        _lon = getArguments().getDouble("lon");
        // getMap() can return null when the map is not ready; then no camera move or marker
        // happens.
        map = getMap();
        if(map != null){
        	// Zoom level 10 is centred on the webcam, and the marker sits at the same point.
        	map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(_lat, _lon), 10));
        	
        	map.addMarker(new MarkerOptions()
			.position(new LatLng(_lat, _lon))
			.title("webcam"));
        }
	}
}
