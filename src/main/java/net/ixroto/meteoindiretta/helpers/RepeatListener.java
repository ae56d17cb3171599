/*
 * Turns a held press into repeated clicks by posting one Runnable on a Handler bound to the
 * creating thread's looper; the Runnable schedules its next run before each click. ACTION_DOWN
 * fires the first click at once and schedules the next. UP and CANCEL remove any pending run, and
 * every other action returns false.
 */
package net.ixroto.meteoindiretta.helpers;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Tenendo premuto un pulsante, il click si ripete: subito alla pressione, poi dopo
 * initialInterval ms e in seguito ogni normalInterval ms, fino al rilascio.
 */
public class RepeatListener implements View.OnTouchListener {

    private final Handler handler = new Handler();
    private final int initialInterval;
    private final int normalInterval;
    private final View.OnClickListener clickListener;
    private View downView;

    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            // Scheduling comes before the click, so the next run is timed from the start of this
            // one, not from when onClick returns.
            handler.postDelayed(this, normalInterval);
            clickListener.onClick(downView);
        }
    };

    /**
     * With initialInterval 400 and normalInterval 100, for example, a hold clicks at 0, 400, 500,
     * 600 ms and so on until release.
     */
    public RepeatListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
        this.initialInterval = initialInterval;
        this.normalInterval = normalInterval;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Removing first stops a second DOWN from leaving two chains of repeats running.
                handler.removeCallbacks(repeat);
                downView = view;
                handler.postDelayed(repeat, initialInterval);
                clickListener.onClick(view);
                // Returning true for DOWN is what makes the view send the later UP or CANCEL to
                // this listener.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeat);
                downView = null;
                return true;
        }
        return false;
    }
}
