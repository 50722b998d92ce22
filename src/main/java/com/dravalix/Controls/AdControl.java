/*
 * Fetches one advertisement from a web service in the background and shows it as a tappable image
 * in a bar, or hides the bar when none is available. The attribute constructor inflates the ads
 * layout and starts an AdTask. Its doInBackground runs searchForAds, which sets thisAd, and
 * onPostExecute then reads thisAd on the UI thread to fill or hide adBar. The string "NO" in an
 * ad's img or url field marks that part as absent.
 */
package com.dravalix.Controls;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravalix.Objects.AdInfo;
import com.dravalix.Utilities.DrawableManager;
import com.dravalix.Web.WebService;
import com.dravalix.wlax.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdControl extends RelativeLayout {
	protected AdTask aTask;
	public AdControl(Context context) {
		super(context);
		
	}
	
	/**
	 * Only this constructor, used when inflating from XML, loads the layout and requests an ad;
	 * the one-argument constructor creates an empty view.
	 */
	public AdControl(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ads, this);
		aTask = new AdTask(context);
		aTask.execute(context);
		
	}

	protected class AdTask extends AsyncTask<Context, Integer, String> {
		private Context ctx;
		/**
		 * Written by searchForAds on the background thread and read in onPostExecute; null means
		 * there is no ad to show.
		 */
		private AdInfo thisAd;
		
		@Override
		protected String doInBackground(Context... params) {
			searchForAds();
			return null;
		}
		
		public AdTask(Context ctx){
			this.ctx = ctx;
		}
		
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if (thisAd != null) {
				// findViewById here is the enclosing AdControl's, so it searches the inflated ads
				// layout.
				LinearLayout adBar = ((LinearLayout) findViewById(R.id.adBar));
				adBar.setVisibility(LinearLayout.VISIBLE);
				ImageView img = (ImageView) findViewById(R.id.imgAd);
				DrawableManager manager = new DrawableManager();
				manager.fetchDrawableOnThread(thisAd.img, img);
				
				// A url of "NO" leaves the image without a click handler, so the ad is displayed
				// but does nothing when tapped.
				if (!thisAd.url.equalsIgnoreCase("NO")) {
					img.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
					    	ctx.getSharedPreferences("dravaLixFile", 0);
					    	
					    	Uri uri = Uri.parse(thisAd.url);
					    	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					    	ctx.startActivity(intent);					
						}
					});
					
				}
			} else {
				LinearLayout adBar = ((LinearLayout) findViewById(R.id.adBar));
				adBar.setVisibility(LinearLayout.GONE);
			}
		}
		
		protected void searchForAds(){
	    	SharedPreferences settings = ctx.getSharedPreferences(ctx.getString(R.string.prefs_name), 0);
	    	// The base URL comes from saved preferences with a built-in default; the request then
	    	// goes to services/ plus the webserviceversion string plus /JSon.asmx/GetNextAd on
	    	// that host.
	    	String myUrl = settings.getString("url", "https://www.tournament-host.example/");
	    	WebService webService = new WebService(myUrl + "services/" + ctx.getString(R.string.webserviceversion) + "/JSon.asmx/GetNextAd");
	    	
	    	String customer =ctx.getString(R.string.customer,0);
			Map<String, Object> oParams = new HashMap<String, Object>();
			oParams.put("directory", customer);
		    DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
			oParams.put("width", metrics.widthPixels);
			
			String response = webService.webInvoke("", oParams);
			
			//parse the data
			response = webService.parseDotNetJSon(response);
			// Only the first ad in the returned list is used; an empty list, a failed parse or any
			// other exception leaves thisAd null, which hides the bar.
			try {
				Type collectionType = new TypeToken<ArrayList<AdInfo>>(){}.getType();
				Gson gson = new Gson();
				List<AdInfo> list = gson.fromJson(response, collectionType);
				thisAd =list.get(0);
				if (thisAd.img.equalsIgnoreCase("NO")) {
					thisAd = null;
				}
			} catch (Exception e) {
				thisAd = null;
			}

		}
	}


}
