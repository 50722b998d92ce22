package com.dravalix.DravaLix;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * Sets the state and date filters of one event list, named by the "ListType" extra. They are
 * saved in the sport's preferences under ListType + "STATE", "START" and "END", where TournList
 * reads them, and the cached list's ListType + "DATE" is dropped so TournList fetches it again.
 * Cancel returns to the list unchanged.
 */
public class EventFilter extends Activity {
	String eventType;
	SharedPreferences sportSettings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_filter);

		eventType = getIntent().getExtras().getString("ListType");
		// The sport file, with the default TournList uses for its filter line.
		SharedPreferences settings = getSharedPreferences(getString(R.string.prefs_name), 0);
		sportSettings = getSharedPreferences(settings.getString("mySport", "Baseball"), 0);

		final EditText etState = (EditText) findViewById(R.id.etState);
		final EditText etStart = (EditText) findViewById(R.id.etStartDate);
		final EditText etEnd = (EditText) findViewById(R.id.etEndDate);
		etState.setText(sportSettings.getString(eventType + "STATE", ""));
		etStart.setText(sportSettings.getString(eventType + "START", ""));
		etEnd.setText(sportSettings.getString(eventType + "END", ""));

		findViewById(R.id.btnCancelFilter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.btnSaveFilter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = sportSettings.edit();
				editor.putString(eventType + "STATE", etState.getText().toString().trim());
				editor.putString(eventType + "START", etStart.getText().toString().trim());
				editor.putString(eventType + "END", etEnd.getText().toString().trim());
				editor.remove(eventType + "DATE");
				editor.commit();

				Intent i = new Intent(v.getContext(), TournList.class);
				i.putExtra("ListType", eventType);
				startActivity(i);
				finish();
			}
		});
	}
}
