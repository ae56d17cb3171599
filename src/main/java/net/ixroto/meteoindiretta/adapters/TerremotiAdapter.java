/*
 * Binds a list of Terremoto items to rows of R.layout.row_terremoti, showing a title and three
 * text fields for each item. getView inflates a row only when no recycled view is passed in. It
 * caches that row's four TextViews in a ViewHolder stored as the view's tag, then fills them from
 * the item at the requested position.
 */
package net.ixroto.meteoindiretta.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.ixroto.meteoindiretta.R;
import net.ixroto.meteoindiretta.data.Terremoto;

public class TerremotiAdapter extends ArrayAdapter<Terremoto> {
	private Context _context = null;
	private ArrayList<Terremoto> _terremoti = null;
	
	public TerremotiAdapter(Context pContext, ArrayList<Terremoto> pTerremoti) {
		super(pContext, R.layout.row_terremoti, pTerremoti);
		
		_context = pContext;
		_terremoti = pTerremoti;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		
		if(v == null) {
			LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.row_terremoti, null);
			
			ViewHolder holder = new ViewHolder();
			holder.title = (TextView) v.findViewById(R.id.terremotiRowTitle);
			holder.field1 = (TextView) v.findViewById(R.id.terremotiRowField1);
			holder.field2 = (TextView) v.findViewById(R.id.terremotiRowField2);
			holder.field3 = (TextView) v.findViewById(R.id.terremotiRowField3);
			
			v.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder) v.getTag();
		Terremoto t = _terremoti.get(position);
		
		holder.title.setText(t.getTitolo().trim());
		
		// Ogni parte della data va su una riga separata
		String data = t.getTxtData().replace(" ", "\n");
		
		// Spaces were turned into newlines just above, so trim also strips leading or trailing
		// line breaks, for example " a b " becomes "\na\nb\n" and then shows "a" and "b" on two
		// lines.
		holder.field1.setText(data.trim());
		holder.field2.setText(t.getTxtLuogo().trim());
		holder.field3.setText(t.getTxtMagnitudo().trim());
		
		return v;
	}
	
	private static class ViewHolder {
		TextView title;
		TextView field1;
		TextView field2;
		TextView field3;
	}
	
}
