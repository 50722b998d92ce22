/*
 * Shows the bracket web page for one division of a tournament inside a WebView. It reads the
 * Tournament and the division from the intent extras and points the header back button at
 * DivisionList with those same extras. It also sets up the bottom bar with its bracket button off.
 * The page address is the stored site url plus a query built from the tournament id, its year and
 * the division.
 */
package com.dravalix.DravaLix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravalix.Controls.BottomButtonControl;
import com.dravalix.Controls.HeaderControl;
import com.dravalix.Objects.Tournament;

public class BracketView extends SincActivity {
	String division;
	Tournament thisTourn;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bracket_view);

		// Get header control
		HeaderControl header = (HeaderControl)this.findViewById(R.id.tourneyHeader);
		header.setHeaderText("Division Brackets");
		header.toggleLoading(false);
		header.setButtonBack(this, null);

		//Get passed in data
		Bundle b = this.getIntent().getExtras();
		thisTourn = (Tournament)b.getSerializable("tourn");
		division = b.getString("div");

		Intent backIntent = new Intent(BracketView.this, DivisionList.class);
		backIntent.putExtras(b);
		header.setButtonIntent(this, backIntent); 

		BottomButtonControl bbc = (BottomButtonControl)this.findViewById(R.id.bbc);
		bbc.setButtons(this, thisTourn, division);
		bbc.disableBrackets();

		WebView web = (WebView)this.findViewById(R.id.WebView01);
		// A WebViewClient keeps link clicks inside this WebView instead of handing them to an
		// external browser.
		web.setWebViewClient(new WebViewClient());
		web.setWebChromeClient(new WebChromeClient());
		web.getSettings().setBuiltInZoomControls(true);

		// Get main prefs
		SharedPreferences mainPrefs = this.getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);

		String url = mainPrefs.getString("url", "http://www.sportsevents.example/");

		// With tournid "55" and div "U12" this loads url + "BracketView.aspx?tid=55&year=" + tyear
		// + "&div=U12", so the stored url must end with a slash.
		web.loadUrl(url + "BracketView.aspx?tid=" + thisTourn.tournid + "&year=" + thisTourn.tyear + "&div=" + this.division);
	}
}
