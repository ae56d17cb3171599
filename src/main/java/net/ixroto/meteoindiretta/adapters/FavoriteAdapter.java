/*
 * Shows each Comune as a row with its name capitalised, its province in capitals and an icon
 * picked from its favorite flag, and lets the user change that flag from the row. The context must
 * be the Favorites activity, because both click handlers cast it to call editFavorite.
 * Unfavoriting also calls updateScreen so the list can refresh. Tapping the name always marks the
 * Comune as favorite, saves it and opens WeekOverview with it.
 */
package net.ixroto.meteoindiretta.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.ixroto.meteoindiretta.Favorites;
import net.ixroto.meteoindiretta.R;
import net.ixroto.meteoindiretta.WeekOverview;
import net.ixroto.meteoindiretta.data.Comune;

public class FavoriteAdapter extends ArrayAdapter<Comune> {

    /**
     * This is the same list handed to the ArrayAdapter superclass. The click listeners read from
     * it again by position when they fire, so they see the current entry.
     */
    private ArrayList<Comune> _comuni;
    private Context _context;

    public FavoriteAdapter(Context pContext, ArrayList<Comune> pComuni) {
        super(pContext, R.layout.favorite_row, pComuni);
        this._context = pContext;
        this._comuni = pComuni;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){

        // Only a freshly inflated row has its child views looked up; a recycled convertView
        // already carries its ViewHolder in its tag.
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.favorite_row, null);

            //Setup the ViewHolder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder._image = (ImageView) convertView.findViewById(R.id.search_row_image);
            viewHolder._nome_comune = (TextView)convertView.findViewById(R.id.search_row_text);

            convertView.setTag(viewHolder);
        }

        final ViewHolder viewHolder = (ViewHolder)convertView.getTag();

        Comune comune = _comuni.get(position);
        String nomeComuneStr = comune.get_nome_comune();
        String provinciaStr = comune.get_provincia();
        int isFavourite = comune.getFavorite();
        // Uppercases just the first letter, so "roma" with province "rm" shows as "Roma (RM)". An
        // empty name makes substring(0, 1) throw.
        nomeComuneStr = nomeComuneStr.substring(0, 1).toUpperCase() + nomeComuneStr.substring(1);
        viewHolder._nome_comune.setText(nomeComuneStr + " (" + provinciaStr.toUpperCase() + ")");
        // The drawable is found by name from the flag: flag 0 looks up favorite_0 and flag 1 looks
        // up favorite_1.
        viewHolder._image.setImageResource(_context.getResources().getIdentifier("favorite_" + isFavourite, "drawable", "net.ixroto.meteoindiretta"));

        // Listeners are set again on every bind, so a recycled row acts on the position it now
        // shows, not the one it was first built for.
        viewHolder._image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Comune comune = _comuni.get(position);
                if(comune.getFavorite() == 0){
                    comune.setFavorite(1);
                    ((Favorites)_context).editFavorite(comune);
                }else{
                    comune.setFavorite(0);
                    ((Favorites)_context).editFavorite(comune);
                    ((Favorites)_context).updateScreen();
                }
                // Redraws the icon from the flag just stored, so the row shows the change at once.
                viewHolder._image.setImageResource(_context.getResources().getIdentifier("favorite_" + comune.getFavorite(), "drawable", "net.ixroto.meteoindiretta"));
            }
        });

        viewHolder._nome_comune.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(_context, WeekOverview.class);
                Comune comune = _comuni.get(position);
                comune.setFavorite(1);
                ((Favorites)_context).editFavorite(comune);
                viewHolder._image.setImageResource(_context.getResources().getIdentifier("favorite_" + comune.getFavorite(), "drawable", "net.ixroto.meteoindiretta"));
                intent.putExtra("selected", comune);
                _context.startActivity(intent);
            }
        });

        return convertView;
    }

    private static class ViewHolder{
        public TextView _nome_comune;
        public ImageView _image;
    }
}
