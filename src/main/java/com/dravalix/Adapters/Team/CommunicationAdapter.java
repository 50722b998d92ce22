/*
 * Renders each team post as a list row with author, date, linkified text, an optional image and
 * three buttons, and turns button presses into screen launches or saved replies. getView builds
 * the row and picks the reply button's label from the post's rsvp kind, the team's access level
 * and the stored response. The click handler later branches on that same label text. Replies go
 * through showRSVPDialog or straight into SaveTrackingTask, which posts them to the web service on
 * a background thread. Images load through a DrawableManager held in a static field that every
 * instance of this adapter shares.
 */
package com.dravalix.Adapters.Team;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravalix.Objects.Post.Post;
import com.dravalix.Objects.StringResp;
import com.dravalix.Objects.Team;
import com.dravalix.Objects.Teams.Person;
import com.dravalix.DravaLix.Team.PostDetails;
import com.dravalix.DravaLix.Team.Tracking;
import com.dravalix.Utilities.DrawableManager;
import com.dravalix.Utilities.StoredPrefs;
import com.dravalix.Web.WebService;
import com.dravalix.wlax.R;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunicationAdapter extends ArrayAdapter<Post> {
	Context context;
	String response;
	int resource;
	Team thisTeam;
	Typeface mFont;
	/**
	 * Defaults only; the constructor overwrites both with the display's pixel size.
	 */
	int screenWidth = 300;
	int screenHeight=300;

	/**
	 * Static, so all instances share one loader; it is created on first construction and cleared
	 * by ReleaseDrawables.
	 */
	public static DrawableManager manager = null;

	/**
	 * Optional touch listener attached to every row; null leaves rows without one.
	 */
	private View.OnTouchListener listener;
	
	public CommunicationAdapter(Context context, int resource,
			List<Post> items, Team _team, View.OnTouchListener _listener) {
		super(context, resource, items);
		this.resource = resource;
		this.context = context;
		this.thisTeam = _team;
		mFont = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.boldFont));
	
		// A loader is created only when none exists, so a later adapter reuses the one already
		// shared.
		if (manager == null)
			manager = new DrawableManager();
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metrics);
		
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		
		listener = _listener;
	}

	

	/**
	 * Builds a fresh row on every call instead of reusing convertView, so each row gets its own
	 * buttons and listeners bound to this position's post. The row's tag is set to the post id,
	 * which any code holding the view, such as the touch listener, can read.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Post item = getItem(position);
		RelativeLayout postView = new RelativeLayout( getContext() );
		String inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService( inflater );
		vi.inflate( resource, postView, true );
		if (listener!=null)
			postView.setOnTouchListener(listener);
		
		postView.setTag(item.postId);
		
		
		TextView tvDate = (TextView) postView.findViewById(R.id.tvDate);
		TextView tvName = (TextView) postView.findViewById(R.id.tvName);
		TextView tvPost = (TextView) postView.findViewById(R.id.tvPost);
		ImageView ivAuthor = (ImageView) postView.findViewById(R.id.ivAuthor);
		
		ImageView ivImage = (ImageView) postView.findViewById(R.id.ivImage);
		
		Button btnViewComments = (Button) postView.findViewById(R.id.btnViewComments);
		Button btnRSVP = (Button) postView.findViewById(R.id.btnRSVP);
		Button btnComment = (Button) postView.findViewById(R.id.btnComment);
		
		// The same pattern parses createdate and formats it back, so a well-formed date shows
		// unchanged, in 12-hour time with an AM/PM marker.
		SimpleDateFormat  dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
		Date convertedDate = new Date();
	    // If createdate doesn't match the pattern, the stack trace is printed and convertedDate
	    // keeps the current time, so the row shows the moment it was drawn.
	    try {
	        convertedDate = dateFormat.parse(item.createdate);
	    } catch (ParseException e) {
	        e.printStackTrace();
	    }
		
	    Calendar cal = Calendar.getInstance();
	    cal.setTime(convertedDate);

		
		
	    // Turn escaped "\n" sequences from the server into real line breaks
	    item.message = item.message.replaceAll("\\\\n", "\\\n");
	    
	    tvDate.setText( dateFormat.format(cal.getTime()));
		tvName.setText( item.author);
		tvPost.setText(item.message);
		Linkify.addLinks(tvPost, Linkify.WEB_URLS|Linkify.EMAIL_ADDRESSES|Linkify.PHONE_NUMBERS|Linkify.MAP_ADDRESSES);
		tvPost.setMinLines(2);
		// An empty photo string leaves ivAuthor with the layout's default image.
		if (!item.photo.equalsIgnoreCase(""))
			manager.fetchDrawableOnThread(item.photo, ivAuthor);
		
		// With an image, a large spinner with 10px margins is placed below the text and above the
		// comments button, then handed to the loader along with ivImage. Without one, ivImage is
		// shrunk to 10 by 10 below the text.
		if (!item.image.equalsIgnoreCase("")){
			RelativeLayout rlPost = (RelativeLayout) postView.findViewById(R.id.rlPost);
			ProgressBar progressBar = new ProgressBar(context, null,	android.R.attr.progressBarStyleLarge);
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(10, 10, 10, 10);			
			lp.addRule(RelativeLayout.BELOW, tvPost.getId());			
			lp.addRule(RelativeLayout.ABOVE, btnViewComments.getId());
			progressBar.setLayoutParams(lp);
			
			rlPost.addView(progressBar);
			
			manager.fetchDrawableOnThread(item.image, ivImage, progressBar);
			ivImage.setVisibility(View.VISIBLE);
		}else{
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(10, 10);
			layoutParams.addRule(RelativeLayout.BELOW, tvPost.getId());
			ivImage.setLayoutParams(layoutParams);
		}
		
		tvDate.setTypeface( mFont);
		tvName.setTypeface( mFont);
		tvPost.setTypeface( mFont);
				
		// accessLevel must be numeric text; anything else throws NumberFormatException and the row
		// is not built.
		int accessLevel = Integer.parseInt( thisTeam.accessLevel);
			// A count of "0" keeps the button label from the layout.
			if (!item.commentCnt.equalsIgnoreCase("0"))
				btnViewComments.setText("View Comments (" + item.commentCnt + ")");
		
		// rsvp "0" hides the button, "1" is a YES/NO/MAYBE reply and "2" is a view confirmation.
		// Any other value leaves the button as the layout defines it.
		if (item.rsvp.equalsIgnoreCase("0")){
			btnRSVP.setVisibility(View.GONE);
		}else if (item.rsvp.equalsIgnoreCase("1")){
			// Level 4 sees an "RSVPs" button that opens the tracking screen. Levels 1 and 2 see
			// the stored reply, where athResponse 1, 2 and 3 map to YES, NO and MAYBE and anything
			// else shows N/A. Any other level hides the button.
			if (accessLevel>0){
				if (accessLevel==4){
					btnRSVP.setVisibility(View.VISIBLE);
					btnRSVP.setText("RSVPs");
				}else if (accessLevel==2 || accessLevel==1){
					btnRSVP.setVisibility(View.VISIBLE);
					btnRSVP.setText("RSVP: N/A");
					if (item.athResponse.equalsIgnoreCase("1"))
						btnRSVP.setText("RSVP: YES");
					else if (item.athResponse.equalsIgnoreCase("2"))
						btnRSVP.setText("RSVP: NO");
					else if (item.athResponse.equalsIgnoreCase("3"))
						btnRSVP.setText("RSVP: MAYBE");
				}else
					btnRSVP.setVisibility(View.GONE);
			}else
				btnRSVP.setVisibility(View.GONE);
		}else if (item.rsvp.equalsIgnoreCase("2")){
			btnRSVP.setVisibility(View.VISIBLE);
			if (accessLevel>0){
				if (accessLevel==4)
    				btnRSVP.setText("CONFIRMATIONS");
    			else{
    				btnRSVP.setText("CONFIRM VIEWED");
    				// athResponse must be numeric here too; a value above 3, such as the 4 this
    				// adapter saves on confirm, shows CONFIRMED.
    				int resp = Integer.parseInt(item.athResponse);
        			if (resp>3)
        				btnRSVP.setText("CONFIRMED");
    			}    				
			}else
				btnRSVP.setVisibility(View.GONE);
		}
		
		// Both buttons open the same details screen, with the team and the post as serializable
		// extras.
		btnViewComments.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				Intent i = new Intent(context, PostDetails.class);
				Bundle b = new Bundle();
				b.putSerializable("team", thisTeam );
				b.putSerializable("post", item );
				i.putExtras(b);
				context.startActivity(i,  ActivityOptions.makeCustomAnimation(context, R.anim.animation_enter, R.anim.animation_leave).toBundle());
			}
		});
			btnComment.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {
					Intent i = new Intent(context, PostDetails.class);
					Bundle b = new Bundle();
					b.putSerializable("team", thisTeam );
					b.putSerializable("post", item );
					i.putExtras(b);
					context.startActivity(i,  ActivityOptions.makeCustomAnimation(context, R.anim.animation_enter, R.anim.animation_leave).toBundle());
				}
			});
		
		// The handler decides by the button's current text, which getView and the dialogs set.
		// "RSVPs" must be tested before startsWith("RSVP"), since it starts with that prefix too:
		// "RSVPs" opens tracking, while "RSVP: NO" falls through to the reply dialog.
		btnRSVP.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(final View view) {
				if (btnRSVP.getText().toString().equalsIgnoreCase("RSVPs")
						|| btnRSVP.getText().toString().equalsIgnoreCase("CONFIRMATIONS")){
					Intent i = new Intent(context, Tracking.class);
					Bundle b = new Bundle();
					b.putSerializable("team", thisTeam );
					b.putSerializable("post", item );
					i.putExtras(b);
					context.startActivity(i,  ActivityOptions.makeCustomAnimation(context, R.anim.animation_enter, R.anim.animation_leave).toBundle());
				}
				else if (btnRSVP.getText().toString().startsWith("RSVP")){
					
					// Level "1" first picks an athlete from the team list, and the chosen entry's
					// userid becomes the reply's athId; other levels reply for themselves with
					// "USER".
					if (thisTeam.accessLevel.equalsIgnoreCase("1")){
					
						final ArrayList<Person> athletes = new ArrayList<Person>();
		    			for(int i=0;i<thisTeam.athletes.size();i++){
		    				athletes.add( thisTeam.athletes.get(i));
		    			}
		    			
						// The names array follows the athletes list order, so the dialog's which
						// index selects the matching person.
						final CharSequence[] items = new String[athletes.size()];
		    			for(int i=0;i<athletes.size();i++){    				
		    				items[i]= athletes.get(i).name;
		    			}
						
		    			final View thisView = view;
						AlertDialog.Builder builder = new AlertDialog.Builder( view.getContext());
						builder.setTitle("RSVP for:");
						builder.setSingleChoiceItems(items, -1,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										showRSVPDialog(item, thisView,btnRSVP,athletes.get(which).userid);
										dialog.cancel();
									}
								});
						
						AlertDialog dialog = builder.create();
						dialog.show();						
					}else{
						showRSVPDialog(item, view, btnRSVP, "USER");
					}
					
				}else if (!btnRSVP.getText().toString().equalsIgnoreCase("CONFIRMED")){
					if (thisTeam.accessLevel.equalsIgnoreCase("1")){
						final ArrayList<Person> athletes = new ArrayList<Person>();
		    			for(int i=0;i<thisTeam.athletes.size();i++){
		    				athletes.add( thisTeam.athletes.get(i));
		    			}
		    			
						final CharSequence[] items = new String[athletes.size()];
		    			for(int i=0;i<athletes.size();i++){    				
		    				items[i]= athletes.get(i).name;
		    			}
		    			
		    			
						AlertDialog.Builder builder = new AlertDialog.Builder( view.getContext());
						builder.setTitle("Confirm viewed for:");
						builder.setSingleChoiceItems(items, -1,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {									
										// In the picker path the label is left unchanged, so the
										// button can be used again for another athlete.
										SaveTrackingTask saveTracking = new SaveTrackingTask(context, item, athletes.get(which).userid,"4");
										saveTracking.execute(context);
										Toast.makeText(context, "Saving response", Toast.LENGTH_SHORT).show();
										dialog.cancel();
									}
								});
						AlertDialog dialog = builder.create();
						dialog.show();						
					}else{
						// The label switches to CONFIRMED at once, before the background save
						// finishes, so a second tap does nothing.
						SaveTrackingTask saveTracking = new SaveTrackingTask(context, item, "USER","4");
						saveTracking.execute(context);
						Toast.makeText(context, "Saving response", Toast.LENGTH_SHORT).show();
						btnRSVP.setText("CONFIRMED");
					}
				}					
			}
		});

		btnComment.setTypeface(mFont);
		btnViewComments.setTypeface(mFont);
		btnRSVP.setTypeface(mFont);
		
		return postView;
	}
	
	/**
	 * Clears the static loader for every instance; the next constructor call creates a new one.
	 */
	public void ReleaseDrawables(){
		manager = null;
	}
	
	
	/**
	 * Shows YES/NO/MAYBE/CANCEL, and for any choice but CANCEL saves reply index+1 for forUser and
	 * updates the label to match. For example, picking NO (index 1) saves "2" and shows "RSVP:
	 * NO", the same text getView builds for athResponse "2".
	 */
	private void showRSVPDialog(final Post item, View view, final Button btnRSVP, final String forUser){
		
		final CharSequence[] items = { "YES","NO","MAYBE","CANCEL"};
		AlertDialog.Builder builder = new AlertDialog.Builder( view.getContext());
		builder.setTitle("Please RSVP");
		builder.setSingleChoiceItems(items, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The last entry is CANCEL; the others map to replies 1..3
						if (which<3){
							SaveTrackingTask saveTracking = new SaveTrackingTask(context, item, forUser,Integer.toString(which+1));
							saveTracking.execute(context);
							Toast.makeText(context, "Saving RSVP", Toast.LENGTH_SHORT).show();
							btnRSVP.setText("RSVP: " + items[which]);
						}
						dialog.cancel();
					}
				});
		
		AlertDialog dialog = builder.create();
		dialog.show();						
		
		SaveTrackingTask saveTracking = new SaveTrackingTask(context, item, "USER","4");
		saveTracking.execute(context);
		Toast.makeText(context, "Saving response", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Sends one reply to the server off the UI thread; the constructor takes the post, the target
	 * athlete id or "USER", and the reply code.
	 */
	protected class SaveTrackingTask extends AsyncTask<Context, Integer, String> {

		Context ctx;
		Post thisPost;
		String forUser,userResponse = "";

		public SaveTrackingTask(Context c, Post p, String forUser, String rsp) {
			ctx = c;
			thisPost = p;
			this.forUser = forUser;
			userResponse = rsp;
		}

		/**
		 * Builds the service address from the stored "url" preference, with a default when it is
		 * unset, plus the service version string. It sends userId, postId, reply, athId and a
		 * fixed responseId of "USER" to AddUserReply. Any exception, including a failed call or an
		 * empty reply list, is logged and leaves the result as an empty string.
		 */
		private String saveTracking(){
			SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.prefs_name), 0);
	    	String url = settings.getString("url", "https://www.teamsite.example/");

			WebService webService = new WebService(url + "services/" + ctx.getString(R.string.webserviceversion) + "/Teams.asmx/" );
			Map<String,Object> oParams = new HashMap<String,Object>();
			 
	       	oParams.put("userId", StoredPrefs.GetSportPref(ctx, "userid"));
	       	oParams.put("postId", thisPost.postId);
	       	oParams.put("reply", userResponse);
	       	oParams.put("responseId", "USER");
	       	oParams.put("athId", forUser);
	       			
	       	
			String d= "";
			try{
				String response = webService.webInvoke("AddUserReply",oParams);
				response = webService.parseDotNetJSon(response);

				Type collectionType = new TypeToken<ArrayList<Person>>() {
	            }.getType();
				Gson gson = new Gson();
				
				List<StringResp> resp = (List<StringResp>) gson.fromJson(response, collectionType);
				d = resp.get(0).d;

			}catch(Exception e){
				Log.d("Error: ",e.getMessage());
			}
			
			return d;
		}

		@Override
		protected String doInBackground(Context... ctxs) {
			saveTracking();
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
}
