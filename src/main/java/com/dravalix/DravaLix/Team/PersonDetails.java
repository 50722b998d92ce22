/*
 * Shows one person's contact details from the intent's serialized Person, building a tappable row
 * for each non-empty email, phone and address field that opens the mail app, the dialer or a maps
 * link. When the Person's userid has exactly 12 characters, FamilyTask fetches that person's
 * family from the Teams web service in the background and appends one button per member; each
 * button reopens this same activity for that member. When a Post is also passed in, a confirm
 * button opens an overlay: FindAthleteFamTask fills its person spinner from the same service call,
 * and SaveTrackingTask sends the chosen person and reply method for the post. The tasks hand their
 * results to each other through the activity fields people and athFamList.
 */
package com.dravalix.DravaLix.Team;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravalix.Adapters.Team.PersonConfirmAdapter;
import com.dravalix.Controls.HeaderControl;
import com.dravalix.Objects.Post.Post;
import com.dravalix.Objects.StringResp;
import com.dravalix.Objects.Team;
import com.dravalix.Objects.Teams.Person;
import com.dravalix.DravaLix.R;
import com.dravalix.DravaLix.SincActivity;
import com.dravalix.Utilities.DrawableManager;
import com.dravalix.Utilities.StoredPrefs;
import com.dravalix.Web.WebService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The background tasks below are inner classes and write their lists into these activity fields.
 * people feeds the family buttons, and athFamList feeds the confirm spinner and is read back when
 * the reply is saved.
 */
