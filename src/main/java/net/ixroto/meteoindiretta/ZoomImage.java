package net.ixroto.meteoindiretta;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.ixroto.meteoindiretta.customcomponents.TopActionbar;
import net.ixroto.meteoindiretta.data.RadarItem;
import net.ixroto.meteoindiretta.data.Satellite;
import net.ixroto.meteoindiretta.data.Webcam;
import net.ixroto.meteoindiretta.helpers.C_F;
import net.ixroto.meteoindiretta.helpers.RepeatListener;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Full-screen viewer whose "type" extra picks the content: 1 an image URL, 2 a webcam, 3 a
 * satellite page, 4 a list of map URLs with previous/next buttons, 5 a radar page. Any other
 * value, including a missing extra (default 0), leaves the image view empty.
 */
public class ZoomImage extends Activity {

    /**
     * Attacher that makes the ImageView zoomable
     */
    private PhotoViewAttacher _attacher;

    /**
     * Current map selected
     */
    int _currentMap;

    /**
     * Tells the attacher that a picture has replaced the loading image, so it fits the picture
     */
    private final SimpleImageLoadingListener _fitWhenLoaded = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            _attacher.update();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because Android rejects window features requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_zoom_image);

        //Google Analytics
        C_F.callGa(this);

        /**
         * Setup TopActionbar
         */
        TopActionbar topBar = (TopActionbar)findViewById(R.id.zoomTopBar);
        topBar.setTopLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        /**
         * Get Intent extras
         */
        int type = getIntent().getIntExtra("type", 0);
        // Declared final so the previous/next listeners of type 4 can reach it.
        final ImageView zoomableImage = (ImageView)findViewById(R.id.zoomableImage);

        /**
         * Load standard image
         */
        if(type == 1){
            //Get the image url string
            String map = getIntent().getStringExtra("map");
            System.gc();
            ImageLoader.getInstance().displayImage(map, zoomableImage, _fitWhenLoaded);
        }

        /**
         * Load webcam
         */
        else if(type == 2){
            //Get the webcam object
            Webcam webcam = (Webcam) getIntent().getSerializableExtra("webcam");
            System.gc();
            ImageLoader.getInstance().displayImage(webcam.get_image(), zoomableImage, _fitWhenLoaded);
        }

        else if(type == 3){
            //Get the satellite object
            Satellite satellite = (Satellite)getIntent().getSerializableExtra("satellite");

            //Set zoomableImage as invisible
            zoomableImage.setVisibility(View.GONE);

            // Satellite content is loaded in a WebView with built-in zoom instead of the
            // ImageView, which is hidden.
            WebView myView = (WebView)findViewById(R.id.webView);
            myView.setVisibility(View.VISIBLE);
            myView.getSettings().setBuiltInZoomControls(true);
            myView.setInitialScale(100);
            myView.loadUrl(satellite.getImg());
        }

        /**
         * Map with previous and next buttons
         */
        else if(type == 4){
            LinearLayout btnContainer = (LinearLayout)findViewById(R.id.mapSelector);
            final ImageView previousMap = (ImageView)findViewById(R.id.zoomPreviousMap);
            final ImageView nextMap = (ImageView)findViewById(R.id.zoomNextMap);

            //Show the navigation bar
            btnContainer.setVisibility(View.VISIBLE);

            //Save the array of images into a local array
            final String[] mapUrls = getIntent().getStringArrayExtra("mapUrls");

            //SET CURRENT MAP TO 0
            _currentMap = 0;

            //Load the first image
            System.gc();
            // The array must hold at least one URL, since index 0 is read without a check.
            ImageLoader.getInstance().displayImage(mapUrls[_currentMap], zoomableImage, _fitWhenLoaded);

            //Set onclick listeners
            previousMap.setOnTouchListener(new RepeatListener(300, 100, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This keeps the index from dropping below 0 on the first map.
                    if(_currentMap == 0){
                        //Don't do nothing because you are at the first image
                    }else{
                        //Decrement the counter
                        _currentMap --;
                        System.gc();
                        ImageLoader.getInstance().displayImage(mapUrls[_currentMap], zoomableImage, _fitWhenLoaded);
                    }
                }
            }));

            nextMap.setOnTouchListener(new RepeatListener(300, 100, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The upper bound is fixed at 23, so at most 24 maps are reachable and mapUrls
                    // needs at least 24 entries for every step to stay in range.
                    if(_currentMap == 23){
                        //Don't do nothing because you are at the last image
                    }else{
                        //Increment the counter
                        _currentMap ++;
                        System.gc();
                        ImageLoader.getInstance().displayImage(mapUrls[_currentMap], zoomableImage, _fitWhenLoaded);
                    }
                }
            }));
        }

        /**
         * Radar
         */
        else if(type == 5){
            //Get the radar object
            RadarItem radar = (RadarItem)getIntent().getSerializableExtra("radar");

            //Set zoomableImage as invisible
            zoomableImage.setVisibility(View.GONE);

            WebView myView = (WebView)findViewById(R.id.webView);
            myView.setVisibility(View.VISIBLE);
            myView.getSettings().setBuiltInZoomControls(true);
            myView.setInitialScale(100);
            myView.loadUrl(radar.getImg());
        }

        //Setup the attacher
        _attacher = new PhotoViewAttacher(zoomableImage);
    }
}
