package com.dravalix.DravaLix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.Overlay;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravalix.Controls.HeaderControl;
import com.dravalix.Map.SincMapActivity;
import com.dravalix.Objects.Sponsor;
import com.dravalix.Objects.Team;
import com.dravalix.Objects.Tournament;
import com.dravalix.Objects.Venue;
import com.dravalix.Web.WebService;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Map for a single venue, plus markers for its sponsors. Tapping any marker's info window hands
 * that marker's address to a maps app.
 */
public class VenueMap extends SincMapActivity implements GoogleMap.OnInfoWindowClickListener
{

	protected SponsorsTask bgSponsorTask;
	
	Drawable drawable;
	
	GoogleMap mapView;
    LinearLayout linearLayout;
    List<Overlay> mapOverlays;
    private LatLng venueAddress = null;

    Tournament thisTourn;
	Team thisTeam;
    Venue thisVenue;
    
    String tournid;
    
    ArrayList<Sponsor> sponsors = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map);
            
        //Read the venue, tournament and team from the intent extras
 	    Bundle b = getIntent().getExtras();
 	    // The "venue" extra is required, because thisVenue is dereferenced below without a null
 	    // check. "tourn" and "team" may be absent; they only choose the back target.
 	    thisVenue = (Venue) b.get("venue");
 	    tournid = b.getString("tournid");
 	    thisTourn = (Tournament) b.getSerializable("tourn");
 	    thisTeam = (Team) b.getSerializable("team");
        
        drawable = this.getResources().getDrawable(R.drawable.location);
        
        
        // A coordinate pair where both values begin with "0" (e.g. "0" or "0.0") counts as
        // missing, and the street address is geocoded instead. The prefix test also matches values
        // such as "0.5".
        if( thisVenue.latitude.startsWith("0") && thisVenue.longitude.startsWith("0") )
        {
        	Geocoder geoCoder = new Geocoder(this, Locale.getDefault());
        	
        	try
			{
				// Up to 5 candidates are requested and only the first is used. If none is found or
				// the lookup throws, venueAddress stays null and setUpMap adds no venue marker.
				List<Address> addresses = geoCoder.getFromLocationName(thisVenue.address, 5);
				if (addresses.size() > 0) 
				{
				    venueAddress = new LatLng(addresses.get(0).getLatitude(),addresses.get(0).getLongitude());
				}
				else
				{
					Toast.makeText(this, "The address of this venue could not be found", Toast.LENGTH_LONG).show();
				}
			}
			catch (IOException e)
			{
				Toast.makeText(this, "The address of this venue could not be found", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
        }
        else
        {
        	// Parsing goes through float, which keeps about 7 significant digits of the stored
        	// string.
        	venueAddress = new LatLng(Float.parseFloat(thisVenue.latitude), Float.parseFloat(thisVenue.longitude));
        }
        
        // Do a null check to confirm that we have not already instantiated the map.
        setUpMapIfNeeded();
            
        // Let's go get the list of sponsors (async task).
        bgSponsorTask = new SponsorsTask(tournid, this);
            
    	HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);
        header.setHeaderText(thisVenue.name);
        header.toggleLoading(false);
        // Opened without a tournament or team (from VenueList), back returns to VenueList;
        // otherwise it returns to GameDetails. The incoming extras are forwarded so the previous
        // screen gets what it needs.
        if((thisTourn == null) && (thisTeam == null))
        {
        	Intent backIntent = new Intent(this, VenueList.class);
        	backIntent.putExtras(b);
        	header.setButtonIntent(this, backIntent);
        }
        else
        {
        	Intent backIntent = new Intent(this, GameDetails.class);
        	backIntent.putExtras(b);
        	header.setButtonIntent(this, backIntent);  
        }
       
 	    bgSponsorTask.execute(this);
    }
    

    @Override
    protected void onResume() {
    	
        super.onResume();
        // Retries here when the map was not yet available in onCreate. The mapView null check
        // keeps markers from being added twice.
        setUpMapIfNeeded();
    }
    
    /**
     * Sets up the map if the map has not already been obtained from the {@link SupportMapFragment}.
     * This ensures that {@link #setUpMap()} is only called once, when {@link #mapView} is not null.
     * <p>
     * Called from {@link #onCreate(Bundle)} and {@link #onResume()}.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mapView == null) {
            // Try to obtain the map from the SupportMapFragment.
            mapView = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView))
                    .getMap();
            // Check if we were successful in obtaining the map.
            if (mapView != null) {
                setUpMap();
            }
        }
    }

    /**
     * Adds a marker for the venue, moves the camera to it and registers the info window listener.
     * <p>
     * This should only be called when we are sure that {@link #mapView} is not null.
     */
    private void setUpMap()
    {
    	if( venueAddress != null ) 
    	{
    		mapView.addMarker(new MarkerOptions()
    				.position(new LatLng(venueAddress.latitude, venueAddress.longitude))
    				.title(thisVenue.name)
    				.snippet(thisVenue.address + " " + thisVenue.city + ", " + thisVenue.state + " " + thisVenue.zip));
    		// The venue's zoom string must parse as an int, or Integer.parseInt throws.
    		mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(venueAddress, Integer.parseInt(thisVenue.zoom)));
    	}
    	
    	mapView.setOnInfoWindowClickListener(this);
    }


	@Override
	public void onInfoWindowClick(Marker marker) { 
		// Open the marker's address in a maps application
		String address = marker.getSnippet();
		// "geo:0,0?q=" makes the maps app search for the query text rather than show fixed
		// coordinates. The text is the address line built when the marker was added, encoded so
		// that characters such as "#", "&" and "?" stay part of the query.
		String uri = "geo:0,0?q=" + Uri.encode(address);
		startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri))); 
	}    
	   

	
	/**
	 * Runs on SponsorsTask's background thread. Sends tournId and venueId, and returns the sponsor
	 * count or -1 on a parse failure.
	 */
	protected int loadSponsors(String tid)
	{
		sponsors = new ArrayList<Sponsor>();

		
		SharedPreferences settings = getSharedPreferences(getString(R.string.prefs_name), 0);
		String baseURL = settings.getString("url", "https://www.baseballincollege.com/");
		WebService webService = new WebService(baseURL + "services/" + getString(R.string.webserviceversion) + "/JSon.asmx/GetSponsorForVenue");
        
		Map<String, Object> oParams = new HashMap<String, Object>();
        oParams.put("tournId", tid);
        oParams.put("venueId", thisVenue.venueid);
        
		String response = webService.webInvoke("", oParams);
		String cleanResponse = webService.parseDotNetJSon(response);
		
		int sponsorCount = 0;
		try
		{
			Type collectionType = new TypeToken<ArrayList<Sponsor>>(){}.getType();
		    List<Sponsor> lst = new Gson().fromJson(cleanResponse,collectionType);
		    
		    Iterator<Sponsor> iterator = lst.iterator();
		    while (iterator.hasNext()) {
		    	Sponsor l = iterator.next();
		    	sponsors.add(l);
			}
		    sponsorCount = lst.size();
		
			
		}
		catch(Exception ex)
		{
			Log.d("Error: ", ex.toString());
			sponsorCount = -1;
		}
		
		return sponsorCount;
		
	}
	
	
	protected class SponsorsTask extends AsyncTask<Context, Integer, String>
	{	
		int sponsorCnt = 0;
		String tournid = "";
		Context ctx; 
		
		public SponsorsTask(String tournid, Context ctx)
		{
			this.tournid = tournid;
			this.ctx = ctx;
		}
	
		@Override
		protected String doInBackground(Context...params) {
			
			sponsorCnt = loadSponsors(tournid);
				
			return null;
		}
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	
	 
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
		
			// Both 0 and -1 skip marker creation, so a failed load leaves only the venue marker. So
			// does a map the fragment did not give.
			if( sponsorCnt > 0 && mapView != null )
			{
				for( int i = 0; i < sponsors.size(); i++ )
				{
					Sponsor thisSponsor = sponsors.get(i);
					
			        
			        LatLng sponsAddress = new LatLng(Float.parseFloat(thisSponsor.latitude), Float.parseFloat(thisSponsor.longitude));
			        
			        // An icon value of a single space means no custom icon, and the default marker
			        // is used. Any other value is treated as an image URL: the marker starts with
			        // the default icon and IconTask swaps it in later.
			        if( !(thisSponsor.icon.equalsIgnoreCase(" ")))
			        {
			        	Marker sponsorMarker = mapView.addMarker(new MarkerOptions()
			        			.position(new LatLng(sponsAddress.latitude, sponsAddress.longitude))
			        			.title(thisSponsor.name)
			        			.snippet(thisSponsor.address + " " + thisSponsor.city + ", " + thisSponsor.state + " " + thisSponsor.zip));
			            IconTask it = new IconTask(thisSponsor.icon, sponsorMarker);
			            it.execute();
			        }
			        else
			        {
			        	mapView.addMarker(new MarkerOptions()
			        			.position(new LatLng(sponsAddress.latitude, sponsAddress.longitude))
			        			.title(thisSponsor.name)
			        			.snippet(thisSponsor.address + " " + thisSponsor.city + ", " + thisSponsor.state + " " + thisSponsor.zip));
			        }
				}
			}
		}
		
		/**
		 * A BitmapDrawable returns its own bitmap. Any other drawable is drawn into a new
		 * ARGB_8888 bitmap at its intrinsic size.
		 */
		public Bitmap drawableToBitmap(Drawable drawable)
		{
			    Bitmap bitmap;

			    if (drawable instanceof BitmapDrawable) {
			        bitmap = ((BitmapDrawable) drawable).getBitmap();
			    } else {
			        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
			                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			        Canvas canvas = new Canvas(bitmap);
			        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			        drawable.draw(canvas);
			    }

			    return bitmap;
		}
	  
		
		
		
	}
	
	
	/**
	 * Downloads one sponsor icon off the UI thread. It applies the icon in onPostExecute, because
	 * map markers may only be changed on the main thread. If the download fails, bmp stays null,
	 * and any exception from setIcon is caught, so the marker keeps the default icon.
	 */
	class IconTask extends AsyncTask<Void, Void, Void>
	{
	    Bitmap bmp;
	    String thisURL = "";
	    Marker marker;
	    
	   //Constructor
	    public IconTask(String url, Marker m)
	    {
	      thisURL = url;
	      marker = m;
	    }	    
	    
	    @Override
	    protected void onPreExecute()
	    {
	        super.onPreExecute();
	    } 
	    
	    @Override
	    protected Void doInBackground(Void... params) 
	    {
	        try 
	        { 
	          URL url = new URL(thisURL);
	          InputStream in = url.openConnection().getInputStream();
	          bmp = BitmapFactory.decodeStream(in);
	          in.close();
	        } 
	        catch(Exception e) 
	        { 
	          e.printStackTrace(); 
	        } 
	        return null;
	    }
	    
	    @Override
	    protected void onPostExecute(Void result)
	    {
	      super.onPostExecute(result);
	      try
	      {
	    	  marker.setIcon(BitmapDescriptorFactory.fromBitmap(bmp));
	      }
	      catch(Exception ex)
	      {
	        ex.printStackTrace();
	      }
	    }
	    
	  }    
	
}
