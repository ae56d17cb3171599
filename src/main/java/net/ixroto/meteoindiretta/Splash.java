package net.ixroto.meteoindiretta;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import net.ixroto.meteoindiretta.helpers.C_F;

/**
 * Opening screen: it opens Home after a short delay and then finishes itself. Without a network, a
 * dialog is shown first.
 */
public class Splash extends Activity {
	@SuppressLint("NewApi")
	@Override
	    protected void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    setContentView(R.layout.activity_splash);
		    
		    final Splash splash = this;
		    
		    // Offline path: the dialog offers system settings or close, and Home opens 500 ms
		    // after the dialog is dismissed, unless close has finished the splash.
		    if (!C_F.isNetworkAvailable(this)) {
		    	// Use the Builder class for convenient dialog construction
		    	// initialize alert builder
		    	AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		    	// set the message
		    	alertBuilder.setTitle(getString(R.string.warning_string));
		    	alertBuilder.setMessage(getString(R.string.unable_to_connect));
		    	// set the buttons
		    	alertBuilder.setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
		    		  public void onClick(DialogInterface dialog, int id) {
		    			  splash.startActivityForResult(new Intent("android.settings.SETTINGS"), 0);
		    		  }
		    	});
		    	alertBuilder.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
		    		  public void onClick(DialogInterface dialog, int id) {
		    		    splash.finish();
		    		  }
		    	});
		    	// create alert dialog
		    	AlertDialog myAlert = alertBuilder.create();
		    	// show dialog
		    	myAlert.show();

		    	// Set after show(), and it still catches every later dismissal of the dialog.
		    	myAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
		    		@Override
		    		public void onDismiss(final DialogInterface dialog) {
		    			// The close button has already finished the splash, and Home must not open.
		    			if (splash.isFinishing()) return;
		    			new Handler().postDelayed(new Runnable() {
		    	    		 
		    				@SuppressLint("NewApi")
		    				public void run() {
		    					//Code to execute after the delay
		    					Intent myHomeIntent = new Intent(splash, Home.class);
		    					Splash.this.startActivity(myHomeIntent);
		    					// Must follow startActivity directly to replace the default
		    					// transition with a fade.
		    					Splash.this.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		    					Splash.this.finish();
		    					
		    				}
		    			}, 500);
		    		}
		    	});
		    }
		    else {
		    	//Start Home Activity
		    	new Handler().postDelayed(new Runnable() {
		    		 
		    			  @SuppressLint("NewApi")
						  public void run() {
		    			    //Code to execute after the delay
		    			    Intent myHomeIntent = new Intent(splash, Home.class);
		    				Splash.this.startActivity(myHomeIntent);
		    				Splash.this.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		    				Splash.this.finish();
		    			  }
		    	}, 800);
		    }
	    }
}
