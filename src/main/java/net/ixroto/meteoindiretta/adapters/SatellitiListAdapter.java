/*
 * Fills the satellite list, turning each Satellite into a row. A row shows a rounded thumbnail
 * loaded asynchronously through the shared ImageLoader, plus the title and short description with
 * their first letters uppercased. Row children are found once per inflated view and cached in a
 * ViewHolder on the tag, so recycled rows are only rebound.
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
import net.ixroto.meteoindiretta.data.Satellite;

public class SatellitiListAdapter extends ArrayAdapter<Satellite> {


    private Activity _activity;
    /**
     * This is the same list passed to the superclass; getView reads the item for each position
     * from it.
     */
    private ArrayList<Satellite> _satelliti;

    public SatellitiListAdapter(Activity pActivity, ArrayList<Satellite> pSatelliti){

        super(pActivity, R.layout.satelliti_list_row, pSatelliti);
        this._activity = pActivity;
        this._satelliti = pSatelliti;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflation happens only when no row is recycled. Later binds read the holder built here
        // from the tag.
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

        Satellite mySatellite =_satelliti.get(position);

        System.gc();
        // While the image downloads, the row shows preloader_meteo; the finished bitmap gets
        // corners with a 20-pixel radius.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.preloader_meteo).displayer(new RoundedBitmapDisplayer(20)).build();
        // Every backslash is stripped from the image URL, so "p\/q.jpg" loads as "p/q.jpg".
        ImageLoader.getInstance().displayImage(mySatellite.getImg().replace("\\",""), myHolder.satelliteThumb, options);
        myHolder.satelliteThumb.invalidate();
        myHolder.satelliteName.setText(mySatellite.getTitle().substring(0,1).toUpperCase() +mySatellite.getTitle().substring(1));
        // getDescription_short must return a non-empty string, or substring(0,1) throws. A
        // description such as "immagine" shows as "Immagine".
        myHolder.satelliteDescShort.setText(mySatellite.getDescription_short().substring(0,1).toUpperCase() + mySatellite.getDescription_short().substring(1));

        return convertView;
    }

    class ViewHolder{
        TextViewPlus satelliteName;
        ImageView satelliteThumb;
        TextViewPlus satelliteDescShort;
    }
}
