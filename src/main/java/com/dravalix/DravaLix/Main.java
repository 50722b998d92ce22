/*
 * Runs the app's home screen. It picks the sport and the web service base URL, shows a splash
 * background and a header, registers the device for push messages, and fills a horizontal gallery
 * of featured events. When the customer string is non-empty (a private label build), it writes
 * mySport and url into the shared preferences file and starts PrivateLabelTask to swap in a
 * downloaded splash image. Otherwise it uses the stored sport, or sends the user to pick one.
 * FeaturedEventTask reads url from those preferences on a background thread and stores the events
 * in featuredEvents, then builds the gallery on the UI thread, loading logos in batches as the
 * user scrolls.
 */
package com.dravalix.DravaLix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravalix.Controls.HeaderControl;
import com.dravalix.Objects.Splash;
import com.dravalix.Objects.Tournament;
import com.dravalix.Tasks.RegisterTask;
import com.dravalix.Utilities.DrawableManager;
import com.dravalix.Utilities.StoredPrefs;
import com.dravalix.Web.WebService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Main extends SincActivity {

	/**
	 * Shared image loader used by both tasks' onPostExecute. It is assigned late in onCreate, but
	 * onPostExecute runs on the UI thread only after onCreate returns, so it is already set by
	 * then.
	 */
	public static DrawableManager manager = null;
	LinearLayout myGallery;
	/**
	 * Filled by FeaturedEventTask.getFeaturedEvents on a background thread, then read on the UI
	 * thread by that task's onPostExecute and by the gallery's touch listener.
	 */
	protected ArrayList<Tournament> featuredEvents;
	protected RegisterTask rTask;
	protected PrivateLabelTask plTask;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		//Get Shared Preferences
		SharedPreferences settings = getSharedPreferences(getString(R.string.prefs_name), Context.MODE_PRIVATE);
		
		//Determine if this is a private label customer and adjust the preferences if so
		String customer = getString(R.string.customer, 0);
		String customerHeader = getString(R.string.customerHeader);

		// Sport chosen earlier by the user; an empty value means none has been picked, which sends
		// the user to SportList below.
		String sport = StoredPrefs.GetMainPref(this, "mySport");
		
		ImageView image = ((ImageView) findViewById(R.id.image));
		TextView tvCopy = (TextView) findViewById(R.id.tvCopy);
		TextView tvFeatured = (TextView) findViewById(R.id.tvFeatured);
		
		setFontAndSize(tvCopy,16);
		setFontAndSize(tvFeatured,18);
		
		//String for Copyright
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		String yearInString = String.valueOf(year);
		tvCopy.setText("© " + yearInString + " TeamHub");
		
		// A non-empty customer string resource marks a private label build; this branch ignores
		// the stored sport and forces the customer's own sport and service URL.
		if (!customer.equalsIgnoreCase(""))
		{
			String customerSport = getString(R.string.customerSport);
			// Soccer and Lacrosse (compared ignoring case) each get their own base URL; every
			// other sport keeps this first one.
			String url = "https://www.first-league.example/";
			
			//This is a private label
			
			if(customerSport.equalsIgnoreCase("Soccer")){
				url = "https://www.second-league.example/";
			}
			else if(customerSport.equalsIgnoreCase("Lacrosse")){
				url = "https://www.third-league.example/";
			}
			
			//Set Shared Preferences for webservice base url
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("mySport", customerSport);
			editor.putString("url", url);
			// commit returns only after writing, so these values are already stored when
			// setupPrivateLabel and the background tasks started later in onCreate read or
			// overwrite them.
			editor.commit();
			
			LinearLayout layoutMid = (LinearLayout) findViewById(R.id.layoutMid);
			// INVISIBLE hides the middle section but keeps its space in the layout, unlike GONE.
			layoutMid.setVisibility(LinearLayout.INVISIBLE);
			
			// setupPrivateLabel commits after the writes above, so its choice of url is the one
			// left in preferences for the tasks.
			setupPrivateLabel(settings, customer, sport);
			
			//This is a private label customer
			//Get the Splash screen image to load from the service here
			//Set the default image while we download the correct one
			String uri = "drawable/" + getResources().getString(R.string.mainBG);
			// Resolves the drawable whose name is held in the mainBG string; getIdentifier returns
			// 0 when no such drawable exists.
			int imageResource = getResources().getIdentifier(uri, null, getPackageName());
			image.setImageResource(imageResource);
			
			//Get their image to replace the default
			plTask = new PrivateLabelTask(this, 
                    settings);
			// Runs the splash lookup in the background; until it finishes, the default drawable
			// set above stays shown.
			plTask.execute(this);
		}
		else
		{
			// No sport is stored yet, so SportList opens on top; onCreate still goes on to set up
			// the header and start the tasks below.
			if(sport.equalsIgnoreCase("")) {
				Intent i = new Intent(this, SportList.class); 
	
				startActivity(i);
			
			} else {
				
				// The background follows the stored sport, with soccer as the fallback for any
				// value other than Lacrosse or Baseball.
				if(sport.equalsIgnoreCase("Lacrosse")){
					image.setImageResource(R.drawable.smt_lacrosse);
				}
				else if(sport.equalsIgnoreCase("Baseball")){
					image.setImageResource(R.drawable.smt_baseball);
				}
				else
					image.setImageResource(R.drawable.smt_soccer);
				
				String userId = StoredPrefs.GetSportPref(this, "userid");
				
				// An empty per-sport user id means the user is not logged in, so the header's
				// settings button becomes a LOGIN button that opens Login.
				if(userId.equalsIgnoreCase("")) {
					Intent loginIntent = new Intent(this, Login.class);
					HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);
					header.setSettingsButton(this, loginIntent, "LOGIN");
				}
			}
		}
		
		//Handle main page layout
		
		
		HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);
		this.getSharedPreferences(getString(R.string.customerSport), 0);
		// The header shows the customerHeader title when that string is set, otherwise the default
		// name.
		if(customerHeader.equalsIgnoreCase("")) {
			header.setHeaderText("TeamHub");
		} else { 
			header.setHeaderText(customerHeader);
		}

		header.hideBackButton();
		header.setMenuButton(this);
		
		header.toggleLoading(false);
		
		//Ensure that GCM is enabled.
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		
		// An empty registration id means this device has not registered with GCM yet, so it
		// registers with the gcmProject id; an existing id is handed to RegisterTask instead.
		String regId  = GCMRegistrar.getRegistrationId(this);
		if (regId.equals("")) {
			GCMRegistrar.register(this, getString(R.string.gcmProject));
		} else {
		    Log.v("Send UserInfo to us", "Already registered");
			rTask = new RegisterTask(this, regId);
			rTask.execute(this);
		}
	
		manager = new DrawableManager();
		
		//Get the list of featured events
		FeaturedEventTask fTask = new FeaturedEventTask(this);
		// Featured events load in the background; the gallery is built in the task's
		// onPostExecute.
		fTask.execute(this);
		
	}
	
	/**
	 * Writes the customer sport into settings, plus a url chosen from it (BASEBALL, SOCCER, or any
	 * other value, compared ignoring case), and commits.
	 */
	private void setupPrivateLabel(SharedPreferences settings, String customer, String sport) {
		String customerSport = getString(R.string.customerSport, 0);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("mySport", customerSport);
		
		if(customerSport.equalsIgnoreCase("BASEBALL"))
			editor.putString("url", "https://www.first-league.example/");
		else if(customerSport.equalsIgnoreCase("SOCCER"))
			editor.putString("url", "https://www.second-league.example/");
		else
			editor.putString("url", "https://www.third-league.example/");
		
		editor.commit();
	}
	
	/**
	 * Downloads featured events off the UI thread, then builds one card per event in mygallery,
	 * stacking name, date, logo and location vertically. Only the first three logos are requested
	 * at once; the rest wait in queues until scrolling reaches them.
	 */
	protected class FeaturedEventTask extends AsyncTask <Context, Integer, String> {
		Splash splashOptions;
		
		 
		Context ctx;
	    
	    public FeaturedEventTask(Context c){
	    	ctx = c;
	    }
	    
	    /**
	     * The result is always null; the events go into the outer featuredEvents field instead.
	     */
	    protected String doInBackground(Context... urls) {
	       
	    	getFeaturedEvents();
	        return null;
	    }
	    
	    protected void onPostExecute(String result) {
	         super.onPostExecute(result);
	         
	        //We have the images
	         
	         myGallery = (LinearLayout) findViewById(R.id.mygallery);
	         
	         //FIll in the gallery

	      // Determine important Pixel
	      DisplayMetrics metrics = new DisplayMetrics();
	      WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	      wm.getDefaultDisplay().getMetrics(metrics);

	      // Cards are sized from the screen height. With heightPixels 1920, imgHeight is 960 - 40
	      // = 920 and imgWidth is 460, so each logo is 460 by 322 pixels.
	      final int imgHeight = (metrics.heightPixels / 2) - 40;
	      final int imgWidth = imgHeight / 2;
	      
		// Parallel queues: entry k of delayImageString is the logo URL for view k of
		// delayImageViews, so both lists must always be added to and removed from together.
		ArrayList<String> delayImageString = new ArrayList<String>();
	      ArrayList<ImageView> delayImageViews = new ArrayList<ImageView>();
	         
	         
	         // An empty list, as left by a failed download, adds no cards but still installs the
	         // scroll listener below.
	         for(int i = 0; i < featuredEvents.size(); i++) {
	        	 Tournament thisEvent = featuredEvents.get(i);
	        // Add your LinearLayout 
		         LinearLayout layout = new LinearLayout(getApplicationContext());
		         layout.setOrientation(LinearLayout.VERTICAL);
		         LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imgWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		         layout.setLayoutParams(lp);
		         layout.setBackground(getResources().getDrawable(R.drawable.dropshadow));
		         layout.setGravity(Gravity.BOTTOM);
		             
		         final float scale = getResources().getDisplayMetrics().density;
		         // Converts 10 dp to pixels, rounding to the nearest value: a density of 2.0 gives
		         // 20.5, which is cast to 20.
		         final int dpAsPixels = (int) (10 * scale + 0.5f);
		         layout.setPadding(dpAsPixels, dpAsPixels, dpAsPixels,dpAsPixels);
		         
		         
		          TextView tv = new TextView(getApplicationContext());
		          tv.setText(thisEvent.tournname);
		          tv.setEllipsize(TextUtils.TruncateAt.END);
		          tv.setSingleLine(true);
		          setFontAndSize(tv,16);
		          // The color resource is read as its string form and then parsed by
		          // Color.parseColor.
		          tv.setTextColor(Color.parseColor(getResources().getString(R.color.sincGreen)));

		          layout.addView(tv);
		          
		          TextView tvDate = new TextView(getApplicationContext());
		          tvDate.setText(thisEvent.tourndate);
		          setFontAndSize(tvDate,16);
		          layout.addView(tvDate);
		          
		          ImageView imageView = new ImageView(getApplicationContext());
		          LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(imgWidth,(int)(imgWidth * .7));
			      
		          
			      imageView.setLayoutParams(imgParams);
		          imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		          
	         
		        imageView.setClickable(true);
		        
		        //Clicking the image opens the event details page
		        imageView.setOnClickListener(new View.OnClickListener() {
		              public void onClick(View view) {
		            	 //Pass the tournament in the intent
		      			Intent i = new Intent(view.getContext(), EventDetails.class);

		      			Bundle b = new Bundle();
		      			b.putSerializable("tourn", thisEvent);
		      			// EventDetails receives the tournament as a Serializable together with
		      			// ListType T.
		      			b.putString("ListType", "T");
		      			
		      			i.putExtras(b);
		      			
		      			startActivity(i);
		              }
		          });
		        
		          // Logos at indexes 0 to 2 start loading now; later ones are queued for the
		          // scroll listener.
		          if(i < 3) 
		        	  manager.fetchDrawableOnThread(thisEvent.logo, imageView);
		          else {
		        	  delayImageString.add(thisEvent.logo);
		        	  delayImageViews.add(imageView);
		          }
		          layout.addView(imageView);
		          
		          TextView tvLocation = new TextView(getApplicationContext());
		          tvLocation.setText(thisEvent.location);
		          setFontAndSize(tvLocation,16);
		          tvLocation.setSingleLine(true);
		          tvLocation.setEllipsize(TextUtils.TruncateAt.END);
		          layout.addView(tvLocation);
		         
		        
		         myGallery.addView(layout);
	         }
	         
	         HorizontalScrollView hsvFeatured = (HorizontalScrollView) findViewById(R.id.hsvFeatured);
		      // Runs on every touch event of the scroll view; returning false lets the scroll view
		      // still handle the touch and scroll normally.
		      hsvFeatured.setOnTouchListener(new View.OnTouchListener(){
	            public boolean onTouch(View v, MotionEvent event) {
	            	//Determine if we have finished a swipe to the next screen
	            	int numStartImages = featuredEvents.size() - 3;
	            	int numRemainingImages = delayImageString.size();
	            	// numStartImages is the number of logos queued at the start. With twelve
	            	// queued and 9 left, imagesLoaded is 3 and loadTo is 5, so an imgWidth of 460
	            	// gives 230 * 5 = 1150 px. The integer division happens before the multiply.
	            	int imagesLoaded = (numRemainingImages - numStartImages) * -1;
	            	// Before any batch, with twelve queued and an imgWidth of 460, imagesLoaded is
	            	// 0 and loadTo is 2, so the first batch loads once the view has scrolled past
	            	// 460 px.
	            	int loadTo = imagesLoaded + 2;
	            	int loadToPixel = imgWidth / 2 * loadTo;
	            	int xOffset = v.getScrollX();
	            	
	            	// Past the threshold, the next three queued logos are requested and dropped
	            	// from both queues, which raises the threshold for the next batch; with an
	            	// empty queue nothing is fetched.
	            	if(xOffset > loadToPixel) {
	            		
	            		int imagesToLoad = 3;
	            		int tempCnt = 0;
	            		
		            	// Walks the whole queue but requests only the first imagesToLoad entries.
		            	for(int i = 0; i < delayImageString.size(); i++) {
		            		
		            		if(tempCnt < imagesToLoad) {
		            			manager.fetchDrawableOnThread(delayImageString.get(i), delayImageViews.get(i));
		            			tempCnt++;
		            		}
		            	}
		            	
		            	// Clamps the removal count to the queue size so remove(0) is never called
		            	// on an empty list.
		            	if(delayImageString.size() < imagesToLoad) {
		            		imagesToLoad = delayImageString.size(); 
		            	}
		            	
		            	if(imagesToLoad > 0) {
			            	for(int j = 0; j < imagesToLoad; j++) {
			            		delayImageString.remove(0);
			            		delayImageViews.remove(0);
			            		
			            	}
		            	}
	            	}
	              
	                return false;
	            }
		      });
		      
	         
	    }
	    
	    /**
	     * featuredEvents gets a fresh list before the request. On any exception it stays empty or
	     * keeps the events copied before the failure, so onPostExecute always finds a non-null
	     * list.
	     */
	    private void getFeaturedEvents() {
			//Choose a webservice to call
	    	
	    	featuredEvents = new ArrayList<Tournament>();
			SharedPreferences settings = getSharedPreferences(getString(R.string.prefs_name), Context.MODE_PRIVATE);
			String url = settings.getString("url", "https://www.first-league.example/"); //Default to baseball
			// The service path combines the stored base url (the first URL when none is stored),
			// the webserviceversion string and JSon.asmx; the method name is given per call.
			WebService webService = new WebService(url + "services/" + getString(R.string.webserviceversion) + "/JSon.asmx/");

			Map<String, Object> oParams = new HashMap<String, Object>();
			// Sends the customer string resource as the directory parameter.
			oParams.put("directory", getString(R.string.customer));
			String response;
			
			try
			{
				response = webService.webInvoke("GetFeaturedEvents", oParams);
				// The output of parseDotNetJSon is read by Gson as a JSON array of Tournament.
				response = webService.parseDotNetJSon(response);

				Gson gson = new Gson();
				Type collectionType = new TypeToken<ArrayList<Tournament>>(){}.getType();
				List<Tournament> lst = gson.fromJson(response, collectionType);
				for (Tournament t : lst)
				{
					featuredEvents.add(t);
				}
			}
			catch(Exception ex)
			{
				Log.w("Error", ex.toString());
			}
		}
	    
	}

	/**
	 * Looks up the private label splash image in the background and, when one is named, loads it
	 * into the main image view.
	 */
	protected class PrivateLabelTask extends AsyncTask <Context, Integer, String> {
		Splash splashOptions;
		
		 
		Context ctx;
		SharedPreferences settings;
	    
	    public PrivateLabelTask(Context c, SharedPreferences set){
	    	ctx = c;
	    	settings = set;
	    }
	    
	    /**
	     * Any exception from the request cancels the task; AsyncTask then calls onCancelled
	     * instead of onPostExecute, so the default background stays.
	     */
	    protected String doInBackground(Context... urls) {
	       
	    	try {
				getPrivateLabelImage(settings);
			} catch(Exception ex) {
				cancel(true);
			}
	        return null;
	    }
	    
	    protected void onPostExecute(String result) {
	         super.onPostExecute(result);
	         
	        //We have the image
	         ImageView image = ((ImageView) findViewById(R.id.image));
	         // No image is loaded when no Splash was parsed or when its img field is NO, compared
	         // ignoring case.
	         if(splashOptions != null)
	        	 if(!splashOptions.img.equalsIgnoreCase("NO"))
	         {

	        		 // Fetched off the UI thread; a failed load leaves the default background.
	        		 manager.fetchDrawableOnThread(splashOptions.img, image);
	         }    		 
	         
	    }
	    
	    	/**
	    	 * Posts directory and the screen width to SplashScreen and keeps the first Splash of
	    	 * the returned array. An empty array throws on get(0), which is caught and leaves
	    	 * splashOptions null. Exceptions from webInvoke itself are not caught here and reach
	    	 * doInBackground.
	    	 */
	    	private void getPrivateLabelImage(SharedPreferences settings) {
				//Choose a webservice to call
				String url = settings.getString("url", "https://www.first-league.example/"); //Default to baseball
				WebService webService = new WebService(url + "services/" + getString(R.string.webserviceversion) + "/JSon.asmx/SplashScreen");
	
				Map<String, Object> oParams = new HashMap<String, Object>();
				oParams.put("directory", getString(R.string.customer));
				//Get Screen Width, as pixels!
				Display display = getWindowManager().getDefaultDisplay(); 
			    // The width is sent in pixels.
			    int width = display.getWidth();
			    oParams.put("width", width);
				// The URL already ends in SplashScreen, so webInvoke is given an empty method
				// name.
				String response = webService.webInvoke("", oParams);
			    response = webService.parseDotNetJSon(response);
	
		 		try
				{
					Gson gson = new Gson();
					Type collectionType = new TypeToken<ArrayList<Splash>>(){}.getType();
					List<Splash> lst = gson.fromJson(response, collectionType);
					
					splashOptions = lst.get(0);
				}
				catch(Exception ex)
				{
					Log.w("Error", ex.toString());
				}
				
				
	    	}
	}

}
