/*
 * Shows the events web page, found under the stored site address, inside a WebView on this screen.
 */
package com.dravalix.DravaLix;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ShowSchedule  extends SincActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.schedule);
		 
		 WebView web=(WebView)findViewById(R.id.WebView01);
		 // With a WebViewClient set, links tapped in the page load in this WebView rather than in
		 // a separate browser.
		 web.setWebViewClient(new WebViewClient());
		 web.setWebChromeClient(new WebChromeClient());
		 SharedPreferences settings=getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
	     String wsURL=settings.getString("url", "http://www.tournament-hub.example/");
		 web.loadUrl(wsURL+"jqm/events.aspx");
		 
		
	}

}
