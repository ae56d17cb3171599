/*
 * Gets the device's last known location once for a caller. getLocation connects a Play services
 * LocationClient; on connection it reads the last location, disconnects and passes it to the
 * callback, and on failure it passes null. Each call replaces the stored client and callback.
 */
package net.ixroto.meteoindiretta.widget;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;

public class WidgetLocationGetter implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener
{
	private LocationClient _locationClient;
	private LocationResult _locationResult;

	public WidgetLocationGetter() { }

	public void getLocation(Context context, LocationResult pResult)
	{
		_locationResult = pResult;
		
		_locationClient = new LocationClient(context, this,this);
		_locationClient.connect();
	}

	@Override
	public void onConnected(Bundle dataBundle)
	{
		// getLastLocation can return null when no fix is known, and that null reaches the callback
		// unchanged.
		Location myCurrentLocation = _locationClient.getLastLocation();
		_locationClient.disconnect();
		_locationResult.gotLocation(myCurrentLocation);
	}

	@Override
	public void onDisconnected()
	{
		
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult)
	{
		_locationResult.gotLocation(null);
	}

	public static abstract class LocationResult
	{
		public abstract void gotLocation(Location location);
	}
}
