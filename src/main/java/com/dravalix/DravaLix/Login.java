/*
 * Signs a user in for the selected sport and, on logout, clears the stored sign-in. onCreate
 * styles the screen, reads optional tournament, year and division extras, handles a logout request
 * and wires the forgot-login and login buttons. Pressing login starts a LoginTask whose background
 * step runs loginUser against the VerifyLoginIos service. loginUser stores or clears the user id
 * and name in the sport's preferences and returns 1 or -1. onPostExecute reports failure or opens
 * Main, registers the device again through RegisterTask in either case, and opens GameList when a
 * tournament id was passed in.
 */
package com.dravalix.DravaLix;

import android.app.ActivityOptions;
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
import com.dravalix.Controls.HeaderControl;
import com.dravalix.Objects.StringResp;
import com.dravalix.Tasks.RegisterTask;
import com.dravalix.Utilities.StringConverter;
import com.dravalix.Web.WebService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Login extends SincActivity {
	private String year;
	private String division;
	private String tournid;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
       
    	HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);
    	
	    SharedPreferences settings = getSharedPreferences(getString(R.string.prefs_name),MODE_PRIVATE);
	    String sport = settings.getString("mySport", "Baseball");
	    // The sport name "Baseball" is shown as "Baseball & Softball"; the preference value itself
	    // is left unchanged.
	    if (sport.equalsIgnoreCase("Baseball")){
	    	sport = "Baseball & Softball";
	    }
	    
	    String customer = getString(R.string.customer, 0);
	    
	    
		header.setHeaderText("Login");
		header.toggleLoading(false);
		
		Intent i = new Intent(this, Main.class);

		header.setButtonIntent(Login.this, i);
		
		Bundle b = this.getIntent().getExtras();
    	
    	// With no extras, b is null and the getString calls throw; the catch leaves the three
    	// fields null, which later stops the GameList start after login.
    	try {
    		tournid = b.getString("tournid");
    		year = b.getString("year");
    		division = b.getString("div");
    	}
    	catch (Exception ex) {
    	    

    	}
		
    	if (b != null){
	    	// A logout request removes userid and name from the sport's own preferences file, the
	    	// same keys loginUser writes.
	    	if (b.containsKey("logout")) {
	    		// Clear the stored login and re-register the device
	    		
	    	    SharedPreferences sportsettings = getSharedPreferences(settings.getString("mySport", "Baseball"), MODE_PRIVATE);
	    	    SharedPreferences.Editor editor = sportsettings.edit();
	    	    
	    	    editor.remove("userid");
	    	    editor.remove("name");
	    	    editor.commit();
	    	    
	    	    
	    	    // Read the reg code
 				SharedPreferences gcmsettings = getSharedPreferences("c2dmPref", Context.MODE_PRIVATE);
 				// The device registration key comes from the separate "c2dmPref" file and is empty
 				// when none was saved; RegisterTask runs with it either way.
 				String deviceId = gcmsettings.getString("registrationKey", "");		    			
 				RegisterTask rTask = new RegisterTask(this, deviceId);
 				rTask.execute(Login.this);
	    	}
    	}

    	TextView tvTitle = (TextView)findViewById(R.id.tvLoginTitle);    	
    	tvTitle.setTypeface(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.thinFont)));
    	
    	Button btnForgot = (Button)findViewById(R.id.BtnForgot);
    	btnForgot.setTypeface(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.boldFont)));
    	btnForgot.setTextSize(16);
    	
    	// Open the forgot-login screen
		btnForgot.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
        		Intent i = new Intent(v.getContext(), ForgotLogin.class);
                
				v.getContext().startActivity(i,
						ActivityOptions.makeCustomAnimation(v.getContext(), R.anim.animation_slideup, R.anim.animation_slideupout).toBundle());
			}
		});	
            	
		Button btn = (Button) findViewById(R.id.BtnLogin);
	    // An empty customer string gives a sport-specific label such as "Login to Baseball &
	    // Softball"; any other value gives "LOGIN".
	    if (customer.equalsIgnoreCase("")){
	    	btn.setText("Login to " + sport);
	    }
	    else {
	    	btn.setText("LOGIN");
	    }
	    
		btn.setTextSize(22);
		btn.setTypeface(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.boldFont)));
		
        btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);

				header.toggleLoading(true);
				
				bgLoginTask = new LoginTask(v.getContext()); 
				bgLoginTask.execute(v.getContext());				
			}
		});	    
    }

    protected LoginTask bgLoginTask;
    protected class LoginTask extends AsyncTask<Context, Integer, String> {
    	Context ctx;
    	/**
    	 * loginUser's result: 0 until the background step ends, then 1 for success or -1 for a
    	 * rejected login or any error.
    	 */
    	int resp=0;
    	protected RegisterTask rTask;

		public LoginTask(Context context){
			ctx = context;
		}
		
		@Override
		protected String doInBackground(Context... params) {
			resp = loginUser();
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		    SharedPreferences settings = getSharedPreferences(getString(R.string.prefs_name),MODE_PRIVATE);
		    String sport = settings.getString("mySport", "Baseball");

		    // Both -1 and the initial 0 count as failure.
		    if (resp<=0){
		    	if (sport.equalsIgnoreCase("Baseball")){
		    		sport = "Baseball & Softball";
		        }
		    	
		    	TextView tvE = (TextView)findViewById(R.id.tvError);
		    	tvE.setText("Invalid login for " + sport);
		    }
		    else {
		    	TextView tvE = (TextView)findViewById(R.id.tvError);
		    	tvE.setText("");
		    	
		    	Intent i = new Intent(ctx, Main.class);
		    	startActivity(i);
		    }
		    
				// Read the reg code
				SharedPreferences gcmsettings = getSharedPreferences("c2dmPref", MODE_PRIVATE);
				String deviceId = gcmsettings.getString("registrationKey", "");		    			
				// Registration runs after every attempt, success or failure, with the key read
				// from the "c2dmPref" file.
				rTask = new RegisterTask(ctx, deviceId);
				rTask.execute(ctx);

	        HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);
			header.toggleLoading(false); 	
			
			
			// Only a successful login that was opened with a tournament id goes on to GameList,
			// with the tournament id, year and division passed as strings.
			if (resp == 1 && tournid != null){
				Intent i = new Intent(ctx, GameList.class);
				Bundle b = new Bundle();
					
				b.putString("tournid", tournid);
				b.putString("year", year);
				b.putString("div", division);
				i.putExtras(b);
					
				startActivity(i);
			}
		}
		
    }

    protected int loginUser(){
	    SharedPreferences settings = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
		SharedPreferences sportSettings = getSharedPreferences(settings.getString("mySport", "Baseball"), MODE_PRIVATE);
		String url = settings.getString("url", "https://www.scores-site.example/");
		WebService webService = new WebService(url + "services/" + this.getString(R.string.webserviceversion) + "/JSon.asmx/VerifyLoginIos");
		
		EditText etUser = (EditText)findViewById(R.id.EditUserId);
		EditText etPass = (EditText)findViewById(R.id.EditPassword);
		
	    Map<String , Object> oParams = new HashMap<String, Object>();
		oParams.put("userId", etUser.getText());
		
		StringConverter converter = new StringConverter();
		String encryptedPass = converter.passToCode(etPass.getText().toString());
		oParams.put("code", encryptedPass);

	    int r = 0;
	    try{
	        // The reply is wrapped in brackets so a single JSON object parses as a one-element
	        // list of StringResp.
	        String response = "[" + webService.webInvoke("", oParams) + "]"; 
	        
		    Type collectionType = new TypeToken<ArrayList<StringResp>>(){}.getType();
		    List<StringResp> lst = new Gson().fromJson(response, collectionType);
		    StringResp l = lst.get(0);
		    
		    String userid = l.StripUserId(l.d);
		    
		    // A reply of "FAILED", in any letter case, clears the stored user; any other reply is
		    // taken as success.
		    if (l.d.equalsIgnoreCase("FAILED")){
		    	r=-1;
		    	SharedPreferences.Editor editor = sportSettings.edit();
	    	    editor.remove("userid");
		   		editor.remove("name");
		   		editor.commit();
		    }
		    else {
		    	r=1;
		    	// set the userid in the preferences
		    	SharedPreferences.Editor editor = sportSettings.edit();
		   		// The stored user id is the passToCode form of the value taken from the reply, not
		   		// the raw value; the name comes from the reply's name field.
		   		editor.putString("userid", converter.passToCode(userid));
		   		editor.putString("name", l.name);
		   		editor.commit();
		    }
	    }  catch (Exception ex) { r=-1; Log.d("Error: ", ex.getMessage()); }
		return r;
	}
    
}
