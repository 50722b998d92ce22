/*
 * Lets a member write a message for the team. onCreate reads the team from the "team" extra, tints
 * the RSVP segment and wires Send. Send rejects empty text, turns the checked radio into a code
 * and starts AddPostTask. The task posts the user id, team id, message and code to the Teams
 * service off the UI thread, then closes the screen on the UI thread.
 */
package com.dravalix.DravaLix.Team;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.dravalix.Controls.HeaderControl;
import com.dravalix.Controls.SegmentedGroup;
import com.dravalix.Objects.Team;
import com.dravalix.DravaLix.R;
import com.dravalix.DravaLix.SincActivity;
import com.dravalix.Utilities.StoredPrefs;
import com.dravalix.Web.WebService;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes a new post to the team's message board. The post may ask for an RSVP (rsvp "1") or for a
 * "confirm viewed" (rsvp "2"); "0" is a regular message. Finishing returns to Communication, whose
 * onResume reloads the board.
 */
public class AddPost extends SincActivity {
	Team thisTeam;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_addpost);

		HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);
		header.setHeaderText("New Message");
		header.setButtonBack(this, null);

		// This must run before any Send tap, since the task reads thisTeam.teamId. An intent with
		// no extras fails here with a NullPointerException.
		thisTeam = (Team) getIntent().getExtras().getSerializable("team");

		SegmentedGroup segRsvp = (SegmentedGroup) findViewById(R.id.segRsvp);
		segRsvp.setTintColor(getResources().getColor(R.color.sincGreen));

		Button btnSend = (Button) findViewById(R.id.btnSend);
		setFontAndSize(btnSend, 18);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText etMessage = (EditText) findViewById(R.id.etMessage);
				// Only a zero-length string is refused; text made only of spaces passes and is
				// sent.
				if (etMessage.getText().toString().length() == 0) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
					alertDialogBuilder.setTitle("Missing Information");
					alertDialogBuilder.setNegativeButton("Close", null);
					alertDialogBuilder.setMessage("Please enter your message").setCancelable(true);
					alertDialogBuilder.create().show();
				} else {
					// rsvp: "0" none, "1" RSVP request, "2" confirm viewed
					String rsvp = ((RadioButton) findViewById(R.id.rbRsvp)).isChecked() ? "1"
							: ((RadioButton) findViewById(R.id.rbConfirm)).isChecked() ? "2" : "0";
					// The context is passed so that doInBackground can read the stored base url
					// and the sport's user id.
					new AddPostTask(etMessage.getText().toString(), rsvp).execute(v.getContext());
				}
			}
		});
	}

	/**
	 * This is an inner class, not a static one, because it reads thisTeam and calls getString and
	 * finish on the enclosing activity.
	 */
	protected class AddPostTask extends AsyncTask<Context, Integer, String> {
		String message, rsvp;

		public AddPostTask(String message, String rsvp) {
			this.message = message;
			this.rsvp = rsvp;
		}

		@Override
		protected String doInBackground(Context... params) {
			String url = StoredPrefs.GetMainPref(params[0], "url");
			// The base url is joined to services/, the configured service version and Teams.asmx/,
			// and WebService then appends the method name "AddPost".
			WebService webService = new WebService(url + "services/" + getString(R.string.webserviceversion) + "/Teams.asmx/");
			Map<String, Object> oParams = new HashMap<String, Object>();
			oParams.put("userId", StoredPrefs.GetSportPref(params[0], "userid"));
			oParams.put("teamId", thisTeam.teamId);
			oParams.put("message", message);
			oParams.put("rsvp", rsvp);
			// The reply is not read; the board shows the result when it reloads.
			return webService.webInvoke("AddPost", oParams);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// This runs for any result, including "" from a failed call, so the screen closes
			// after each send attempt whether or not the post was stored.
			finish();
		}
	}
}
