/*
 * Shows the URL from the intent extras in an in-app WebView with JavaScript and zoom enabled. When
 * a tournament is passed, the header shows its name and links to EventDetails. Otherwise the
 * header shows the passed title and a back button.
 */
package com.dravalix.DravaLix;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravalix.Controls.HeaderControl;
import com.dravalix.Objects.Tournament;

public class Web extends SincActivity {
	
	Tournament thisTourn;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web);
        
        Bundle b = getIntent().getExtras();
    	thisTourn = (Tournament)b.getSerializable("tourn");
        
        String url = b.getString("url");
        // Turns literal "u0026" text into ampersands. For example, "page?a=1u0026b=2" becomes
        // "page?a=1&b=2".
        if( url.contains("u0026")) { url = url.replace("u0026", "&"); }
        HeaderControl hc = (HeaderControl)findViewById(R.id.tourneyHeader);
        // Loading.. toggle..
        hc.toggleLoading(false);
        
        if(thisTourn != null) {
	        // Headers
	        
	        hc.setHeaderText(thisTourn.tournname);
	        
	        Intent i = new Intent(this, EventDetails.class);
	        // The same extras are passed on, so EventDetails receives the same tournament.
	        i.putExtras(b);
	        hc.setButtonIntent(this, i);
        }
        else {
        	String title = b.getString("title");
        	hc.setHeaderText(title);
        	hc.setButtonBack(this, null);
        }

        WebView web = (WebView) findViewById(R.id.sincWeb);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        web.setWebViewClient(new WebViewClient());
        web.getSettings().setJavaScriptEnabled(true); 
        web.getSettings().setBuiltInZoomControls(true);
        web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        web.loadUrl(url);
		
    }
 
	

}
