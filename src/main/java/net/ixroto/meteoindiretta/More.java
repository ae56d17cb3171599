/*
 * Shows a menu of twelve containers and sends every tap to one onClick, which picks the activity
 * to start from the tapped view's id. As the code stands, every case and the default build an
 * intent for Comuni, so each entry opens Comuni.
 */
package net.ixroto.meteoindiretta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

public class More extends Activity implements View.OnClickListener {

    private Activity mActivity;

    /**
     * Set in the constructor so that onClick can pass the activity as the Intent context.
     */
    public More() {
        mActivity = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);

        // The layout must hold all twelve ids as LinearLayout views; a missing id gives null and
        // the setOnClickListener call below throws.
        LinearLayout ll_comuni = (LinearLayout) findViewById(R.id.more_comuni_container);
        LinearLayout ll_italia = (LinearLayout) findViewById(R.id.more_italia_container);
        LinearLayout ll_regioni = (LinearLayout) findViewById(R.id.more_regioni_container);
        LinearLayout ll_terremoti = (LinearLayout) findViewById(R.id.more_terremoti_container);

        LinearLayout ll_preferiti = (LinearLayout) findViewById(R.id.more_preferiti_container);
        LinearLayout ll_satelliti = (LinearLayout) findViewById(R.id.more_satelliti_container);
        LinearLayout ll_webcam = (LinearLayout) findViewById(R.id.more_webcam_container);
        LinearLayout ll_segnala = (LinearLayout) findViewById(R.id.more_segnala_container);

        LinearLayout ll_news = (LinearLayout) findViewById(R.id.more_news_container);
        LinearLayout ll_mappe = (LinearLayout) findViewById(R.id.more_mappe_container);
        LinearLayout ll_radar = (LinearLayout) findViewById(R.id.more_radar_container);
        LinearLayout ll_info = (LinearLayout) findViewById(R.id.more_info_container);

        // Registering the activity itself routes all twelve taps to onClick, which tells them
        // apart by id.
        ll_comuni.setOnClickListener(this);
        ll_italia.setOnClickListener(this);
        ll_regioni.setOnClickListener(this);
        ll_terremoti.setOnClickListener(this);

        ll_preferiti.setOnClickListener(this);
        ll_satelliti.setOnClickListener(this);
        ll_webcam.setOnClickListener(this);
        ll_segnala.setOnClickListener(this);

        ll_news.setOnClickListener(this);
        ll_mappe.setOnClickListener(this);
        ll_radar.setOnClickListener(this);
        ll_info.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        Intent nextActivity;

        // Every branch, default included, targets Comuni; changing where an entry leads means
        // changing only its own case.
        switch (v.getId()) {
            case R.id.more_comuni_container:
                nextActivity = new Intent(mActivity, Comuni.class);
                break;
            case R.id.more_italia_container:
                nextActivity = new Intent(mActivity, Comuni.class);
                break;
            case R.id.more_regioni_container:
                nextActivity = new Intent(mActivity, Comuni.class);
                break;
            case R.id.more_preferiti_container:
                nextActivity = new Intent(mActivity, Comuni.class);
                break;
            case R.id.more_satelliti_container:
                nextActivity = new Intent(mActivity, Comuni.class);
                break;
            case R.id.more_webcam_container:
                nextActivity = new Intent(mActivity, Comuni.class);
                break;
            case R.id.more_news_container:
                nextActivity = new Intent(mActivity, Comuni.class);
                break;
            case R.id.more_mappe_container:
                nextActivity = new Intent(mActivity, Comuni.class);
                break;
            case R.id.more_radar_container:
                nextActivity = new Intent(mActivity, Comuni.class);
                break;
            case R.id.more_terremoti_container:
                nextActivity = new Intent(mActivity, Comuni.class);
                break;
            case R.id.more_segnala_container:
                nextActivity = new Intent(mActivity, Comuni.class);
                break;
            case R.id.more_info_container:
                nextActivity = new Intent(mActivity, Comuni.class);
                break;
            default:
                nextActivity = new Intent(mActivity, Comuni.class);
                break;
        }
        // Started directly, with no interstitial check and no reorder flag, unlike the menu
        // navigation in the other screens.
        startActivity(nextActivity);
    }
}