public class PersonDetails extends SincActivity {
    Team thisTeam;
    Person thisPerson;
    Post thisPost = null;
    /**
     * Static, and replaced with a new DrawableManager on every onCreate, so it holds the manager
     * of the most recently created PersonDetails.
     */
    public static DrawableManager manager = null;
    ArrayList<Person> people = null;
    ArrayList<Person> athFamList = null;
    FamilyTask bgTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.team_persondetails);

	    HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);
	    header.setHeaderText("Contact Info");
        header.setButtonBack(this, null);


        Bundle b = getIntent().getExtras();

        // The extras must be present and must carry "person", because thisPerson is read without a
        // null check further down. "post" is optional: getSerializable returns null when the key
        // is absent, and that null skips the whole confirm block.
        thisTeam = (Team)b.getSerializable("team");
	    thisPerson = (Person)b.getSerializable("person");
        thisPost = (Post)b.getSerializable("post");

        if(thisPost != null) {
            // The display size is read once here and captured by the click listener below. Each
            // overlay is laid out at the full screen width and height.
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            LinearLayout llConfirm = (LinearLayout) findViewById(R.id.llConfirm);
            llConfirm.setVisibility(View.VISIBLE);

            Button btnConfirm = (Button)findViewById(R.id.btnConfirm);
            setFontAndSize(btnConfirm, 16);

            // Each tap inflates a fresh overlay and starts a fresh FindAthleteFamTask. Two taps
            // therefore stack two overlays, and each one needs its own close.
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LayoutInflater inflater = (LayoutInflater) view.getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final RelativeLayout mainBg = (RelativeLayout) findViewById(R.id.mainBg);
                    final View v = inflater.inflate(R.layout.team_person_confirm, null);
                    // The overlay is sized to the display size captured above, so it covers the
                    // whole screen.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);

                    Button btnClose = (Button) v.findViewById(R.id.btnClose);
                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Closing only detaches this overlay from mainBg. Any lookup or save
                            // task already started for it keeps running.
                            mainBg.removeView(v);
                        }
                    });

                    // Load the athlete's family into the person spinner
                    FindAthleteFamTask athFamTask = new FindAthleteFamTask(view.getContext(), v);
                    athFamTask.execute(view.getContext());

                    Button btnSaveResponse = (Button) v.findViewById(R.id.btnSaveResponse);
                    btnSaveResponse.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // saveTracking indexes athFamList by the spinner's position, so nothing
                            // is saved until FindAthleteFamTask has filled the spinner.
                            SaveTrackingTask bgt = new SaveTrackingTask(view.getContext(), v);
                            bgt.execute(view.getContext());
                        }
                    });

                    // The overlay goes on top of mainBg last, after its buttons are wired and its
                    // family lookup has started. It can therefore be visible while the spinner is
                    // still empty.
                    v.setLayoutParams(lp);
                    v.bringToFront();
                    mainBg.addView(v);
                }
            });

        }

        TextView tvName = (TextView)findViewById(R.id.tvName);
        tvName.setText(thisPerson.name);
        // The typeface is loaded from the asset path stored in a string resource. The same pattern
        // is repeated for every label and button in this screen.
        tvName.setTypeface(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.thinFont)));

        ImageView ivPhoto = (ImageView)findViewById(R.id.ivPhoto);


	    LinearLayout layoutContact = (LinearLayout)findViewById(R.id.layoutContact);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 10;

        manager = new DrawableManager();

        // Only a non-empty photo value triggers a fetch. Otherwise the ImageView keeps whatever
        // the layout gives it.
        if(!"".equals(thisPerson.photo)) {
            manager.fetchDrawableOnThread(thisPerson.photo, ivPhoto);
        }

	    // Every row's label gets this fixed 220 width, so the value buttons in the rows line up in
	    // one column.
	    LinearLayout.LayoutParams lblParams = new LinearLayout.LayoutParams(220, LinearLayout.LayoutParams.WRAP_CONTENT);
	    lblParams.leftMargin = 10;
	    lblParams.gravity = Gravity.CENTER_VERTICAL;

        // Each contact field below must be non-null, since equalsIgnoreCase is called on it
        // directly. A row is added only when the field is non-empty, so rows appear in a fixed
        // order: email, cell, home, work, address.
        if(!thisPerson.email.equalsIgnoreCase("")) {
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setLayoutParams(params);

	        TextView tvLbl = new TextView(this);
	        tvLbl.setText("Email: ");
	        tvLbl.setTypeface(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.boldFont)));
	        tvLbl.setLayoutParams(lblParams);
	        ll.addView(tvLbl);


            Button btn = new Button(this);
            btn.setId(1);
            btn.setText(thisPerson.email);
            btn.setBackgroundColor(Color.TRANSPARENT);
            btn.setShadowLayer(0,0,0,Color.TRANSPARENT);
            btn.setTypeface(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.boldFont)));
            btn.setTextColor(Color.parseColor(getResources().getString(R.color.sincGreen)));
            btn.setTextSize(20);
	        ll.addView(btn, params);

            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    // The address is appended raw to mailto:, so the mail app opens a compose
                    // screen addressed to it.
                    intent.setData(Uri.parse("mailto:" + thisPerson.email));
                    startActivity(intent);
                }
            });

	        layoutContact.addView(ll);
        }

	    if(!thisPerson.cellPhone.equalsIgnoreCase("")) {
		    LinearLayout ll = new LinearLayout(this);
		    ll.setOrientation(LinearLayout.HORIZONTAL);
		    ll.setLayoutParams(params);

		    TextView tvLbl = new TextView(this);
		    tvLbl.setText("Cell Phone: ");
		    tvLbl.setTypeface(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.boldFont)));
		    tvLbl.setLayoutParams(lblParams);
		    ll.addView(tvLbl);

		    Button btn = new Button(this);
		    btn.setText(thisPerson.cellPhone);
		    btn.setBackgroundColor(Color.TRANSPARENT);
		    btn.setShadowLayer(0,0,0, Color.TRANSPARENT);
		    btn.setTypeface(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.boldFont)));
		    btn.setTextColor(Color.parseColor(getResources().getString(R.color.sincGreen)));
		    btn.setTextSize(20);
		    ll.addView(btn, params);

		    btn.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
				    // ACTION_DIAL only fills in the dialer with the number, and the user still
				    // places the call.
				    Intent intent = new Intent( Intent.ACTION_DIAL);
				    intent.setData(Uri.parse("tel:" + thisPerson.cellPhone));
				    startActivity(intent);
			    }
		    });

		    layoutContact.addView(ll);
	    }

	    if(!thisPerson.phone.equalsIgnoreCase("")) {
		    LinearLayout ll = new LinearLayout(this);
		    ll.setOrientation(LinearLayout.HORIZONTAL);
		    ll.setLayoutParams(params);

		    TextView tvLbl = new TextView(this);
		    tvLbl.setText("Home Phone: ");
		    tvLbl.setTypeface(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.boldFont)));
		    tvLbl.setLayoutParams(lblParams);
		    ll.addView(tvLbl);

		    Button btn = new Button(this);
		    btn.setText(thisPerson.phone);
		    btn.setBackgroundColor(Color.TRANSPARENT);
		    btn.setShadowLayer(0,0,0, Color.TRANSPARENT);
		    btn.setTypeface(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.boldFont)));
		    btn.setTextColor(Color.parseColor(getResources().getString(R.color.sincGreen)));
		    btn.setTextSize(20);
		    ll.addView(btn, params);

		    btn.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
				    Intent intent = new Intent( Intent.ACTION_DIAL);
				    intent.setData(Uri.parse("tel:" + thisPerson.phone));
				    startActivity(intent);
			    }
		    });

		    layoutContact.addView(ll);
	    }

	    if(!thisPerson.workPhone.equalsIgnoreCase("")) {
		    LinearLayout ll = new LinearLayout(this);
		    ll.setOrientation(LinearLayout.HORIZONTAL);
		    ll.setLayoutParams(params);

		    TextView tvLbl = new TextView(this);
		    tvLbl.setText("Work Phone: ");
		    tvLbl.setTypeface(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.boldFont)));
		    tvLbl.setLayoutParams(lblParams);
		    ll.addView(tvLbl);

		    Button btn = new Button(this);
		    btn.setText(thisPerson.workPhone);
		    btn.setBackgroundColor(Color.TRANSPARENT);
		    btn.setShadowLayer(0,0,0, Color.TRANSPARENT);
		    btn.setTypeface(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.boldFont)));
		    btn.setTextColor(Color.parseColor(getResources().getString(R.color.sincGreen)));
		    btn.setTextSize(20);
		    ll.addView(btn, params);

		    btn.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
				    Intent intent = new Intent( Intent.ACTION_DIAL);
				    intent.setData(Uri.parse("tel:" + thisPerson.workPhone));
				    startActivity(intent);
			    }
		    });

		    layoutContact.addView(ll);
	    }

        if(!thisPerson.address.equalsIgnoreCase("")) {
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setLayoutParams(params);

	        TextView tvLbl = new TextView(this);
	        tvLbl.setText("Address: ");
	        tvLbl.setTypeface(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.boldFont)));
	        tvLbl.setLayoutParams(lblParams);
	        ll.addView(tvLbl);

            Button btn = new Button(this);
            // Address and cityStateZip go on two lines of the same button, split by the platform's
            // line separator.
            btn.setText(thisPerson.address + System.getProperty("line.separator") + thisPerson.cityStateZip);
            btn.setBackgroundColor(Color.TRANSPARENT);
            btn.setShadowLayer(0,0,0, Color.TRANSPARENT);
            btn.setTypeface(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.boldFont)));
            btn.setTextColor(Color.parseColor(getResources().getString(R.color.sincGreen)));
            btn.setTextSize(18);

            // params is the same object already passed to the earlier rows and buttons, so setting
            // its gravity here also applies to them.
            params.gravity = Gravity.LEFT;
            btn.setLayoutParams(params);

	        ll.addView(btn, params);

            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse(
                                    "http://maps.google.com/maps?saddr="+ Uri.encode(thisPerson.address + " " + thisPerson.cityStateZip)));
                    startActivity(intent);
                }
            });

	        layoutContact.addView(ll);
        }


        // The family lookup runs only for a userid of exactly 12 characters. For any other length,
        // no family buttons are added.
        if(thisPerson.userid.length() == 12) {
            bgTask = new FamilyTask(this);
            bgTask.execute(this);
        }

    }

    /**
     * Runs on FamilyTask's background thread. It rebuilds people before calling the service, so a
     * failed call leaves people empty rather than holding an older list. It returns the number of
     * members parsed, or -1 when any step throws.
     */
    private int getFamily() {
        people = new ArrayList<Person>();

        SharedPreferences settings = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
        // The stored base url is used when one is saved; otherwise the default is used. The
        // service path is always that base url plus "services/", the webserviceversion string and
        // "/Teams.asmx/".
        String url = settings.getString("url", "https://www.teamsite.example/");

        WebService webService = new WebService(url + "services/" + getString(R.string.webserviceversion) + "/Teams.asmx/");
        Map<String, String> oParams =new HashMap<String, String>();
        // userId is the signed-in user from the sport preferences, and athid is the userid of the
        // person on this screen.
        oParams.put("userId", StoredPrefs.GetSportPref(this, "userid"));
        oParams.put("athid", thisPerson.userid);

        int count;

        try {
            String response = webService.webGet("GetAthleteFam", oParams);
            // The raw reply goes through parseDotNetGet before Gson reads it as a JSON array of
            // Person.
            response = webService.parseDotNetGet(response);

            Type collectionType = new TypeToken<ArrayList<Person>>() {}.getType();
            List<Person> lst = new Gson().fromJson(response, collectionType);

            for(Person p : lst) {
                people.add(p);
            }
            count = lst.size();
        }
        catch(Exception e) {
            // Any failure, including a null list from Gson failing in the loop, ends with -1.
            // Members copied before the failure stay in people.
            count = -1;
        }

        return count;
    }

    /**
     * Fetches the family in doInBackground and, on the UI thread, appends one button per member to
     * layoutContact. famCnt stores getFamily's count, but onPostExecute reads people instead.
     */
    protected class FamilyTask extends AsyncTask<Context, Integer, String> {
        Context ctx;
        int famCnt = 0;

        public FamilyTask(Context c) {
            this.ctx = c;
        }

        @Override
        protected String doInBackground(Context... params) {
            famCnt = getFamily();

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            LinearLayout layoutContact = (LinearLayout)findViewById(R.id.layoutContact);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 10;

            // Buttons follow the order of people, and each button's id is its index. For example,
            // with two members the buttons get ids 0 and 1, labelled as "role: name".
            for(int i = 0; i < people.size(); i++) {
                Button btn = new Button(ctx);
                Person tp = people.get(i);
                btn.setId(i);
                btn.setText(tp.role + ": " + tp.name);
                btn.setBackgroundColor(Color.TRANSPARENT);
                btn.setShadowLayer(0,0,0, Color.TRANSPARENT);
                btn.setTypeface(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.boldFont)));
                btn.setTextColor(Color.parseColor(getResources().getString(R.color.sincGreen)));
                btn.setTextSize(20);
                layoutContact.addView(btn, params);

                btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(ctx, PersonDetails.class);
                        // The button id is the index into people
                        final int id = v.getId();

                        final Bundle b = new Bundle();
                        b.putSerializable("team", thisTeam);
                        // Only team and person are passed on, never post. The reopened screen
                        // therefore shows no confirm panel.
                        b.putSerializable("person", people.get(id));
                        intent.putExtras(b);

                        // The custom enter and leave animations run for the new PersonDetails.
                        startActivity(intent, ActivityOptions.makeCustomAnimation(ctx, R.anim.animation_enter, R.anim.animation_leave).toBundle());
                    }
                });
            }

        }
    }

    /**
     * Fills the overlay's person spinner. The list is built in the background and bound to the
     * spinner in onPostExecute, because views are only touched back on the UI thread.
     */
    protected class FindAthleteFamTask extends AsyncTask<Context, Integer, String> {
        Context ctx;
        int famCnt = 0;
        View v;

        public FindAthleteFamTask(Context c, View v) {
            this.ctx = c;
            this.v = v;
        }

        private int getAthleteFamily() {
            // A new list is assigned before the call, so SaveTrackingTask, which reads athFamList
            // by spinner position, always sees the list from the latest lookup.
            athFamList = new ArrayList<Person>();

            SharedPreferences settings = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
            String url = settings.getString("url", "https://www.teamsite.example/");

            WebService webService = new WebService(url + "services/" + getString(R.string.webserviceversion) + "/Teams.asmx/");
            Map<String, String> oParams =new HashMap<String, String>();
            oParams.put("userId", StoredPrefs.GetSportPref(ctx, "userid"));
            oParams.put("athid", thisPerson.userid);

            int count;

            try {
                String response = webService.webGet("GetAthleteFam", oParams);
                response = webService.parseDotNetGet(response);

                Type collectionType = new TypeToken<ArrayList<Person>>() {}.getType();
                List<Person> lst = new Gson().fromJson(response, collectionType);

                // The person on this screen goes first, so spinner position 0 is that person and
                // position i above 0 is the service's member i−1. The returned count leaves out
                // this first entry.
                athFamList.add(thisPerson);
                for(Person p : lst) {
                    athFamList.add(p);
                }
                count = lst.size();
            }
            catch(Exception e) {
                Log.d("Error: ", e.getMessage());
                // If the failure comes before the add, athFamList stays empty. If Gson returned
                // null, athFamList holds only thisPerson.
                count = -1;
            }

            return count;
        }

        @Override
        protected String doInBackground(Context... params) {
            famCnt = getAthleteFamily();

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The adapter rows come from athFamList in the same order, which keeps spinner
            // positions valid as indexes into athFamList.
            PersonConfirmAdapter adapter = new PersonConfirmAdapter(ctx, R.layout.state_spinner, athFamList);

            Spinner spinPerson = (Spinner)v.findViewById(R.id.spinPerson);
            spinPerson.setAdapter(adapter);
        }
    }

    /**
     * Sends the reply chosen in the overlay for thisPost, then closes the activity; if the reply
     * was not saved, it says so and the screen stays.
     */
    protected class SaveTrackingTask extends AsyncTask<Context, Integer, String> {
        Context ctx;
        View v;

        public SaveTrackingTask(Context c, View v) {
            this.ctx = c;
            this.v = v;
        }

        private String saveTracking() {
            SharedPreferences settings = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
            String url = settings.getString("url", "https://www.teamsite.example/");

            WebService webService = new WebService(url + "services/" + getString(R.string.webserviceversion) + "/Teams.asmx/");

            Spinner spinPerson = (Spinner)v.findViewById(R.id.spinPerson);
            // Runs off the UI thread. An empty spinner (the family lookup not finished, or failed)
            // has no position, and nothing is sent.
            if (spinPerson.getSelectedItemPosition() < 0)
                return "";
            // The position indexes athFamList, which was filled in the same order as the spinner.
            // For example, position 2 is the second family member returned by the service.
            Person p = athFamList.get(spinPerson.getSelectedItemPosition());

            Spinner spinMethod = (Spinner)v.findViewById(R.id.spinMethod);

            // For example, spinner position 0 sends reply "0", position 1 sends "6", and position
            // 2 sends "7".
            int how = spinMethod.getSelectedItemPosition();

            // Spinner positions after the first map to reply codes offset by 5
            if(how>0)
                how += 5;

            Map<String, Object> oParams =new HashMap<String, Object>();
            oParams.put("userId", StoredPrefs.GetSportPref(ctx, "userid"));
            // responseId is the userid of the person picked in the spinner, and athId is always
            // the userid of the person on this screen.
            oParams.put("postId", thisPost.postId);
            oParams.put("reply", Integer.toString(how));
            oParams.put("responseId", p.userid);
            oParams.put("athId", thisPerson.userid);

            String d;

            try {
                // The single reply object is wrapped in brackets so it parses as a one-element
                // list.
                String response = "[" + webService.webInvoke("AddUserReply", oParams) + "]";

                Type collectionType = new TypeToken<ArrayList<StringResp>>() {}.getType();
                // A reply such as {"d":"x"} becomes [{"d":"x"}], so lst.get(0).d is "x".
                List<StringResp> lst = new Gson().fromJson(response, collectionType);

                // On any exception, a failed call among them, d falls back to "".
                d = lst.get(0).d;
            }
            catch(Exception e) {
                Log.d("Error: ", e.getMessage());
                d = "";
            }

            return d;
        }

        @Override
        protected String doInBackground(Context... params) {
            // onPostExecute receives the reply's d, "" when it was not saved.
            return saveTracking();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equals("")) {
                Toast.makeText(ctx, "The reply could not be saved", Toast.LENGTH_LONG).show();
                return;
            }

            // Any non-empty d counts as saved, and its content is not checked. finish then closes
            // this screen along with its overlay.
            finish();
        }
    }
}
