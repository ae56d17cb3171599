/*
 * Provides a bottom navigation bar of six tabs held in the fields _home, _preferiti, _italia,
 * _regioni, _cerca and _webcam, inflated from cc_bottom_actionbar into this FrameLayout.
 * Construction inflates the layout and then wires each tab with a default listener. That listener
 * highlights the tapped tab and builds an Intent for its activity. It then either starts the
 * activity or, when C_F.needInterstitial says so, hands the intent to MeteoApplication. A hosting
 * screen calls setSelected with one of the int constants to mark and disable its own tab, and may
 * call setClickListener to replace a tab's default navigation.
 */
package net.ixroto.meteoindiretta.customcomponents;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.ixroto.meteoindiretta.Comuni;
import net.ixroto.meteoindiretta.Favorites;
import net.ixroto.meteoindiretta.Home;
import net.ixroto.meteoindiretta.MeteoApplication;
import net.ixroto.meteoindiretta.Overview;
import net.ixroto.meteoindiretta.R;
import net.ixroto.meteoindiretta.Regioni;
import net.ixroto.meteoindiretta.SearchCam;
import net.ixroto.meteoindiretta.helpers.C_F;

public class BottomActionbar extends FrameLayout {

	/**
	 * Tab indices accepted by setSelected; the values 0 to 5 also match the literal cases in
	 * setClickListener. SEGNALA (6) has no case in either switch, so passing it changes nothing.
	 */
	public static final int CERCA = 4;
	public static final int HOME = 0;
	public static final int ITALIA = 2;
	public static final int PREFERITI = 1;
	public static final int REGIONI = 3;
	public static final int SEGNALA = 6;
	public static final int WEBCAM = 5;

	private LinearLayout _cerca;
	/**
	 * Kept so the tab listeners can build Intents and call startActivity.
	 */
	private Context _context;
	private LinearLayout _home;
	private LinearLayout _italia;
	private LinearLayout _preferiti;
	private LinearLayout _regioni;
	@SuppressWarnings("unused")
	private LinearLayout _segnala;
	private LinearLayout _webcam;
	private int selected;


	/**
	 * Programmatic constructor. The layout must be inflated into this view before initialize()
	 * runs, because initialize looks the tabs up among the inflated children.
	 */
	public BottomActionbar(Context pContext) {
		super(pContext);
		_context = pContext;

		LayoutInflater inflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cc_bottom_actionbar, this);

