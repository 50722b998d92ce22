/*
 * Shows one kind of event list, picked by the "ListType" extra: tournaments ("T"), leagues ("L"),
 * college showcases ("C") or saved favorites ("Events"). Each list is cached in a per-sport
 * preferences file. onCreate reuses the cached list if it was loaded less than a day ago.
 * Otherwise InitTask runs loadTourneys on a background thread, which calls the FindEvents web
 * service with the saved filter values, rewrites the cache and stamps the load time. onPostExecute
 * then binds the adapter on the UI thread, and a pull to refresh starts a fresh InitTask. The
 * fields tourneys, arrayAdapter and _initTask are shared between the background work and these UI
 * callbacks.
 */
package com.dravalix.DravaLix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravalix.Adapters.TournamentsAdapter;
import com.dravalix.Controls.HeaderControl;
import com.dravalix.Objects.Tournament;
import com.dravalix.Utilities.EventManager;
import com.dravalix.Web.WebService;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TournList extends SincActivity implements SwipeRefreshLayout.OnRefreshListener {
    ListView lstTournaments;
    /**
     * Every per-sport setting this screen reads or writes is keyed as eventType plus a suffix
     * (DATE, STATE, START, END, LIST). It stays "" when the intent has no extras or no "ListType".
     */
    String eventType = "";
    /**
     * Filled on the background thread by loadTourneys and used as the backing list of
     * arrayAdapter.
     */
    ArrayList<Tournament> tourneys = null;
    TournamentsAdapter arrayAdapter;
    /**
     * Holds the most recently started task. loadTourneys reads the cancel flag through this field,
     * so a refresh that replaces it changes which task is checked.
     */
    protected InitTask _initTask;

    SwipeRefreshLayout swipeLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tourn_main);

        HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);
        header.toggleLoading(true);

        // A fetch is the default. It is skipped only when a stored DATE for this list parses and
        // is less than a day old.
        boolean getNewList = true;

        Bundle b = getIntent().getExtras();

        if (b==null) {
            eventType = "";
        }
        else if (b.containsKey("ListType")) {
            eventType = b.getString("ListType");

            // Settings live in two layers: the main preferences name the sport (default
            // "Baseball"), and a preferences file named after that sport holds the values for each
            // list.
            SharedPreferences settings = getSharedPreferences(getString(R.string.prefs_name), 0);
            String mySport = settings.getString("mySport", "Baseball");
            SharedPreferences sportSettings = getSharedPreferences(mySport, 0);

            if(sportSettings.contains(eventType + "DATE")) {
                // This pattern must match the one loadTourneys uses when it writes DATE, or the
                // parse fails.
                SimpleDateFormat formatter = new SimpleDateFormat( "MM/dd/yyyy HH:mm" );
                Date lastUpdate = new Date();

                try {
                    String sLastUpdate = sportSettings.getString(eventType + "DATE", "01/01/2000 12:00");
                    lastUpdate = formatter.parse(sLastUpdate);

                    // add one day
                    Calendar c = Calendar.getInstance();
                    c.setTime(lastUpdate);
                    // Worked example: a list saved at 14:30 gives a cutoff of 14:30 the next day.
                    // Opening the screen before then reuses the cache, and opening it after then
                    // fetches again.
                    c.add(Calendar.DATE, 1);
                    lastUpdate = c.getTime();
                }
                catch (Exception e) {}

                // If parsing failed, lastUpdate still holds the moment taken just before the try.
                // That is normally earlier than this new time, so a fetch follows.
                Date d = new Date();

                if (d.after(lastUpdate)) {
                    getNewList = true;
                }
                else {
                    getNewList = false;
                }

            }
        }

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Favorites come only from local storage, so no web call is made. The filter line is made
        // INVISIBLE, so it still takes up its space.
        if (eventType.equalsIgnoreCase("Events")) {
            loadFavorites();
            TextView tvFilterDetails = (TextView) findViewById(R.id.tvFilterDetails);
            tvFilterDetails.setVisibility(View.INVISIBLE);
        }
        else {
            displayFilterDetails();

            if (getNewList) {
                _initTask = new InitTask(this);
                _initTask.execute(this);
            } else {
                // On the cache path no task will run, so the header title and the loading
                // indicator are settled here. This overrides the "Favorites" title that
                // loadSavedEvents sets.
                loadSavedEvents();

                if (eventType.equalsIgnoreCase("T")) {
                    String customer = getString(R.string.customer, 0);

                    if (customer.equalsIgnoreCase("")) {
                        header.setHeaderText("Tournaments");
                    } else {
                        header.setHeaderText(getString(R.string.tournbtn));
                    }

                } else if (eventType.equalsIgnoreCase("L")) {
                    header.setHeaderText("Leagues");

                } else if (eventType.equalsIgnoreCase("C")) {
                    header.setHeaderText("College Showcases");
                }

                header.toggleLoading(false);
            }
        }

        //Add Back button
        Intent backIntent = new Intent(this, Main.class);
        // The back button in the header returns to Main.
        header.setButtonIntent(this, backIntent);


        // The filter screen receives this list's type, so it edits the settings for this eventType.
        Intent filterIntent = new Intent(this, EventFilter.class);
        filterIntent.putExtra("ListType", eventType);
        header.setSettingsButton(this, filterIntent);
    }

    @Override
    public void onRefresh() {
        // Each pull starts a new task without cancelling one that may still be running.
        // onPostExecute stops the swipe spinner.
        _initTask = new InitTask(TournList.this);
        _initTask.execute(TournList.this);
    }

    /**
     * Builds a one-line summary from the saved filter values for this list. For example, with
     * STATE "OH" and START "s1" but no END, the text is "State: OH Dates: s1". With only START
     * set, the text begins with a space.
     */
    private void displayFilterDetails() {
        SharedPreferences settings = getSharedPreferences(getString(R.string.prefs_name), 0);
        String mySport = settings.getString("mySport", "Baseball");

        SharedPreferences sportSettings = getSharedPreferences(mySport, 0);

        String filterInf = "";

        if(!sportSettings.getString(eventType + "STATE", "").equalsIgnoreCase("")){
            filterInf = filterInf +  "State: " + sportSettings.getString(eventType + "STATE", "");
        }

        if(!sportSettings.getString(eventType + "START", "").equalsIgnoreCase("")) {
            filterInf = filterInf +  " Dates: " + sportSettings.getString(eventType + "START", "");
        }

        if(!sportSettings.getString(eventType + "END", "").equalsIgnoreCase("")) {
            filterInf = filterInf + " - " + sportSettings.getString(eventType + "END", "");
        }

        TextView tvFilterDetails = (TextView) findViewById(R.id.tvFilterDetails);
        // With no filters set, the line is removed from layout (GONE) instead of being shown
        // empty.
        if(filterInf.equalsIgnoreCase("")) {
            tvFilterDetails.setVisibility(View.GONE);
        }
        else {
            tvFilterDetails.setText(filterInf);
            tvFilterDetails.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the saved "Favorites" list. A null result means nothing was saved: the list view is
     * hidden, and a hint TextView is added to mainBg below the header. A non-null but empty list
     * is bound and shows as empty.
     */
    private void loadFavorites() {
        SharedPreferences settings = getSharedPreferences(getString(R.string.prefs_name), 0);
        String mySport = settings.getString("mySport", "Baseball");
        SharedPreferences sportSettings = getSharedPreferences(mySport, 0);

        List<Tournament> favorites = EventManager.getSavedEvents(sportSettings, "Favorites");

        if (favorites == null) {
            TextView tvNoFavs = new TextView(this);
            tvNoFavs.setText("Find events and save them to your favorites for quick access");

            HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);
            lstTournaments = (ListView) findViewById(R.id.lstTournaments);
            lstTournaments.setVisibility(View.INVISIBLE);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.BELOW, header.getId());
            lp.setMargins(10, 10, 10, 10);

            RelativeLayout rl = (RelativeLayout) findViewById(R.id.mainBg);
            rl.addView(tvNoFavs, lp);

        }
        else {
            arrayAdapter = new TournamentsAdapter(this, R.layout.template_tournament, favorites );

            lstTournaments = (ListView) findViewById(R.id.lstTournaments);
            lstTournaments.setAdapter(arrayAdapter);
            lstTournaments.setTextFilterEnabled(true);

            lstTournaments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Opens EventDetails with the tapped Tournament serialized under "tourn", plus
                    // eventType, so the details screen knows which list it came from.
                    Tournament tourn = (Tournament) lstTournaments.getItemAtPosition(position);
                    Intent i = new Intent(v.getContext(), EventDetails.class);
                    Bundle b = new Bundle();
                    b.putSerializable("tourn", tourn);
                    b.putString("ListType", eventType);
                    i.putExtras(b);

                    startActivity(i);
                }
            });

            arrayAdapter.notifyDataSetChanged();
        }

        HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);
        header.setHeaderText("Favorites");
        header.toggleLoading(false);
    }

    /**
     * Binds the cached list stored under eventType + "LIST". A null result leaves the list view
     * without an adapter.
     */
    private void loadSavedEvents() {
        SharedPreferences settings = getSharedPreferences(getString(R.string.prefs_name), 0);
        String mySport = settings.getString("mySport", "Baseball");

        SharedPreferences sportSettings = getSharedPreferences(mySport, 0);

        List<Tournament> savedEvents = EventManager.getSavedEvents(sportSettings, eventType + "LIST");

        if (savedEvents != null) {
            arrayAdapter = new TournamentsAdapter(this, R.layout.template_tournament, savedEvents );

            lstTournaments = (ListView) findViewById(R.id.lstTournaments);
            lstTournaments.setAdapter(arrayAdapter);
            lstTournaments.setTextFilterEnabled(true);

            lstTournaments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    Tournament tourn = ((Tournament)lstTournaments.getItemAtPosition(position));
                    Intent i = new Intent(v.getContext(), EventDetails.class);
                    Bundle b = new Bundle();
                    b.putSerializable("tourn", tourn);
                    b.putString("ListType", eventType);
                    i.putExtras(b);

                    startActivity(i);
                }
            });

            arrayAdapter.notifyDataSetChanged();
        }

        HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);
        header.setHeaderText("Favorites");
        header.toggleLoading(false);
    }

    /**
     * Runs on the background thread from InitTask.doInBackground. A fresh list and adapter are
     * created before the request, so onPostExecute binds an adapter even when the request throws;
     * the exception is caught here, and the list is then empty.
     */
    protected void loadTourneys() {
        if (!_initTask.isCancelled()) {
            tourneys = new ArrayList<Tournament>();
            arrayAdapter = new TournamentsAdapter(this, R.layout.template_tournament, tourneys );
            SharedPreferences settings = getSharedPreferences(getString(R.string.prefs_name), 0);
            String mySport = settings.getString("mySport", "Baseball");

            SharedPreferences sportSettings = getSharedPreferences(mySport, 0);

            // The service base address can be overridden with the "url" key in the main
            // preferences.
            String url = settings.getString("url", "https://www.eventhub.example/");
            String webFunction = "services/" + getString(R.string.webserviceversion) + "/JSon.asmx/FindEvents";
            String customer = getString(R.string.customer, 0);

            Map<String,Object> oParams = new HashMap<String, Object>();

            // The request sends the customer directory, the list type and the three filter values
            // saved by EventFilter for this list.
            oParams.put("directory", customer);
            oParams.put("eventType", eventType);
            oParams.put("state", sportSettings.getString(eventType + "STATE", ""));
            oParams.put("startDate", sportSettings.getString(eventType + "START", ""));
            oParams.put("endDate", sportSettings.getString(eventType + "END", ""));


            WebService webService = new WebService(url + webFunction);

            try {
                String response = webService.webInvoke("", oParams);
                response = webService.parseDotNetJSon(response);

                // Checked again after the network call, so a task cancelled during the request
                // neither touches the cache nor fills the list.
                if (!_initTask.isCancelled()) {

                    Type collectionType = new TypeToken<ArrayList<Tournament>>() {
                    }.getType();

                    // The cache is cleared before parsing. If parsing then throws, the stored list
                    // stays empty and DATE is not updated.
                    EventManager.ClearList(sportSettings, eventType + "LIST");

                    List<Tournament> lst = new Gson().fromJson(response, collectionType);

                    // Each parsed event goes both to the list shown on screen and to the per-sport
                    // cache, so a later open within a day can show the same events offline.
                    for (Tournament tournament : lst) {
                        tourneys.add(tournament);
                        EventManager.addEvent(tournament, sportSettings, eventType + "LIST");
                    }

                    // Remember when the list was last loaded
                    SharedPreferences.Editor editor = sportSettings.edit();
                    SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm");

                    // This time stamp is what onCreate compares against, one day later, to decide
                    // whether to fetch again.
                    editor.putString(eventType + "DATE", formatter.format(new Date()));
                    editor.commit();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The Context passed to execute is not read. ctx is kept only for the Toast.
     */
    protected class InitTask extends AsyncTask<Context, Integer, String> {

        Context ctx;
        HeaderControl header;

        public InitTask(Context context) {
            ctx = context;
        }

        @Override
        protected String doInBackground(Context... params) {
            try {
                loadTourneys();
            }
            catch (Exception e)
            {
                cancel(true);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // This checks this task's own state, not that of a later refresh held in _initTask.
            if(!isCancelled()) {

                // This runs on the UI thread, so the adapter built in the background is attached
                // here, along with the same click handling used for the cached lists.
                lstTournaments = (ListView) findViewById(R.id.lstTournaments);
                lstTournaments.setAdapter(arrayAdapter);
                lstTournaments.setTextFilterEnabled(true);

                lstTournaments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        Tournament tourn = (Tournament) lstTournaments.getItemAtPosition(position);
                        Intent i = new Intent(v.getContext(), EventDetails.class);
                        Bundle b = new Bundle();
                        b.putSerializable("tourn", tourn);
                        b.putString("ListType", eventType);
                        i.putExtras(b);
                        startActivity(i);
                    }
                });

                try {
                    arrayAdapter.notifyDataSetChanged();

                    HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);

                    // The header title follows the list type. For "T" an empty customer string
                    // gives "Tournaments"; otherwise the tournbtn string resource is used.
                    if (eventType.equalsIgnoreCase("T")) {
                        String customer = getString(R.string.customer, 0);

                        if (customer.equalsIgnoreCase("")) {
                            header.setHeaderText("Tournaments");
                        } else {
                            header.setHeaderText(getString(R.string.tournbtn));
                        }

                    } else if (eventType.equalsIgnoreCase("L")) {
                        header.setHeaderText("Leagues");

                    } else if (eventType.equalsIgnoreCase("C")) {
                        header.setHeaderText("College Showcases");
                    }

                    header.toggleLoading(false);
                } catch (Exception e) {
                }
            }
            else
            {
                // call was cancelled
                header = (HeaderControl) findViewById(R.id.tourneyHeader);
                header.toggleLoading(false);
                header.setHeaderText("No Connection");
                Toast.makeText(ctx, "Request timed out", Toast.LENGTH_LONG).show();
            }

            swipeLayout.setRefreshing(false);
        }

    }
}
