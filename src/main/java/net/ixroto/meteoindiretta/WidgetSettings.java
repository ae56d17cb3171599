/*
 * Configuration screen for a home-screen widget: the user either taps the automatic option or
 * searches the local comuni table and taps a result. Either choice is saved in shared preferences
 * ("isStaticLocation" and, for a picked comune, "idComune"). It is then returned as RESULT_OK with
 * the widget id, and an update broadcast goes to MeteoInDirettaWidgetProvider before the activity
 * finishes.
 */
package net.ixroto.meteoindiretta;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.ixroto.meteoindiretta.adapters.WidgetLocationsAdapter;
import net.ixroto.meteoindiretta.data.Comune;
import net.ixroto.meteoindiretta.db.Comuni_table;
import net.ixroto.meteoindiretta.helpers.C_F;
import net.ixroto.meteoindiretta.widget.MeteoInDirettaWidgetProvider;

public class WidgetSettings extends Activity {

	// Member Variables
	private Activity mActivity;
	private EditText searchView;
	private ImageView clearSearch;
	private ListView resultsView;
	private TextView autoView;
	private Comuni_table comuniTable;
	/**
	 * Current search results; they must stay in step with the list adapter because taps index them
	 * by position.
	 */
	private ArrayList<Comune> mComuni;
	/**
	 * Widget being configured. It stays 0 when the intent has no extras, and becomes
	 * INVALID_APPWIDGET_ID when the extras lack the id.
	 */
	private int mAppWidgetId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_widget_settings);

		mActivity = this;

		initViews();
	}

	private void initViews() {

		autoView = (TextView) findViewById(R.id.widget_settings_option_auto);
		searchView = (EditText) findViewById(R.id.widget_search);
		clearSearch = (ImageView) findViewById(R.id.clear_search);
		resultsView = (ListView) findViewById(R.id.widget_results_view);
		comuniTable = new Comuni_table(mActivity);
		mComuni = new ArrayList<Comune>();

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		clearSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged, which hides this icon and empties the
				// list.
				searchView.setText("");

			}
		});

		searchView.setTypeface(Typeface.createFromAsset(mActivity.getAssets(),
				"Lato-Light.ttf"));
		searchView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Each change runs a new searchComuni query and replaces the adapter; an empty
				// field gives an empty list without querying.
				String currentText = searchView.getText().toString();

				if (currentText.length() > 0) {

					clearSearch.setVisibility(View.VISIBLE);

					mComuni = comuniTable.searchComuni(currentText);

				} else {

					clearSearch.setVisibility(View.GONE);
					mComuni = new ArrayList<Comune>();

				}

				resultsView.setAdapter(new WidgetLocationsAdapter(mActivity, mComuni));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// hides the keyboard on any editor action
				InputMethodManager inputManager = (InputMethodManager) mActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(
						v.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				// Returning true marks every editor action as handled once the keyboard is hidden.
				return true;

			}
		});
		searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {

					// The window pans instead of resizing when the keyboard opens for the search
					// field.
					mActivity
							.getWindow()
							.setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

				}

			}
		});

		autoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SharedPreferences.Editor edit = C_F.getSharedPreference(mActivity).edit();
				// Automatic mode only clears isStaticLocation; any stored idComune is left in
				// place.
				edit.putBoolean("isStaticLocation", false);
				edit.apply();

				// Make sure we pass back the original appWidgetId
				Intent resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						mAppWidgetId);
				// The result carries the same widget id and is set before finish, so the host
				// receives it.
				setResult(RESULT_OK, resultValue);
				updateWidget();
				finish();

			}
		});

		resultsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parentView, View childView,
					int position, long id) {

				// position maps directly into mComuni, the list last given to the adapter.
				Comune selectedComune = mComuni.get(position);

				SharedPreferences.Editor edit = C_F.getSharedPreference(mActivity).edit();
				edit.putBoolean("isStaticLocation", true);
				edit.putInt("idComune", selectedComune.get_id_comune());
				edit.apply();

				// Make sure we pass back the original appWidgetId
				Intent resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						mAppWidgetId);
				setResult(RESULT_OK, resultValue);
				updateWidget();
				finish();

			}
		});

	}

	/**
	 * Android sends a configured widget no first update, so it is asked for here.
	 */
	private void updateWidget() {
		// Explicit intent to the provider class with a one-element id array, so only this widget
		// is asked to update.
		sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, mActivity, MeteoInDirettaWidgetProvider.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { mAppWidgetId }));
	}

}
