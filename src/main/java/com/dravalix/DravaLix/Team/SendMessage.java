/*
 * Lets the user write an email or text to the people passed in with a team, and sends it through a
 * web service on a background task. onCreate reads the team and people list from the intent extras
 * and wires the type buttons to the shared msgType field. It checks the input and then starts a
 * SendMessageTask, whose background step calls sendMessage and keeps the reply string in the
 * task's resp field. onPostExecute then trims the people list by the chosen type. It returns to
 * the roster when no one is left, or refreshes the shown list otherwise.
 */
package com.dravalix.DravaLix.Team;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravalix.Adapters.Team.PeopleToContactAdapter;
import com.dravalix.Controls.HeaderControl;
import com.dravalix.Controls.SegmentedGroup;
import com.dravalix.Objects.StringResp;
import com.dravalix.Objects.Team;
import com.dravalix.Objects.Teams.Person;
import com.dravalix.DravaLix.R;
import com.dravalix.DravaLix.SincActivity;
import com.dravalix.Utilities.StoredPrefs;
import com.dravalix.Web.WebService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendMessage extends SincActivity {

	/**
	 * Built over the people list; it is only notified after onPostExecute removes entries from
	 * that list.
	 */
	PeopleToContactAdapter adapter;
	SendMessageTask bgTask;
	Team thisTeam;
	ArrayList<Person> people = null;
	/**
	 * "E" for email or "T" for text, matching the default email button; validation, sendMessage
	 * and the removal loop all read it.
	 */
	String msgType = "E";

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_sendmessage);

		HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);
		header.setHeaderText("Send Message");
		header.setButtonBack(this, null);

		Bundle b = getIntent().getExtras();
		thisTeam = (Team)b.getSerializable("team");
		// The same list object is shown by the adapter and trimmed after sending, so the screen
		// shows whoever is still left.
		people = (ArrayList<Person>)b.getSerializable("people");

		SegmentedGroup segType = (SegmentedGroup) findViewById(R.id.segType);
		segType.setTintColor(getResources().getColor(R.color.sincGreen));

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point(); display.getSize(size);
		int width = size.x;
		float scale = getResources().getDisplayMetrics().density;
		// Converts 20dp to pixels with rounding. For a 1080px screen at density 3: totPad =
		// (int)60.5 = 60, so each button gets (1080 - 60) / 2 = 510px.
		int totPad = (int) (20 * scale + 0.5f);
		int rbWidth = (width-totPad)/2;
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(rbWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		RadioButton rbEmail = (RadioButton)findViewById(R.id.rbEmail);
		RadioButton rbText = (RadioButton)findViewById(R.id.rbText);
		rbEmail.setLayoutParams(llParams);
		rbText.setLayoutParams(llParams);

		Button btnSend = (Button)findViewById(R.id.btnSend);

		final TextView tvSubject = (TextView)findViewById(R.id.tvSubject);
		final TextView tvMessage = (TextView)findViewById(R.id.tvMessage);
		TextView tvRecipients = (TextView)findViewById(R.id.tvRecipients);

		final EditText etSubject = (EditText)findViewById(R.id.etSubject);

		Typeface mFont = StoredPrefs.getFont(this, "bold");
		tvSubject.setTypeface(mFont);
		tvMessage.setTypeface(mFont);
		tvRecipients.setTypeface(mFont);
		btnSend.setTypeface(mFont);
		rbEmail.setTypeface(mFont);
		rbText.setTypeface(mFont);

		rbEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				msgType = "E";
				// Email needs a subject, so picking it shows the subject label and field again.
				tvSubject.setVisibility(View.VISIBLE);
				etSubject.setVisibility(View.VISIBLE);
				tvMessage.setText("Message:");
			}
		});

		rbText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				msgType = "T";
				// INVISIBLE rather than GONE keeps the subject row's space, so the layout does not
				// shift when switching types.
				tvSubject.setVisibility(View.INVISIBLE);
				etSubject.setVisibility(View.INVISIBLE);
				tvMessage.setText("Text Message (limit to 160 chars)");
			}
		});

		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText etSubject = (EditText)findViewById(R.id.etSubject);
				EditText etMessage = (EditText)findViewById(R.id.etMessage);
				String subject = etSubject.getText().toString();
				String message = etMessage.getText().toString();
				// A subject is required only for email; a text with no subject goes straight on to
				// the message check.
				if (subject.length() == 0 && msgType.equalsIgnoreCase("E")) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
					alertDialogBuilder.setTitle("Missing Information");
					alertDialogBuilder.setNegativeButton("Close", null);
					alertDialogBuilder.setMessage("Please enter the subject for your message").setCancelable(true);
					AlertDialog alertDialog = alertDialogBuilder.create(); alertDialog.show();
				} else if (message.length() == 0) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
					alertDialogBuilder.setTitle("Missing Information");
					alertDialogBuilder.setNegativeButton("Close", null);
					alertDialogBuilder.setMessage("Please enter your message").setCancelable(true);
					AlertDialog alertDialog = alertDialogBuilder.create(); alertDialog.show();
				} else {
					// A new task is built on every valid click because an AsyncTask instance can
					// only be executed once.
					bgTask = new SendMessageTask(v.getContext());
					bgTask.execute(v.getContext());
				}
			}
		});

		// accessLevel must be a numeric string or parseInt throws; onPostExecute reads the same
		// value again to choose staff or team flags.
		int accessLevel = Integer.parseInt(thisTeam.accessLevel);
		adapter = new PeopleToContactAdapter(this, R.layout.team_template_peopletocontact, people, accessLevel);
		ListView lvRecipients = (ListView)findViewById(R.id.lvRecipients);
		lvRecipients.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private String sendMessage() {
		EditText etSubject = (EditText)findViewById(R.id.etSubject);
		EditText etMessage = (EditText)findViewById(R.id.etMessage);
		String subject = etSubject.getText().toString();
		String message = etMessage.getText().toString();

		// Joins every userid with underscores, for example 12, 40 and 7 become "12_40_7"; the
		// first entry is read directly, so the list must hold at least one person.
		String recipients = people.get(0).userid;
		for (int i=1; i<people.size(); i++) {
			recipients += "_" + people.get(i).userid;
		}
		// Only the service base is built here; the method name SendTeamMessage is passed to
		// webInvoke separately.
		String url = StoredPrefs.GetMainPref(this, "url") + "services/" + getString(R.string.webserviceversion) + "/Teams.asmx/";
		Map<String, Object> oParams = new HashMap<String, Object>();
		oParams.put("fromId", StoredPrefs.GetSportPref(this, "userid"));
		oParams.put("teamId", thisTeam.teamId);
		oParams.put("recipients", recipients);
		oParams.put("subject", subject);
		oParams.put("message", message);
		oParams.put("msgType", msgType);
		WebService webService = new WebService(url);
		String response = "";
		try {
			// The reply is wrapped in brackets so Gson can read a single object as a one-element
			// list, whose d field becomes the result. A failed call or parse gives "".
			response = "[" + webService.webInvoke("SendTeamMessage", oParams) + "]";
			Type collectionType = new TypeToken<ArrayList<StringResp>>() {}.getType();
			List<StringResp> thisResp = new Gson().fromJson(response, collectionType);
			response = thisResp.get(0).d;
		} catch (Exception ex) { response = ""; }
		return  response;
	}

	protected class SendMessageTask extends AsyncTask<Context, Integer, String> {
		String resp = "";
		Context ctx;
		public SendMessageTask(Context c) { this.ctx = c; }
		/**
		 * The reply is kept in resp and null is returned, so onPostExecute reads resp instead of
		 * its result argument.
		 */
		@Override protected String doInBackground(Context... params) { resp = sendMessage(); return null; }
		@Override protected void onPreExecute() { super.onPreExecute(); }

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A failed call or a "FAILED" reply reached no one, so the list stays as it is.
			if (resp.equals("") || resp.equalsIgnoreCase("FAILED")) {
				Toast.makeText(ctx, "Your message could not be sent", Toast.LENGTH_LONG).show();
				return;
			}
			// Above level 2 the staff flags decide who is dropped; at level 2 or below the team
			// flags do. For example, level "3" with type "T" checks staffText.
			int accessLevel = Integer.parseInt(thisTeam.accessLevel);
			// Drop the people flagged for the chosen message type; whoever remains is listed as not reached
			ArrayList<Integer> remove = new ArrayList<>();
			// Walking backwards fills remove with indices in descending order, which the deletion
			// loop below depends on.
			for (int i=people.size()-1; i>=0; i--) {
				if (accessLevel > 2) {
					if (msgType.equalsIgnoreCase("E") && people.get(i).staffEmail) {
						remove.add(i);
					} else if (msgType.equalsIgnoreCase("T") && people.get(i).staffText) {
						remove.add(i);
					}
				} else {
					if (msgType.equalsIgnoreCase("E") && people.get(i).teamEmail)
						remove.add(i);
					else if (msgType.equalsIgnoreCase("T") && people.get(i).teamText)
						remove.add(i);
				}
			}
			for (int i=0; i<remove.size(); i++) {
				int indexToRemove = remove.get(i);
				// indexToRemove is an int, so this removes by position, not by object. Deleting
				// from the highest index down keeps the lower indices still pending valid.
				people.remove(indexToRemove);
			}
			// An empty list means every person was flagged for this type, so the message counts as
			// fully sent.
			if (people.size() == 0) {
				Toast.makeText(ctx, "Message sent!", Toast.LENGTH_LONG).show();
				Intent rosterIntent = new Intent(ctx, TeamRoster.class);
				final Bundle b = new Bundle();
				b.putSerializable("team", thisTeam);
				rosterIntent.putExtras(b);
				// ctx is the context handed to the task's constructor, which the send button gives
				// as its view's context.
				ctx.startActivity(rosterIntent, ActivityOptions.makeCustomAnimation(ctx, R.anim.animation_enter, R.anim.animation_leave).toBundle());
			} else {
				adapter.notifyDataSetChanged();
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
				alertDialogBuilder.setTitle("Message sent!");
				alertDialogBuilder.setNegativeButton("Close", null);
				alertDialogBuilder.setMessage("Your message could not be sent to all recipients. The people who did not receive the message are still listed.").setCancelable(true);
				AlertDialog alertDialog = alertDialogBuilder.create(); alertDialog.show();
			}
		}
	}

}
