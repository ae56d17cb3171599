/*
 * Screen that only shows the activity_segnala layout, with no behaviour of its own.
 */
package net.ixroto.meteoindiretta;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

public class Segnala extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_segnala);		
	}
	
}
