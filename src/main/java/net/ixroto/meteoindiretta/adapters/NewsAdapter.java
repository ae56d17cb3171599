/*
 * Binds Post items to news rows. Each row loads the post thumbnail through the shared ImageLoader,
 * showing a placeholder while it loads and drawing the image with rounded corners. The title is
 * shown with its HTML reduced to plain text.
 */
package net.ixroto.meteoindiretta.adapters;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import net.ixroto.meteoindiretta.R;
import net.ixroto.meteoindiretta.data.Post;

public class NewsAdapter extends ArrayAdapter<Post> {

    private Activity activity;
    private ArrayList<Post> posts;

    public NewsAdapter(Activity activity, ArrayList<Post> posts){

        super(activity, R.layout.row_news, posts);
        this.activity = activity;
        this.posts = posts;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // Only new rows are inflated; reused rows already hold their ViewHolder in the tag.
        if(view == null){

            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.row_news, null);
            ViewHolder h = new ViewHolder();
            h.satelliteThumb = (ImageView)view.findViewById(R.id.satelliteThumb);
            h.satelliteDescShort = (TextView)view.findViewById(R.id.satelliteDescriptionShort);
            view.setTag(h);
        }

        ViewHolder h = (ViewHolder)view.getTag();

        Post post = posts.get(position);

        // The options are rebuilt on every bind. preloader_meteo shows while the image loads, and
        // the bitmap is drawn with 20-pixel rounded corners.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.preloader_meteo).displayer(new RoundedBitmapDisplayer(20)).build();
        // Every backslash is stripped from the URL first, so "a\/b.jpg" becomes "a/b.jpg".
        ImageLoader.getInstance().displayImage(post.getThumbnail().replace("\\",""), h.satelliteThumb, options);
        h.satelliteThumb.invalidate();
        // Html.fromHtml decodes entities and drops tags, so a title like "Sole &amp; vento" shows
        // as "Sole & vento".
        h.satelliteDescShort.setText(Html.fromHtml(post.getTitle()).toString());

        return view;
    }

    private static class ViewHolder{

        ImageView satelliteThumb;
        TextView satelliteDescShort;
    }
}
