/*
 * Fills rows of R.layout.webcam_list_row with each Webcam's name, its description and a thumbnail
 * that Universal Image Loader loads asynchronously. A recycled row keeps its ViewHolder in the
 * tag, so only new rows are inflated and searched for their views. Every call then rebinds all
 * three views from the item at the given position, so no stale text or image from a previous item
 * stays on a reused row.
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
import net.ixroto.meteoindiretta.data.Webcam;

public class WebcamListAdapter extends ArrayAdapter<Webcam> {
	
	class ViewHolder{
		TextViewPlus _webcamName;
		TextViewPlus _webcamDescription;
		ImageView _webcamThumb;
	}
	
	private Activity _activity;
	private ArrayList<Webcam> _webcams;
	
	public WebcamListAdapter(Activity pActivity, ArrayList<Webcam> pWebcams) {
		super(pActivity, R.layout.webcam_list_row, pWebcams);
		
		_activity = pActivity;
		_webcams = pWebcams;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		
		if(view == null) {
			LayoutInflater inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.webcam_list_row, null);
			
			ViewHolder myHolder = new ViewHolder();
			
			myHolder._webcamThumb = (ImageView) view.findViewById(R.id.webcamThumb);
			myHolder._webcamName = (TextViewPlus) view.findViewById(R.id.webcamName);
			myHolder._webcamDescription = (TextViewPlus) view.findViewById(R.id.webcamDesc);
			
			view.setTag(myHolder);
		}
		
		ViewHolder myHolder = (ViewHolder) view.getTag();
		
		Webcam current = _webcams.get(position);
		
		// Rimuovo la memoria occupata precedentemente
		System.gc();
		
		// These options show the preloader drawable until the image arrives and draw the image
		// with corners rounded by a radius of 20 pixels; they are built again on every call.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.preloader_meteo)
			.displayer(new RoundedBitmapDisplayer(20))
			.build();
		
		// displayImage needs the ImageLoader singleton to have been initialised with a
		// configuration before the first row is bound.
		ImageLoader.getInstance().displayImage(current.get_image(), myHolder._webcamThumb, options);
		
		myHolder._webcamName.setText(current.get_name());
		myHolder._webcamDescription.setText(current.get_description());		
		
		return view;
	}
	
}
