/*
 * Fills a list of RadarItem rows using the satellite row layout. Each row shows a rounded
 * thumbnail loaded asynchronously from the item's image URL, plus the title and short description
 * with their first letters uppercased. Child views are cached in a ViewHolder on the row tag, so
 * each bind only sets values.
 */
package net.ixroto.meteoindiretta.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import net.ixroto.meteoindiretta.R;
import net.ixroto.meteoindiretta.customcomponents.TextViewPlus;
import net.ixroto.meteoindiretta.data.RadarItem;

public class RadarListAdapter extends ArrayAdapter<RadarItem> {

    private Activity _activity;
    private ArrayList<RadarItem> _radars;

    public RadarListAdapter(Activity pActivity, ArrayList<RadarItem> pRadars){

        super(pActivity, R.layout.satelliti_list_row, pRadars);
        this._activity = pActivity;
        this._radars = pRadars;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated only when the list has none to recycle. Its children are looked up
        // once and kept in the tag.
        if(convertView == null){

            LayoutInflater inflater = (LayoutInflater)_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.satelliti_list_row, null);
            ViewHolder myHolder = new ViewHolder();
            myHolder.satelliteThumb = (ImageView)convertView.findViewById(R.id.satelliteThumb);
            myHolder.satelliteName = (TextViewPlus) convertView.findViewById(R.id.satelliteName);
            myHolder.satelliteDescShort = (TextViewPlus)convertView.findViewById(R.id.satelliteDescriptionShort);
            convertView.setTag(myHolder);
        }

        ViewHolder myHolder = (ViewHolder)convertView.getTag();

        RadarItem myRadar =_radars.get(position);

        System.gc();
        // The preloader_meteo placeholder stays until the download finishes, and corners are
        // rounded with a 20-pixel radius.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.preloader_meteo).displayer(new RoundedBitmapDisplayer(20)).build();
        // Backslashes are removed from the URL before the load, so "x\/y.png" becomes "x/y.png".
        ImageLoader.getInstance().displayImage(myRadar.getImg().replace("\\",""), myHolder.satelliteThumb, options);
        myHolder.satelliteThumb.invalidate();
        // Title and mini description must not be empty, because substring(0,1) on an empty string
        // throws. A title such as "nord" shows as "Nord".
        myHolder.satelliteName.setText(myRadar.getTitle().substring(0,1).toUpperCase() +myRadar.getTitle().substring(1));
        myHolder.satelliteDescShort.setText(myRadar.getMinidesc().substring(0,1).toUpperCase() +myRadar.getMinidesc().substring(1));

        return convertView;
    }

    class ViewHolder{
        TextViewPlus satelliteName;
        ImageView satelliteThumb;
        TextViewPlus satelliteDescShort;
    }
}
