/* Stand-in for Google Analytics' Tracker: keeps and logs the hits, sends nothing. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    public void send(Map<String, String> hit) {
        hits.add(hit);
        Log.d("Tracker", "hit " + hit);
    }
}