		initialize();
	}


	/**
	 * Constructor used when the bar is declared in an XML layout; it runs the same
	 * inflate-then-initialize sequence as the one-argument constructor.
	 */
	public BottomActionbar(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		_context = pContext;

		LayoutInflater inflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cc_bottom_actionbar, this);

		initialize();
	}

	/**
	 * The layout must contain every id looked up here. A missing id leaves its field null, and the
	 * matching setOnClickListener call below then throws NullPointerException. A view of another
	 * type fails the LinearLayout cast.
	 */
	private void initialize() {
		_home = (LinearLayout) findViewById(R.id.babHomeBtn);
		_italia =(LinearLayout) findViewById(R.id.babItaBtn);
		_regioni =(LinearLayout) findViewById(R.id.babRegioniBtn);
		_cerca =(LinearLayout) findViewById(R.id.babCercaBtn);
		_webcam =(LinearLayout) findViewById(R.id.babWebcamBtn);
		_preferiti =(LinearLayout) findViewById(R.id.babPreferitiBtn);
		
		// Each listener repaints all six backgrounds, not only its own, so exactly one tab ends up
		// highlighted whatever was highlighted before. "#69000000" is ARGB with alpha 0x69 = 105
		// of 255, about 41% opaque black, and "#00000000" is fully transparent. The listeners
		// never change enabled state; only setSelected does.
		_home.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					_home.setBackgroundColor(Color.parseColor("#69000000"));
					_preferiti.setBackgroundColor(Color.parseColor("#00000000"));
					_italia.setBackgroundColor(Color.parseColor("#00000000"));
					_regioni.setBackgroundColor(Color.parseColor("#00000000"));
					_cerca.setBackgroundColor(Color.parseColor("#00000000"));
					_webcam.setBackgroundColor(Color.parseColor("#00000000"));
					Intent homeIntent = new Intent(_context, Home.class);
					// SINGLE_TOP with CLEAR_TOP means that if Home already exists in the task, the
					// activities above it are finished. That existing instance then receives the
					// intent through onNewIntent instead of a new instance being created.
					homeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
					// When an interstitial is due, the intent is stored in the static
					// MeteoApplication.interstitialIntent and showInterstitial is called; this
					// branch does not start the activity itself. Because it is a single static
					// field, each assignment replaces any intent stored earlier.
					if (C_F.needInterstitial(_context)) {
						MeteoApplication.interstitialIntent = homeIntent;
						MeteoApplication.showInterstitial();
					}
					else {
						_context.startActivity(homeIntent);
					}
				}
			});
		
		_preferiti.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					_home.setBackgroundColor(Color.parseColor("#00000000"));
					_preferiti.setBackgroundColor(Color.parseColor("#69000000"));
					_italia.setBackgroundColor(Color.parseColor("#00000000"));
					_regioni.setBackgroundColor(Color.parseColor("#00000000"));
					_cerca.setBackgroundColor(Color.parseColor("#00000000"));
					_webcam.setBackgroundColor(Color.parseColor("#00000000"));
					Intent favorite = new Intent(_context,Favorites.class);
					// REORDER_TO_FRONT moves an existing Favorites instance to the top of the task
					// without finishing the activities above it, unlike the CLEAR_TOP used for
					// Home. SINGLE_TOP avoids a duplicate when it is already on top. The _italia,
					// _regioni and _webcam listeners use the same pair.
					favorite.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					favorite.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					if (C_F.needInterstitial(_context)) {
						MeteoApplication.interstitialIntent = favorite;
						MeteoApplication.showInterstitial();
					}
					else {
						_context.startActivity(favorite);
					}
				}
			});
		
		_italia.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					_home.setBackgroundColor(Color.parseColor("#00000000"));
					_preferiti.setBackgroundColor(Color.parseColor("#00000000"));
					_italia.setBackgroundColor(Color.parseColor("#69000000"));
					_regioni.setBackgroundColor(Color.parseColor("#00000000"));
					_cerca.setBackgroundColor(Color.parseColor("#00000000"));
					_webcam.setBackgroundColor(Color.parseColor("#00000000"));
					Intent itaIntent = new Intent(_context, Overview.class);
					itaIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					itaIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					if (C_F.needInterstitial(_context)) {
						MeteoApplication.interstitialIntent = itaIntent;
						MeteoApplication.showInterstitial();
					}
					else {
						_context.startActivity(itaIntent);
					}
				}
			});
		
		_regioni.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					_home.setBackgroundColor(Color.parseColor("#00000000"));
					_preferiti.setBackgroundColor(Color.parseColor("#00000000"));
					_italia.setBackgroundColor(Color.parseColor("#00000000"));
					_regioni.setBackgroundColor(Color.parseColor("#69000000"));
					_cerca.setBackgroundColor(Color.parseColor("#00000000"));
					_webcam.setBackgroundColor(Color.parseColor("#00000000"));
					Intent regioniIntent = new Intent(_context,Regioni.class);
					regioniIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					regioniIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					if (C_F.needInterstitial(_context)) {
						MeteoApplication.interstitialIntent = regioniIntent;
						MeteoApplication.showInterstitial();
					}
					else {
						_context.startActivity(regioniIntent);
					}
				}
			});
		
		_cerca.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					_home.setBackgroundColor(Color.parseColor("#00000000"));
					_preferiti.setBackgroundColor(Color.parseColor("#00000000"));
					_italia.setBackgroundColor(Color.parseColor("#00000000"));
					_regioni.setBackgroundColor(Color.parseColor("#00000000"));
					_cerca.setBackgroundColor(Color.parseColor("#69000000"));
					_webcam.setBackgroundColor(Color.parseColor("#00000000"));
					Intent searchIntent = new Intent(_context, Comuni.class);
					searchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// Comuni is launched with the same CLEAR_TOP behaviour as Home, not the
					// REORDER_TO_FRONT used by the other tabs.
					searchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The extra "type" is 1 for this tab and 2 for the webcam tab; these are the
					// only two listeners that add an extra.
					searchIntent.putExtra("type", 1);
					if (C_F.needInterstitial(_context)) {
						MeteoApplication.interstitialIntent = searchIntent;
						MeteoApplication.showInterstitial();
					}
					else {
						_context.startActivity(searchIntent);
					}
				}
			});
		
		_webcam.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					_home.setBackgroundColor(Color.parseColor("#00000000"));
					_preferiti.setBackgroundColor(Color.parseColor("#00000000"));
					_italia.setBackgroundColor(Color.parseColor("#00000000"));
					_regioni.setBackgroundColor(Color.parseColor("#00000000"));
					_cerca.setBackgroundColor(Color.parseColor("#00000000"));
					_webcam.setBackgroundColor(Color.parseColor("#69000000"));
					Intent webcamIntent = new Intent(_context,SearchCam.class);
					webcamIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					webcamIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					webcamIntent.putExtra("type", 2);
					if (C_F.needInterstitial(_context)) {
						MeteoApplication.interstitialIntent = webcamIntent;
						MeteoApplication.showInterstitial();
					}
					else {
						_context.startActivity(webcamIntent);
					}
				}
			});
	}
	
	/**
	 * Highlights the tab for the given constant and clears the other five backgrounds. It also
	 * disables that tab and re-enables the rest. Any value without a case, such as SEGNALA or a
	 * negative number, leaves backgrounds and enabled states unchanged.
	 */
	public void setSelected(int selected) {
		switch (selected) {
			case HOME :
				_home.setBackgroundColor(Color.parseColor("#69000000"));
				_preferiti.setBackgroundColor(Color.parseColor("#00000000"));
				_italia.setBackgroundColor(Color.parseColor("#00000000"));
				_regioni.setBackgroundColor(Color.parseColor("#00000000"));
				_cerca.setBackgroundColor(Color.parseColor("#00000000"));
				_webcam.setBackgroundColor(Color.parseColor("#00000000"));
				
				// A disabled view does not fire its click listener. Without this, tapping the
				// current tab would run its listener and launch the screen already shown.
				_home.setEnabled(false);
				_preferiti.setEnabled(true);
				_italia.setEnabled(true);
				_regioni.setEnabled(true);
				_cerca.setEnabled(true);
				_webcam.setEnabled(true);
				break;
				
			case PREFERITI :
				_home.setBackgroundColor(Color.parseColor("#00000000"));
				_preferiti.setBackgroundColor(Color.parseColor("#69000000"));
				_italia.setBackgroundColor(Color.parseColor("#00000000"));
				_regioni.setBackgroundColor(Color.parseColor("#00000000"));
				_cerca.setBackgroundColor(Color.parseColor("#00000000"));
				_webcam.setBackgroundColor(Color.parseColor("#00000000"));
				
				_home.setEnabled(true);
				_preferiti.setEnabled(false);
				_italia.setEnabled(true);
				_regioni.setEnabled(true);
				_cerca.setEnabled(true);
				_webcam.setEnabled(true);
				break;
				
			case ITALIA :
				_home.setBackgroundColor(Color.parseColor("#00000000"));
				_preferiti.setBackgroundColor(Color.parseColor("#00000000"));
				_italia.setBackgroundColor(Color.parseColor("#69000000"));
				_regioni.setBackgroundColor(Color.parseColor("#00000000"));
				_cerca.setBackgroundColor(Color.parseColor("#00000000"));
				_webcam.setBackgroundColor(Color.parseColor("#00000000"));
				
				_home.setEnabled(true);
				_preferiti.setEnabled(true);
				_italia.setEnabled(false);
				_regioni.setEnabled(true);
				_cerca.setEnabled(true);
				_webcam.setEnabled(true);
				break;
				
			case REGIONI :
				_home.setBackgroundColor(Color.parseColor("#00000000"));
				_preferiti.setBackgroundColor(Color.parseColor("#00000000"));
				_italia.setBackgroundColor(Color.parseColor("#00000000"));
				_regioni.setBackgroundColor(Color.parseColor("#69000000"));
				_cerca.setBackgroundColor(Color.parseColor("#00000000"));
				_webcam.setBackgroundColor(Color.parseColor("#00000000"));
				
				_home.setEnabled(true);
				_preferiti.setEnabled(true);
				_italia.setEnabled(true);
				_regioni.setEnabled(false);
				_cerca.setEnabled(true);
				_webcam.setEnabled(true);
				break;
				
			case CERCA :
				_home.setBackgroundColor(Color.parseColor("#00000000"));
				_preferiti.setBackgroundColor(Color.parseColor("#00000000"));
				_italia.setBackgroundColor(Color.parseColor("#00000000"));
				_regioni.setBackgroundColor(Color.parseColor("#00000000"));
				_cerca.setBackgroundColor(Color.parseColor("#69000000"));
				_webcam.setBackgroundColor(Color.parseColor("#00000000"));
				
				_home.setEnabled(true);
				_preferiti.setEnabled(true);
				_italia.setEnabled(true);
				_regioni.setEnabled(true);
				_cerca.setEnabled(false);
				_webcam.setEnabled(true);
				break;
				
			case WEBCAM :
				_home.setBackgroundColor(Color.parseColor("#00000000"));
				_preferiti.setBackgroundColor(Color.parseColor("#00000000"));
				_italia.setBackgroundColor(Color.parseColor("#00000000"));
				_regioni.setBackgroundColor(Color.parseColor("#00000000"));
				_cerca.setBackgroundColor(Color.parseColor("#00000000"));
				_webcam.setBackgroundColor(Color.parseColor("#69000000"));
				
				_home.setEnabled(true);
				_preferiti.setEnabled(true);
				_italia.setEnabled(true);
				_regioni.setEnabled(true);
				_cerca.setEnabled(true);
				_webcam.setEnabled(false);
				break;
		} 
	}
	
	/**
	 * Replaces the listener of the tab at position 0 to 5, which uses the same numbering as HOME
	 * through WEBCAM. A view keeps only one OnClickListener, so the default navigation that
	 * initialize installed for that tab is lost. Other positions are ignored, and passing null
	 * leaves the tab with no click action.
	 */
	public void setClickListener(int position, OnClickListener listener) {
		switch (position) {
			case 0:
				_home.setOnClickListener(listener);
				break;
				
			case 1:
				_preferiti.setOnClickListener(listener);
				break;
				
			case 2:
				_italia.setOnClickListener(listener);
				break;
				
			case 3:
				_regioni.setOnClickListener(listener);
				break;
				
			case 4:
				_cerca.setOnClickListener(listener);
				break;
				
			case 5:
				_webcam.setOnClickListener(listener);
				break;
		}
	}
}
