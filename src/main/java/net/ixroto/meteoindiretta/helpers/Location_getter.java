/*
 * Fetches one last-known device location through a Play Services LocationClient and passes it to a
 * callback supplied by the caller. getLocation stores the activity and the callback, then starts
 * an asynchronous connect. The client then calls onConnected or onConnectionFailed on this same
 * object. Both of those read fields that getLocation sets, so getLocation must come first.
 */
package net.ixroto.meteoindiretta.helpers;

import android.app.Activity;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;

public class Location_getter implements
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {

	private Activity _activity;
	private LocationResult _locationResult;

	/**
	 * Request code sent with the resolution intent, so that the activity's onActivityResult can
	 * recognise the result of this resolution.
	 */
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

	// Stores the current instantiation of the location client in this object
	private LocationClient _locationClient;

	/**
	 * The callback can receive null, both from the unresolvable failure branch below and when
	 * getLastLocation has no fix.
	 */
	public abstract static class LocationResult {
		public abstract void gotLocation(Location location);
	}

	public void getLocation(Activity pActivity, LocationResult pResult) {

		_activity = pActivity;
		_locationResult = pResult;
		_locationClient = new LocationClient(_activity, this, this);
		_locationClient.connect();

	}

	@Override
	public void onConnected(Bundle dataBundle) {
		Location myCurrentLocation = _locationClient.getLastLocation();
		// The client disconnects before the callback runs, so each getLocation call gives one
		// reading rather than an open connection.
		_locationClient.disconnect();
		_locationResult.gotLocation(myCurrentLocation);
	}

	@Override
	public void onDisconnected() {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

		if (connectionResult.hasResolution()) {
			try {
				// This path only opens the Play Services resolution UI, and gotLocation is not
				// called here.
				connectionResult.startResolutionForResult(_activity,
						CONNECTION_FAILURE_RESOLUTION_REQUEST);
			} catch (IntentSender.SendIntentException e) {
				// Log the error
				e.printStackTrace();
			}
		} else {
			Log.e("LOCATION_GETTER", "CONNECTION_FAILED");
			_locationResult.gotLocation(null);
		}
	}

}
