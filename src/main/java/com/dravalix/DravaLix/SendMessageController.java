/*
 * Lets the user type a message for a tournament and send it to the web service. onCreate keeps the
 * tournament id and Tournament object from the intent extras, and each tap on the send button
 * starts a new SendMessageTask. The task's background step posts the EditText contents together
 * with the stored user id. Its main-thread step then either shows a failure toast or opens
 * EventDetails for the same tournament.
 */
package com.dravalix.DravaLix;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravalix.Objects.StringResp;
import com.dravalix.Objects.Tournament;
import com.dravalix.Utilities.StoredPrefs;
import com.dravalix.Web.WebService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendMessageController extends SincActivity {
	String tournid;
	Tournament thisTourn;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_message);
        
        Bundle b=this.getIntent().getExtras();
        tournid=b.getString("tournid");
        thisTourn=(Tournament)b.getSerializable("tourn");
        
        Button btnSendText=(Button)findViewById(R.id.btnSendText);
    
        
    	
        btnSendText.setOnClickListener(new Button.OnClickListener() {
    		public void onClick(View view){
              	SendMessageTask bgTask = new SendMessageTask(view.getContext(), tournid);
		             bgTask.execute(view.getContext());
    		}
    	});
        
      
	}
	protected class SendMessageTask extends AsyncTask<Context, Integer, String> {
		
		Context ctx;
		String resp="";
		String tournId="";
		public SendMessageTask(Context c, String tournId){
			ctx=c;
			this.tournId=tournId; 
			
		}
			
		private String sendMessage()
		{
			EditText etSendText=(EditText)findViewById(R.id.etSendText);
			// The endpoint base is the stored "url" preference plus the service version path; the
			// method name is passed separately to webInvoke.
			String url=StoredPrefs.GetMainPref(ctx,"url")+"services/"+getString(R.string.webserviceversion)+"/JSon.asmx/";
			Map<String, Object> oParams = new HashMap<String, Object>();
			oParams.put("userId", StoredPrefs.GetSportPref(ctx,"userid"));
			oParams.put("tournId", tournId);
			oParams.put("message",etSendText.getText());
			
			WebService webService = new WebService(url);
			
			String response="";
	        try{
	        	// The reply is wrapped in brackets so Gson can read a single JSON object as a
	        	// one-element list of StringResp, whose d field holds the answer.
	        	response="["+webService.webInvoke("SendEventMessage",oParams)+"]";
				Type collectionType = new TypeToken<ArrayList<StringResp>>(){}.getType();
				List<StringResp> lst=new Gson().fromJson(response, collectionType);
				StringResp l=lst.get(0);
		        response=l.d;
	        	
	        } catch(Exception e){ response=""; }
	        return response;
		}
		@Override
		protected String doInBackground(Context... params) {
			resp=sendMessage();
	        return null;
		}
		
		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(String result) {
			// A failed send ("" in resp) stays on this screen with the text kept.
			super.onPostExecute(result);
			if ("".equals(resp)) {
				Toast.makeText(ctx, "Your message could not be sent", Toast.LENGTH_LONG).show();
				return;
			}
            // On success the event details screen opens with the same tournid and Tournament, so
            // it can show that event again.
            Intent i=new Intent(ctx,EventDetails.class);
	        Bundle b=new Bundle();
	      	b.putString("tournid", tournId);
	        b.putSerializable("tourn",thisTourn);    
	    	i.putExtras(b);
	    	ctx.startActivity(i,
	        		ActivityOptions.makeCustomAnimation(ctx, R.anim.animation_enter, R.anim.animation_leave).toBundle());
	    }
	}
}
