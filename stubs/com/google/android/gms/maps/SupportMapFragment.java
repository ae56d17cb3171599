/*
 * Stand-in for the Google Maps SDK's SupportMapFragment: instead of map tiles it shows a plain
 * box with the camera target, the zoom and the markers of its GoogleMap.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private TextView placeholder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        placeholder = new TextView(getActivity());
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.rgb(170, 211, 223));
        placeholder.setTextColor(Color.BLACK);
        map.setOnChange(new Runnable() {
            @Override
            public void run() {
                describe();
            }
        });
        describe();
        return placeholder;
    }

    private void describe() {
        StringBuilder text = new StringBuilder("Mappa");
        LatLng target = map.getCameraTarget();
        if (target != null) {
            text.append("\n").append(target.latitude).append(", ").append(target.longitude)
                    .append(" (zoom ").append((int) map.getZoom()).append(")");
        }
        for (MarkerOptions marker : map.getMarkers()) {
            text.append("\n● ").append(marker.getTitle());
        }
        placeholder.setText(text);
    }

    /**
     * Unlike the Google Maps SDK, whose getMap gives null until the fragment's view is ready or
     * when Google Play services is missing, this stub always returns the same GoogleMap, built
     * with the fragment.
     */
    public GoogleMap getMap() {
        return map;
    }
}
