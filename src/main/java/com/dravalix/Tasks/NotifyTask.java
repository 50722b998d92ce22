package com.dravalix.Tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;
import com.dravalix.Web.WebService;
import com.dravalix.wlax.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers this device for text alerts about one division. All inputs come from the constructor,
 * and the varargs parameter is ignored.
 */
public class NotifyTask extends AsyncTask<Context, Integer, String> {

	private Context context;
	
	private String tournid, tyear, division;
	
	//Constructor with arguments

	public NotifyTask(String tournid, String year, String divcode, Context context) 
	{
		this.tournid = tournid;
		this.tyear = year;
		this.division = divcode;
		this.context = context;
	}



	@Override
	protected String doInBackground(Context... con) {
		SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.prefs_name), Context.MODE_PRIVATE); 
    	String deviceid = settings.getString("deviceid", "0");
    	
    	// A stored "0" means the device has no id yet. RegisterTask stores a real one under
    	// "deviceid".
    	if(deviceid.equalsIgnoreCase("0"))
    	{
    		GCMRegistrar.checkDevice(context);
    		GCMRegistrar.checkManifest(context);
    		GCMRegistrar.register(context, context.getString(R.string.gcmProject));
    		
    		// Registration does not hand back an id here. RegisterTask stores it once GCM answers,
    		// so the task reads the preference again each second, for up to a minute.
    		try {
    			//wait on the register to finish, then do the notify call
    			for (int n = 0; n < 60 && settings.getString("deviceid", "0").equalsIgnoreCase("0"); n++)
    				Thread.sleep(1000);
			} catch (Exception e) {}
			
			//now we *should* have a new deviceid
			deviceid = settings.getString("deviceid", "0");
    	}
    	
    	//now do the notify call since we have our deviceid
    	if(!deviceid.equalsIgnoreCase("0"))
    	{
    		String url = settings.getString("url", "https://www.sports-host.example/");
    		 
    		WebService webService = new WebService(url + "services/"
	 						 			+ context.getString(R.string.webserviceversion)
	 						 			+ "/JSon.asmx/RegisterTextForDivision");
	 	
    		Map<String, Object> oParams = new HashMap<String, Object>();
			
			oParams.put("tournid", tournid);
			oParams.put("tyear", tyear);
			oParams.put("userid", deviceid);
			oParams.put("division", division);
			oParams.put("teamid", "");
			oParams.put("type", "A");
			
			// The response is not read, and the task always returns null.
			webService.webInvoke("", oParams);
    	}
    	
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}
}
