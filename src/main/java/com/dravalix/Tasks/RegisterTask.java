/*
 * Sends this device's GCM registration id to the RegisterAndroidGCMWithLabel web method and stores
 * the id that the server returns as "deviceid" in the main preferences. NotifyTask polls that same
 * key while it waits for registration to finish. The request also carries the user id from the
 * current sport's preferences, the previously stored device id and a customer label. The outcome
 * is kept in resp: 1 when the reply was parsed and stored, -1 otherwise.
 */
package com.dravalix.Tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravalix.Objects.StringResp;
import com.dravalix.Web.WebService;
import com.dravalix.wlax.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RegisterTask extends AsyncTask<Context, Integer, String>
{
	Context ctx;
	String regId;
	int resp = 0;
	
	public RegisterTask(Context _ctx, String _regId)
	{
		ctx = _ctx;
		regId = _regId;
	}
	
	@Override
	public String doInBackground(Context... params) 
	{
		resp = registerUser(ctx, regId);

		return null;
	}

	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(String result) 
	{
		super.onPostExecute(result);
	}

	protected int registerUser(Context context, String regId) 
	{
		SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.prefs_name), Context.MODE_PRIVATE); 
    	// The sport preferences file is named by the "mySport" main preference, with "Baseball"
    	// used when that preference is unset.
    	SharedPreferences sportSettings = context.getSharedPreferences(settings.getString("mySport", "Baseball"), Context.MODE_PRIVATE); 
    	
		String url = settings.getString("url", "https://www.sports-host.example/");
		 
		WebService webService = new WebService(url + "services/"
			 			+ context.getString(R.string.webserviceversion)
			 			+ "/JSon.asmx/RegisterAndroidGCMWithLabel");
	
		String deviceId = settings.getString("deviceid", "0");
		
		Map<String, Object> oParams = new HashMap<String, Object>();
		
		oParams.put("userid", sportSettings.getString("userid", ""));
		oParams.put("deviceid", regId);
		oParams.put("id", deviceId);
		
		int customer = 0;
		// The customer string resource is formatted with the value 0.
		String pLabel = context.getString(R.string.customer,customer);		
		oParams.put("privatelabel", pLabel);
		
		String response = webService.webInvoke("", oParams);
		// Wrapping the raw reply in brackets lets Gson read it as a one-element list of
		// StringResp.
		response = "[" + response + "]";
		
		try
		{
			
			Type collectionType = new TypeToken<ArrayList<StringResp>>(){}.getType();
			Gson gson = new Gson();
			
			ArrayList<StringResp> replies;
			
			replies = gson.fromJson(response, collectionType);
			StringResp reply = replies.get(0);
			String sincDeviceId = reply.d;
			
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("deviceid", sincDeviceId);
			editor.commit();
		}
		catch(Exception e)
		{
			// Any parse failure leaves the stored deviceid unchanged. This includes a null reply,
			// which becomes "[null]" and fails on reply.d, and an empty reply, which becomes "[]"
			// and fails on get(0).
			return -1;
		}
		return 1;
	}
}
