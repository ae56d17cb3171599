/*
 * Fills the maps list with two kinds of rows and shows only the entry's name in each. Entries
 * whose id is -1 become section headers, and all others become map rows.
 */
package net.ixroto.meteoindiretta.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import net.ixroto.meteoindiretta.R;
import net.ixroto.meteoindiretta.customcomponents.TextViewPlus;
import net.ixroto.meteoindiretta.data.MappaType;

public class MappeListAdapter extends ArrayAdapter<MappaType> {

    private ArrayList<MappaType> _maps;
    private Activity _activity;

    public MappeListAdapter(Activity pActivity, ArrayList<MappaType> pMaps) {
        super(pActivity, R.layout.general_map_row, pMaps);
        this._activity = pActivity;
        this._maps = pMaps;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        // convertView is ignored and a new row is inflated on every call. A recycled header view
        // is therefore never reused as a map row, or the reverse.
        LayoutInflater inflater = (LayoutInflater)_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        MappaType currentMap = _maps.get(position);
        // Only an id of exactly -1 marks a header; any other id, including 0, gives a normal map
        // row.
        if(currentMap.get_id() == -1)//this is a header row
        {
            convertView = inflater.inflate(R.layout.maps_list_section_header, null);
            TextViewPlus headerName = (TextViewPlus)convertView.findViewById(R.id.headerName);
            headerName.setText(currentMap.get_name());
        }
        else{
            convertView = inflater.inflate(R.layout.general_map_row, null);

            TextViewPlus map_name = (TextViewPlus)convertView.findViewById(R.id.generalMapRowName);
            map_name.setText(currentMap.get_name());
        }

        return convertView;
    }
}
