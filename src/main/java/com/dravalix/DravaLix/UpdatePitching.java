/*
 * Loads and saves one athlete's pitching line (innings pitched and outs) for a game through two
 * web service calls, each run in its own AsyncTask. onCreate reads the extras into fields, shows
 * the team and athlete details, and starts StatTask. StatTask calls GetStatsForAthlete in the
 * background and fills the two fields from the first record returned. SaveStatTask sends the form
 * values with the game, athlete and team ids to UpdateStatsForAthlete. Both tasks rely on game and
 * athlete being set in onCreate before they start.
 */
package com.dravalix.DravaLix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravalix.Objects.Athlete;
import com.dravalix.Objects.Game;
import com.dravalix.Objects.Pitching;
import com.dravalix.Objects.Tournament;
import com.dravalix.Web.WebService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Edits pitching stats for one athlete in one game. It requires the extras "tourn", "game", "div"
 * and "athlete". Existing stats are loaded on open, and Save posts the fields to the
 * server.
 */
public class UpdatePitching extends Activity{
    private Athlete athlete;
    private Game game;
    private Tournament thisTourn;
    private String teamId;
    private String division;

    protected SaveStatTask bgSave;
    protected StatTask bgStats;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_pitching);

        Bundle b = getIntent().getExtras();

        thisTourn = (Tournament) b.getSerializable("tourn");
        game = (Game) b.getSerializable("game");
        division = b.getString("div");
        athlete = (Athlete) b.getSerializable("athlete");
        // teamId decides which side's name is shown: home if it equals the game's home team id,
        // away otherwise.
        teamId = athlete.teamId;

        EditText etName = (EditText) findViewById(R.id.etName);
        EditText etJersey = (EditText) findViewById(R.id.etJersey);

        TextView tvTeamName = (TextView) findViewById(R.id.tvTeamName);

        if (game.hteamid.equalsIgnoreCase(teamId)) {
            tvTeamName.setText(game.home);
        } else {
            tvTeamName.setText(game.away);
        }

        // The placeholder name "Add new athlete" is left out of the field, so the user must type a
        // real name before Save accepts it.
        if (!athlete.name.equalsIgnoreCase("Add new athlete")) {
            etName.setText(athlete.name);
        }

        etJersey.setText(athlete.jersey);

        Button btnClose = (Button) findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), GameRoster.class);

                // Close passes the same extras back, so GameRoster receives the tournament, game,
                // division and athlete it was opened with.
                i.putExtras(b);
                startActivity(i);
            }
        });

        Button btnSave = (Button) findViewById(R.id.BtnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EditText etName = (EditText) findViewById(R.id.etName);

                // The empty-name check runs on the UI thread, before any background work, and
                // shows a dialog instead of saving.
                if (etName.getText().toString().equalsIgnoreCase("")) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(v.getContext());
                    adb.setTitle("EventHub.example");
                    adb.setMessage("Please enter a name");
                    adb.setPositiveButton("Ok", null);
                    adb.show();
                }
                else {

                    bgSave = new SaveStatTask();
                    bgSave.execute(v.getContext());
                }
            }
        });

        bgStats = new StatTask();
        // Existing stats are requested once, when the screen opens. StatTask fills etIP and etOuts
        // when the call returns.
        bgStats.execute(this);
    }

    /**
     * The focused view is captured before the touch is dispatched, then the focused view after
     * dispatch is used for the bounds test. Worked example: a field at screen x 100 with left 20,
     * touched at raw x 50, gives x = 50 + 20 - 100 = -30, which is left of 20, so on finger-up the
     * keyboard is hidden.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        if (v instanceof EditText) {
            // hide the keyboard when touching outside the focused field
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            if (event.getAction()== MotionEvent.ACTION_UP &&
                    (x < w.getLeft() || x >= w.getRight()
                            || y < w.getTop() || y > w.getBottom()) ){

                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }

    /**
     * Runs on SaveStatTask's background thread and reads the current text of each field. The
     * server's reply is not read.
     */
    protected void saveStats() {
        EditText etName = (EditText) findViewById(R.id.etName);
        EditText etJersey = (EditText) findViewById(R.id.etJersey);
        EditText etIP = (EditText) findViewById(R.id.etIP);
        EditText etOuts = (EditText) findViewById(R.id.etOuts);

        SharedPreferences settings = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
        String mySport = settings.getString("mySport", "Baseball");

        SharedPreferences sportSettings = getSharedPreferences(mySport, MODE_PRIVATE);

        String url = settings.getString("url", "https://www.eventhub.example/");

        WebService webService = new WebService(url + "services/" + getString(R.string.webserviceversion) + "/JSon.asmx/UpdateStatsForAthlete");

        Map<String,Object> oParams = new HashMap<String, Object>();
        oParams.put("gameId", game.id);
        oParams.put("athid", athlete.athid);
        oParams.put("teamid", athlete.teamId);
        // The user id comes from the per-sport preferences and is sent as "" if none is stored.
        oParams.put("userid", sportSettings.getString("userid", ""));
        oParams.put("name", etName.getText().toString());
        oParams.put("jersey", etJersey.getText().toString());
        oParams.put("outs", etOuts.getText().toString());
        // The IP field is sent as "innings" and the Outs field as "outs".
        oParams.put("innings", etIP.getText().toString());

        webService.webInvoke("", oParams);
    }

    /**
     * Returns the first Pitching record from the server's JSON list. An empty list, or any parse
     * exception (including a null list), yields null.
     */
    protected Pitching getStats() {
        SharedPreferences settings = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);

        String url = settings.getString("url", "https://www.eventhub.example/");

        WebService webService = new WebService(url + "services/" + getString(R.string.webserviceversion) + "/JSon.asmx/GetStatsForAthlete");

        Map<String,Object> oParams = new HashMap<String, Object>();
        oParams.put("gameId", game.id);
        oParams.put("athid", athlete.athid);
        oParams.put("teamid", athlete.teamId);

        String response = webService.webInvoke("", oParams);
        response = webService.parseDotNetJSon(response);

        Log.w("Final output", response);

        Pitching pitching = null;

        try {
            Type collectionType = new TypeToken<ArrayList<Pitching>>(){}.getType();

            List<Pitching> l= new Gson().fromJson(response, collectionType);

            pitching = (l.size() > 0) ? l.get(0) : null;

        } catch (Exception e)
        {
        }

        return pitching;
    }

    protected class SaveStatTask extends AsyncTask<Context, Integer, String> {

        public SaveStatTask() {

        }

        @Override
        protected String doInBackground(Context... params) {
            saveStats();

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            TextView tvMsg = (TextView) findViewById(R.id.tvMsg);

            // "Saved" is shown once saveStats returns, without checking what the server replied.
            tvMsg.setText("Saved");
        }
    }

    protected class StatTask extends AsyncTask<Context, Integer, String> {

        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask runs the second only
         * after the first finishes.
         */
        Pitching thisPitching;

        public StatTask() {

        }

        @Override
        protected String doInBackground(Context... params) {

            thisPitching = getStats();

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            EditText etIP = (EditText) findViewById(R.id.etIP);
            EditText etOuts = (EditText) findViewById(R.id.etOuts);

            // no stats recorded yet for this athlete
            if (thisPitching == null) {
                // With null, the fields keep whatever they already hold.
                return;
            }

            etIP.setText(thisPitching.ip);
            etOuts.setText(thisPitching.outs);
        }
    }
}
