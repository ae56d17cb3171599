/*
 * Shows a fixed array of region names as rows, one name per position. Each row view is reused
 * through a ViewHolder stored in its tag.
 */
package net.ixroto.meteoindiretta.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.ixroto.meteoindiretta.R;

public class RegionsListAdapter extends ArrayAdapter<String> {

    private Context _context;
    /**
     * This is the same array given to the superclass, and getView reads it directly by index.
     */
    private String[] _regionsList;

    public RegionsListAdapter(Context pContext, String[] pRegionsList) {
        super(pContext, R.layout.regions_row, pRegionsList);
        this._context = pContext;
        this._regionsList = pRegionsList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        ViewHolder viewHolder;
        // A new row is inflated and its text and image views are looked up once; recycled rows
        // skip this step.
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.regions_row, null);

            //Setup the ViewHolder
            viewHolder = new ViewHolder();
            viewHolder._regionImg = (ImageView) convertView.findViewById(R.id.region_row_image);
            viewHolder._regionName = (TextView)convertView.findViewById(R.id.region_row_text);

            convertView.setTag(viewHolder);
        }

        viewHolder = (ViewHolder)convertView.getTag();
        // Only the name is bound for each position, and it is shown exactly as stored in the
        // array.
        viewHolder._regionName.setText(_regionsList[position]);

        return convertView;
    }

    static class ViewHolder{
        public TextView _regionName;
        public ImageView _regionImg;
    }
}
