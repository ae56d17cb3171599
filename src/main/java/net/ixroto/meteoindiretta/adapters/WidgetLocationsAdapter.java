/*
 * Shows each Comune as a row holding its municipality name, with the first letter capitalised,
 * followed by its province code in capitals. New rows are inflated and their ImageView and
 * TextView are cached in a ViewHolder tag, while recycled rows skip that step. The image view is
 * looked up but never set here.
 */
package net.ixroto.meteoindiretta.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.ixroto.meteoindiretta.R;
import net.ixroto.meteoindiretta.data.Comune;

public class WidgetLocationsAdapter extends ArrayAdapter<Comune> {
	
	static class ViewHolder {
		public ImageView _regionImg;
		public TextView _nome_comune;
		
	};
	
	private Context _context;
	private ArrayList<Comune> _comuni;

	public WidgetLocationsAdapter(Context pContext, ArrayList<Comune> pComuni) {
		super(pContext, R.layout.row_widget_locations, pComuni);
		
		_context = pContext;
		_comuni = pComuni;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_widget_locations, null);
			
			viewHolder = new ViewHolder();
			viewHolder._regionImg = (ImageView) convertView.findViewById(R.id.search_row_image);
			viewHolder._nome_comune = (TextView) convertView.findViewById(R.id.search_row_text);
			
			convertView.setTag(viewHolder);
		}
		
		viewHolder = (ViewHolder) convertView.getTag();
		
		String name = _comuni.get(position).get_nome_comune();
		String provincia = _comuni.get(position).get_provincia();
		
		// Metto la prima lettera maiuscola del nome
		name = name.substring(0, 1).toUpperCase() + name.substring(1);
		
		viewHolder._nome_comune.setText(name + " (" + provincia.toUpperCase() + ")");
		
		return convertView;
	}
}
