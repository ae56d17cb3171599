/*
 * Lists nearby Comune entries as text rows in the form "Name (PROVINCE)". Each row view is reused
 * through a ViewHolder kept in the view's tag.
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

public class NearbyComuniAdapter extends ArrayAdapter<Comune> {

    /**
     * This is the same list given to the superclass; getView reads each name and province from it
     * by position.
     */
    private ArrayList<Comune> _comuni;
    private Context _context;

    public NearbyComuniAdapter(Context pContext, ArrayList<Comune> pComuni) {
        super(pContext, R.layout.search_row, pComuni);
        this._context = pContext;
        this._comuni = pComuni;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        ViewHolder viewHolder;
        // Child views are looked up only for a newly inflated row; recycled rows already hold the
        // ViewHolder set here.
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.search_row, null);

            //Setup the ViewHolder
            viewHolder = new ViewHolder();
            viewHolder._regionImg = (ImageView) convertView.findViewById(R.id.search_row_image);
            viewHolder._nome_comune = (TextView)convertView.findViewById(R.id.search_row_text);

            convertView.setTag(viewHolder);
        }

        viewHolder = (ViewHolder)convertView.getTag();

        String nomeComuneStr = _comuni.get(position).get_nome_comune();
        String provinciaStr = _comuni.get(position).get_provincia();
        // Uppercases only the first character, so "pisa" with "pi" shows as "Pisa (PI)". The name
        // must not be empty, or substring(0, 1) throws.
        nomeComuneStr = nomeComuneStr.substring(0, 1).toUpperCase() + nomeComuneStr.substring(1);
        viewHolder._nome_comune.setText(nomeComuneStr + " (" + provinciaStr.toUpperCase() + ")");

        return convertView;
    }

    static class ViewHolder{
        public TextView _nome_comune;
        public ImageView _regionImg;
    }
}
