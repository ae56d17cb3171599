package net.ixroto.meteoindiretta.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import net.ixroto.meteoindiretta.R;
import net.ixroto.meteoindiretta.customcomponents.TextViewPlus;
import net.ixroto.meteoindiretta.data.HourDetails;

/**
 * Class used to fill the list view with details in future hours
 */
public class HourDetailsAdapter extends ArrayAdapter<HourDetails>{

    /**
     * Activity in which the adapter is used
     */
    private Activity _activity;

    /**
     * Array with the data
     */
    private ArrayList<HourDetails> _dayDetails;

    /**
     * Constructor
     * @param pActivity Activity where it's used
     * @param dayDetails Array with data
     */
    public HourDetailsAdapter(Activity pActivity, ArrayList<HourDetails> dayDetails) {

        super(pActivity, R.layout.day_overview_row, dayDetails);
        this._activity = pActivity;
        this._dayDetails = dayDetails;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        //Save the view into holder
        ViewHolder viewHolder;
        // Rows are recycled, so the holder is built only when a new view is inflated.
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater)_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.day_overview_row, null);

            //Setup the ViewHolder
            viewHolder = new ViewHolder();
            viewHolder._hourRow = (TextViewPlus)convertView.findViewById(R.id.hourRow);
            viewHolder._hourRowIcon = (ImageView)convertView.findViewById(R.id.hourRowIcon);
            viewHolder._hourRowPrec = (TextViewPlus)convertView.findViewById(R.id.hourRowPrec);
            viewHolder._hourRowTemp = (TextViewPlus)convertView.findViewById(R.id.hourRowTemp);
            viewHolder._hourRowWindSpeed = (TextViewPlus)convertView.findViewById(R.id.hourRowWindSpeed);

            convertView.setTag(viewHolder);
        }

        //Setup the viewholder
        viewHolder = (ViewHolder)convertView.getTag();

        //Get the object to manage
        HourDetails myDetails = _dayDetails.get(position);
        int currentHour = myDetails.get_hour();
        int description = myDetails.get_description();
        // The cast truncates toward zero, so 12.9 shows as "12°" and -0.5 as "0°".
        int temperature = (int)myDetails.get_temperature();
        float precipitations = myDetails.get_precipitations();
        float windSpeed = myDetails.get_wind_speed();
        String windDirection = myDetails.get_wind_direction_str();

        //Bind the hour
        viewHolder._hourRow.setText(Integer.toString(currentHour));
        // One-digit hours get a leading zero, for example 7 becomes "07".
        if(currentHour < 10){
            viewHolder._hourRow.setText("0" +Integer.toString(currentHour));
        }

        //Bind the icon description
        if(description < 10){
            // The icon name is "w" plus the description padded to three digits: 5 gives w005, 42
            // gives w042 and 123 gives w123. An unknown name gives id 0.
            viewHolder._hourRowIcon.setImageResource(_activity.getResources().getIdentifier(
                            "net.ixroto.meteoindiretta:drawable/w" + "00" + description, null, null)
            );
        }
        else if(description < 100){
            viewHolder._hourRowIcon.setImageResource(_activity.getResources().getIdentifier(
                            "net.ixroto.meteoindiretta:drawable/w" + "0" + description, null, null)
            );
        }
        else{
            viewHolder._hourRowIcon.setImageResource(_activity.getResources().getIdentifier(
                            "net.ixroto.meteoindiretta:drawable/w" + description, null, null)
            );
        }

        //Bind temperature
        viewHolder._hourRowTemp.setText(Integer.toString(temperature) + "°");

        //Bind precipitations
        if(precipitations == 0){
            // Only exactly zero shows "assenti". A small positive value such as 0.04 shows "0.0
            // mm".
            viewHolder._hourRowPrec.setText("assenti");
        }
        else{
            // String.format uses the default locale, so the decimal separator may be a comma, for
            // example "1,5 mm".
            viewHolder._hourRowPrec.setText(String.format("%.1f", precipitations) + " mm");
        }

        //Bind the wind speed and direction
        if(windSpeed == 0){
            viewHolder._hourRowWindSpeed.setText("assente");
        }
        else{
            // windDirection must be non-null whenever the speed is non-zero.
            viewHolder._hourRowWindSpeed.setText(String.format("%.1f", windSpeed) + " " + windDirection.toUpperCase());
        }



        return convertView;
    }

    /**
     * Viewholder class
     */
    static class ViewHolder {

        /**
         * Textview with the hour
         */
        TextViewPlus _hourRow;

        /**
         * Imageview with weather condition icon
         */
        ImageView _hourRowIcon;

        /**
         * Textview with the precipitations value
         */
        TextViewPlus _hourRowPrec;

        /**
         * Textview with the temperature value
         */
        TextViewPlus _hourRowTemp;

        /**
         * Textview with the wind speed value
         */
        TextViewPlus _hourRowWindSpeed;

    }
}
