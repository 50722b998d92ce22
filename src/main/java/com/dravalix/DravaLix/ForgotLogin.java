/*
 * Lets the user request login details by email. Tapping the login button starts a ForgotLoginTask,
 * which shows a progress dialog and runs sendLoginEmail on a worker thread. That call sends the
 * entered email to the service's RequestLogin method and returns the reply text, or "Failed".
 * onPostExecute then shows the result in tvResponse. Cancel goes back to Login with a slide-down
 * animation.
 */
package com.dravalix.DravaLix;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravalix.Objects.StringResp;
import com.dravalix.Web.WebService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForgotLogin extends Activity {
	ProgressDialog dialog;
	ForgotLoginTask bgTask; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_login);
		
		// Actions taken on button click
		Button btnCancelFilter = (Button) findViewById(R.id.btnCancelFilter);
        btnCancelFilter.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            Intent i = new Intent(v.getContext(), Login.class);
	            // The custom animation pair slides this screen out downward as Login appears.
	            v.getContext().startActivity(i, ActivityOptions.makeCustomAnimation(v.getContext(), R.anim.animation_slidedown, R.anim.animation_slidedownout).toBundle());
	        }
	    });
        
        // Style Labels
        TextView tvEmail = (TextView) findViewById(R.id.tvEmail);
	  	  // The typeface is loaded from the asset file named by the boldFont string resource.
	  	  tvEmail.setTypeface(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.boldFont)));
	  	  tvEmail.setTextSize(18);
	  	  
	  	  // Style Buttons and add Actions for on click
	  	  Button btnLogin = (Button) findViewById(R.id.btnLogin);
	  	  btnLogin.setTypeface(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.boldFont)));
	  	  btnLogin.setTextSize(18);
	  	  btnLogin.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		      	  // A new task is made on each tap because an AsyncTask instance can be executed
		      	  // only once.
		      	  bgTask = new ForgotLoginTask(v.getContext());
		          bgTask.execute();
		        }
		   });
	  	  
	}
	
	protected class ForgotLoginTask extends AsyncTask<Context, Integer, String> {
		/**
		 * Set in doInBackground and read in onPostExecute to fill tvResponse.
		 */
		String resp;
		Context ctx;
		 public ForgotLoginTask(Context context){
			 ctx = context;
		 }
		 
	     @Override
	     protected String doInBackground(Context ... params) {
		    	 resp = sendLoginEmail();
		    	 dialog.dismiss();
	    	 return null;
	     }

	     @Override
	     protected void onPreExecute() {
	         super.onPreExecute();
        	 dialog = new ProgressDialog(ctx); 
        	 // ProgressDialog.show creates and displays the dialog, and this instance is the one
        	 // dismissed later.
        	 dialog = ProgressDialog.show(ctx, "Checking Email", "Please wait...", true);
	     }
	
	     @Override
	     protected void onPostExecute(String result) {
	         dialog.dismiss();
	         super.onPostExecute(result);
	         
	         TextView tvResponse = (TextView) findViewById(R.id.tvResponse);
	         tvResponse.setText(resp);
	     }
	}
	
	protected String sendLoginEmail(){
		SharedPreferences settings = getSharedPreferences(getString(R.string.prefs_name), 0);
		getSharedPreferences(settings.getString("mySport", "Baseball"), 0);
		String url = settings.getString("url", "https://www.eventsite.example/");
		// The path stops at "JSon.asmx/", and the method name "RequestLogin" is passed to
		// webInvoke below.
		WebService webService = new WebService(url + "services/" + getString(R.string.webserviceversion) + "/JSon.asmx/");
		EditText etEmail = (EditText) findViewById(R.id.etEmail);
		
		Map<String, Object> oParams = new HashMap<String, Object>();
		oParams.put("email", etEmail.getText());
		String s;
    	try {
    		// Brackets turn the single reply into a one-element JSON array. For example, {…}
    		// becomes [{…}], so it parses as a list of StringResp.
    		String response = "[" + webService.webInvoke("RequestLogin", oParams) + "]";
    		// Deserialize the response with Gson into our object list
    		Type collectionType = new TypeToken<ArrayList<StringResp>>(){}.getType();
    		List<StringResp> lst = new Gson().fromJson(response, collectionType);
    		StringResp l = lst.get(0);
    		// The text shown is whatever StringResp.toString returns for the first element.
    		s = l.toString();
    	}catch (Exception e) {
    		Log.d("Error: ", e.toString());
    		// Any failure, whether network, parse or an empty list, is reported to the user as
    		// "Failed".
    		s = "Failed";
    	}
		return s;
	}
}
