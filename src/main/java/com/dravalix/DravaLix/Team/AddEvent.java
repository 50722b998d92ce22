/*
 * Builds a new team calendar event from a form and saves it through the team web service. The date
 * picker, an inline time overlay and an inline location overlay each write into the activity's
 * thisEvent and eventLocation. While an overlay or the picker is open, the date, time and location
 * buttons are disabled; closing it enables them again. Location lists load in background tasks
 * that replace savedLocations or searchLocations, then bind a LocationAdapter to the overlay's
 * spinner on the UI thread. The header Save button runs AddEventTask, which checks the name and
 * date, posts every field, and on a returned id starts the Calendar activity with the same team.
 */
package com.dravalix.DravaLix.Team;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravalix.Adapters.Team.LocationAdapter;
import com.dravalix.Controls.HeaderControl;
import com.dravalix.Controls.SegmentedGroup;
import com.dravalix.Objects.StringResp;
import com.dravalix.Objects.Team;
import com.dravalix.Objects.Teams.CalEvent;
import com.dravalix.Objects.Teams.Location;
import com.dravalix.DravaLix.R;
import com.dravalix.DravaLix.SincActivity;
import com.dravalix.Utilities.StoredPrefs;
import com.dravalix.Web.WebService;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the form state shared by the listeners and the inner tasks. The inner AsyncTask classes
 * read and replace these fields directly rather than getting them through parameters.
 */
public class AddEvent extends SincActivity {

    /**
     * Filled field by field: startDate by the date picker, startTime and endTime by the time
     * overlay, and name and details by AddEventTask just before posting.
     */
    CalEvent thisEvent;
    /**
     * Read from the "team" extra. Its teamId goes with every web call, its sincSite gates the RSVP
     * switch, and it is passed on to Calendar after a save.
     */
    Team thisTeam;

    /**
     * Bound to the saved-locations spinner. SavedLocationsTask always puts a "No Location" entry
     * at index 0, so spinner positions match list indices and position 0 means no choice.
     */
    ArrayList<Location> savedLocations = new ArrayList<Location>();
    /**
     * Bound to the search spinner. Each search or add replaces it; it gets a "Select a Location"
     * entry at index 0 only when the search found something.
     */
    ArrayList<Location> searchLocations = new ArrayList<Location>();
    /**
     * Shared by both spinners; whichever task finishes last replaces it.
     */
    LocationAdapter locationAdapter;
    /**
     * Only its locationid is sent with the event. It is set by the location overlay's Done button
     * or by AddLocationTask after a successful add.
     */
    Location eventLocation = new Location();

    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                // The picker's month is zero-based, so it is shifted before storing. For example,
                // month 0 and day 9 give "1/9/" followed by the year, with no leading zeros.
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {

                    Button btnDate = (Button) findViewById(R.id.btnDate);
                    thisEvent.startDate = (monthOfYear + 1) + "/" + dayOfMonth + "/" + year;
                    // The button text also acts as the chosen-date flag: AddEventTask treats the
                    // date as unset while the text still reads "Choose Date".
                    btnDate.setText(thisEvent.startDate);
                    btnDate.setEnabled(true);
                    Button btnLocation = (Button) findViewById(R.id.btnLocation);
                    Button btnTime = (Button) findViewById(R.id.btnTime);
                    btnLocation.setEnabled(true);
                    btnTime.setEnabled(true);

                }
            };

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Wires every control once. The overlays built in the click handlers reuse the width and
        // height captured here.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.team_addevent);

        HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);
        header.setHeaderText("Add Event");
        header.setButtonBack(this, null);

        // Each creation starts from an empty CalEvent, so nothing from an earlier event carries
        // over.
        this.thisEvent = new CalEvent();

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry the team as a Serializable under "team"; later code
        // dereferences thisTeam without checks.
        thisTeam = (Team) extras.getSerializable("team");

        final EditText etRSVPMessage = (EditText) findViewById(R.id.etRSVPMessage);
        final Switch switchRSVP = (Switch) findViewById(R.id.switchRSVP);

        final Button btnDate = (Button) findViewById(R.id.btnDate);
        final Button btnTime = (Button) findViewById(R.id.btnTime);
        final Button btnLocation = (Button) findViewById(R.id.btnLocation);

        // The header's inner layout supplies the height offset for the overlays and is also the
        // parent of the Save button built below.
        RelativeLayout rlHeader = (RelativeLayout) header.findViewById(R.id.rlHeader);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int width = size.x;
        // Overlay height is the screen height less three header heights. For example, 1920 px with
        // a 150 px header gives 1920 - 450 = 1470 px.
        final int height = size.y - (rlHeader.getHeight() * 3);

        final float scale = getResources().getDisplayMetrics().density;
        // Converts 20 dp to pixels, rounded to nearest. At density 3.0, this is 60 + 0.5 = 60.5,
        // which truncates to 60.
        final int padding = (int) (20 * scale + 0.5f);

        btnDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three buttons are disabled so a second picker or overlay cannot be opened
                // over this one.
                btnDate.setEnabled(false);
                btnLocation.setEnabled(false);
                btnTime.setEnabled(false);

                // The picker opens on today's date. Calendar.MONTH is zero-based, which is what
                // DatePickerDialog expects.
                java.util.Calendar c = java.util.Calendar.getInstance();
                int mYear = c.get(java.util.Calendar.YEAR);
                int mMonth = c.get(java.util.Calendar.MONTH);
                int mDay = c.get(java.util.Calendar.DAY_OF_MONTH);

                Log.e("DATE:", mMonth + "/" + mDay + "/" + mYear);
                DatePickerDialog dp = new DatePickerDialog(view.getContext(), mDateSetListener, mYear, mMonth, mDay);

                // Dismissal happens both after a date is set and after a cancel, so the buttons
                // come back in either case.
                dp.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        btnDate.setEnabled(true);
                        btnLocation.setEnabled(true);
                        btnTime.setEnabled(true);
                    }
                });

                dp.show();
            }
        });

        // Shows an inline overlay for choosing either all day or a start and end time. The overlay
        // is added to mainBg rather than shown as a dialog.
        btnTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnDate.setEnabled(false);
                btnLocation.setEnabled(false);
                btnTime.setEnabled(false);

                LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                final RelativeLayout mainBg = (RelativeLayout) findViewById(R.id.mainBg);
                // Inflated without a parent, so the overlay gets its size from the layout params
                // set before it is added.
                final View v = inflater.inflate(R.layout.team_addevent_time, null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);

                SegmentedGroup segTime = (SegmentedGroup) v.findViewById(R.id.segTime);
                segTime.setTintColor(getResources().getColor(R.color.sincGreen));

                // The two radio buttons only toggle llTimeControls. Nothing is stored until Save
                // is pressed.
                final RadioButton rbAllDay = (RadioButton) v.findViewById(R.id.rbAllDay);
                rbAllDay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((LinearLayout) v.findViewById(R.id.llTimeControls)).setVisibility(View.GONE);
                    }
                });
                final RadioButton rbStartEnd = (RadioButton) v.findViewById(R.id.rbStartEnd);
                rbStartEnd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((LinearLayout) v.findViewById(R.id.llTimeControls)).setVisibility(View.VISIBLE);
                    }
                });

                TimePicker tpStart = (TimePicker) v.findViewById(R.id.tpStart);
                TimePicker tpEnd = (TimePicker) v.findViewById(R.id.tpEnd);

                // When no specific time is stored ("All Day" or empty), the pickers start at the
                // current hour with minute 0 and the end two hours later. The end is capped at 23
                // so it stays on the same day; at 22:40 this gives start 22:00 and end min(24, 23)
                // = 23:00.
                if (thisEvent.startTime.equalsIgnoreCase("All Day") || thisEvent.startTime.equalsIgnoreCase("")) {
                    java.util.Calendar c = java.util.Calendar.getInstance();
                    int mHour = c.get(java.util.Calendar.HOUR_OF_DAY);

                    tpStart.setCurrentHour(mHour);
                    tpStart.setCurrentMinute(0);
                    tpEnd.setCurrentHour(Math.min(mHour + 2, 23));
                    tpEnd.setCurrentMinute(0);

                    ((LinearLayout) v.findViewById(R.id.llTimeControls)).setVisibility(View.GONE);

                    rbStartEnd.setChecked(false);
                    rbAllDay.setChecked(true);
                } else {
                    ((LinearLayout) v.findViewById(R.id.llTimeControls)).setVisibility(View.VISIBLE);

                    rbAllDay.setChecked(false);
                    rbStartEnd.setChecked(true);

                    // The pattern matches what getTimeFromPicker writes. When parsing, the letter
                    // count is ignored, so "2:05 PM" reads as hour 14, minute 5. A parse failure
                    // leaves that calendar at the current time.
                    SimpleDateFormat format = new SimpleDateFormat("hh:mm a");
                    java.util.Calendar c = java.util.Calendar.getInstance();
                    java.util.Calendar cEnd = java.util.Calendar.getInstance();

                    try {
                        c.setTime(format.parse(thisEvent.startTime));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    try {
                        cEnd.setTime(format.parse(thisEvent.endTime));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // The pickers are preset from the saved start and end times.
                    tpStart.setCurrentHour(c.get(java.util.Calendar.HOUR_OF_DAY));
                    tpStart.setCurrentMinute(c.get(java.util.Calendar.MINUTE));
                    tpEnd.setCurrentHour(cEnd.get(java.util.Calendar.HOUR_OF_DAY));
                    tpEnd.setCurrentMinute(cEnd.get(java.util.Calendar.MINUTE));
                }

                Button btnSaveTime = (Button) v.findViewById(R.id.btnSaveTime);
                SincActivity.setFontAndSize(btnSaveTime, 24);
                btnSaveTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // All-day events store "All Day" in both fields. The check above uses that
                        // value to reopen the overlay in all-day mode.
                        if (rbAllDay.isChecked()) {
                            thisEvent.startTime = "All Day";
                            thisEvent.endTime = "All Day";

                            btnTime.setText("All Day");
                        } else {
                            // The pickers are looked up again from v, since the earlier locals are
                            // not final and cannot be used inside this listener.
                            TimePicker tpStart = (TimePicker) v.findViewById(R.id.tpStart);
                            thisEvent.startTime = getTimeFromPicker(tpStart.getCurrentHour(), tpStart.getCurrentMinute());

                            TimePicker tpEnd = (TimePicker) v.findViewById(R.id.tpEnd);
                            thisEvent.endTime = getTimeFromPicker(tpEnd.getCurrentHour(), tpEnd.getCurrentMinute());

                            // The button shows the range, for example "6:00 PM - 8:00 PM".
                            btnTime.setText(new StringBuilder(thisEvent.startTime).append(" - ").append(thisEvent.endTime));
                        }

                        // This is the only place the time overlay is removed, so Save is its only
                        // way to close and re-enable the buttons.
                        mainBg.removeView(v);
                        btnDate.setEnabled(true);
                        btnLocation.setEnabled(true);
                        btnTime.setEnabled(true);

                    }
                });

                v.setLayoutParams(lp);
                v.bringToFront();

                mainBg.addView(v);
            }
        });

        // Shows an inline overlay with three modes: pick a saved location, search, or add a new
        // location.
        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnDate.setEnabled(false);
                btnLocation.setEnabled(false);
                btnTime.setEnabled(false);

                LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                final RelativeLayout mainBg = (RelativeLayout) findViewById(R.id.mainBg);
                final View v = inflater.inflate(R.layout.team_addevent_location, null);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
                v.setLayoutParams(lp);
                v.bringToFront();

                // Saved locations start loading as soon as the overlay opens. The spinner gets its
                // adapter only in the task's onPostExecute.
                SavedLocationsTask bgTask = new SavedLocationsTask(view.getContext(), v);
                bgTask.execute(view.getContext());

                SegmentedGroup segType = (SegmentedGroup) v.findViewById(R.id.segType);
                segType.setTintColor(getResources().getColor(R.color.sincGreen));

                final RadioButton rbSaved = (RadioButton) v.findViewById(R.id.rbSaved);
                rbSaved.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Indices 0, 1 and 2 select the saved, search and add panels, as defined
                        // in locationSelection.
                        locationSelection(v, 0);
                    }
                });
                final RadioButton rbSearch = (RadioButton) v.findViewById(R.id.rbSearch);
                rbSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        locationSelection(v, 1);
                    }
                });
                final RadioButton rbAdd = (RadioButton) v.findViewById(R.id.rbAdd);
                rbAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        locationSelection(v, 2);
                    }
                });

                DisplayMetrics metrics = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getMetrics(metrics);
                // Each of the three segments gets a third of the screen width less 20 px; for
                // example, 1080 px gives 1060 / 3 = 353 px.
                int segmentsWidth = (metrics.widthPixels - 20);

                rbSaved.setMinWidth(segmentsWidth / 3);
                rbSearch.setMinWidth(segmentsWidth / 3);
                rbAdd.setMinWidth(segmentsWidth / 3);

                Button btnDone = (Button) v.findViewById(R.id.btnDone);
                btnDone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // When rbAdd is checked neither branch runs, so eventLocation stays as it
                        // is. In that mode the add task is what sets it.
                        if (rbSaved.isChecked()) {
                            Spinner spinSaved = (Spinner) v.findViewById(R.id.spinSaved);
                            // Position 0 is the placeholder entry, so only positions above 0 are
                            // real locations. Because the spinner's adapter wraps the same list,
                            // the position indexes it directly.
                            if (spinSaved.getSelectedItemPosition() > 0) {
                                eventLocation = savedLocations.get(spinSaved.getSelectedItemPosition());
                                btnLocation.setText(eventLocation.name);
                            } else {
                                btnLocation.setText("Choose Location");
                                // Choosing the placeholder marks the event as having no location
                                // by setting locationid to "0".
                                eventLocation.locationid = "0";
                            }
                        } else if (rbSearch.isChecked()) {
                            Spinner spinSearch = (Spinner) v.findViewById(R.id.spinSearch);
                            if (spinSearch.getSelectedItemPosition() > 0) {
                                eventLocation = searchLocations.get(spinSearch.getSelectedItemPosition());
                                btnLocation.setText(eventLocation.name);
                            } else {
                                btnLocation.setText("Choose Location");
                                eventLocation.locationid = "0";
                            }
                        }

                        // As with the time overlay, the buttons are re-enabled only when the
                        // overlay is closed through Done or the add path.
                        mainBg.removeView(v);
                        btnDate.setEnabled(true);
                        btnLocation.setEnabled(true);
                        btnTime.setEnabled(true);

                    }
                });

                Button btnSearch = (Button) v.findViewById(R.id.btnSearch);
                btnSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each search runs a new task, which replaces searchLocations and rebinds
                        // the search spinner when it finishes.
                        LocationSearchTask lsTask = new LocationSearchTask(view.getContext(), v);
                        lsTask.execute(view.getContext());
                    }
                });

                Button btnAddLocation = (Button) v.findViewById(R.id.btnAddLocation);
                btnAddLocation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The task gets mainBg and the location button so that it can close this
                        // overlay and label the button after a successful add.
                        AddLocationTask addTask = new AddLocationTask(view.getContext(), v, mainBg, btnLocation);
                        addTask.execute(view.getContext());
                    }
                });

                SincActivity.setFontAndSize(btnDone, 18);
                SincActivity.setFontAndSize(btnSearch, 18);
                SincActivity.setFontAndSize(btnAddLocation, 18);

                mainBg.addView(v);
            }
        });

        switchRSVP.setHighlightColor(getResources().getColor(R.color.sincGreen));
        switchRSVP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only teams whose sincSite is "1" can show the RSVP message field. For any other
                // team the switch is turned back off and an explanatory dialog appears.
                if (thisTeam.sincSite.equalsIgnoreCase("1")) {
                    if (switchRSVP.isChecked()) {
                        etRSVPMessage.setVisibility(View.VISIBLE);
                    } else {
                        etRSVPMessage.setVisibility(View.GONE);
                    }
                } else {
                    // Unchecking at once means the switch never stays on for teams that are not
                    // allowed RSVPs.
                    switchRSVP.setChecked(false);

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(view.getContext());
                    alertDialogBuilder.setTitle("Event RSVPs");
                    alertDialogBuilder.setNegativeButton("Close", null);
                    alertDialogBuilder.setMessage("RSVP messages are restricted to SincMyTeam gold level teams").setCancelable(true);
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }

            }
        });

        // The Save button is built in code and placed in the header bar. The 20 right
        // margin is in raw pixels.
        Button btnSave = new Button(this, null, R.style.MainBtn);
        btnSave.setText("SAVE");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The button is aligned to the parent's right edge and also centred, which keeps it
        // vertically centred in the header bar.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params.setMargins(0, 0, 20, 0);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        btnSave.setLayoutParams(params);

        btnSave.setTextColor(getResources().getColor(R.color.sincGreen));

        rlHeader.addView(btnSave);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap starts a new AddEventTask. Validation and posting happen in its
                // background step.
                AddEventTask bgTask = new AddEventTask(view.getContext());
                bgTask.execute(view.getContext());
            }
        });

        TextView tvEventName = (TextView) findViewById(R.id.tvEventName);
        TextView tvDate = (TextView) findViewById(R.id.tvDate);
        TextView tvTime = (TextView) findViewById(R.id.tvTime);
        TextView tvLocation = (TextView) findViewById(R.id.tvLocation);
        TextView tvDetails = (TextView) findViewById(R.id.tvDetails);
        TextView tvRSVPRequest = (TextView) findViewById(R.id.tvRSVPRequest);
        TextView tvEventType = (TextView) findViewById(R.id.tvEventType);

        RadioButton rbGame = (RadioButton) findViewById(R.id.rbGame);
        RadioButton rbPractice = (RadioButton) findViewById(R.id.rbPractice);
        RadioButton rbOther = (RadioButton) findViewById(R.id.rbOther);

        SegmentedGroup segType = (SegmentedGroup) findViewById(R.id.segType);
        segType.setTintColor(getResources().getColor(R.color.sincGreen));

        setFontAndSize(tvEventType, 18);
        setFontAndSize(tvEventName, 18);
        setFontAndSize(tvDate, 18);
        setFontAndSize(tvTime, 18);
        setFontAndSize(tvLocation, 18);
        setFontAndSize(tvDetails, 18);
        setFontAndSize(tvRSVPRequest, 18);
        setFontAndSize(rbGame, 18);
        setFontAndSize(rbPractice, 18);
        setFontAndSize(rbOther, 18);
        setFontAndSize(btnDate, 18);
        setFontAndSize(btnTime, 18);
        setFontAndSize(btnLocation, 18);

        Integer.parseInt(thisTeam.accessLevel);

    } // end on create

    /**
     * Converts a 24-hour picker value to "h:mm AM/PM" with an unpadded hour. Examples: (0, 5)
     * gives "12:05 AM", (12, 30) gives "12:30 PM", (13, 0) gives "1:00 PM", and (9, 7) gives "9:07
     * AM".
     */
    private String getTimeFromPicker(int hours, int mins) {
        String timeSet = "";
        if (hours > 12) {
            hours -= 12;
            timeSet = "PM";
        } else if (hours == 0) {
            hours += 12;
            timeSet = "AM";
        } else if (hours == 12)
            timeSet = "PM";
        else
            timeSet = "AM";

        String minutes = "";
        // Minutes below 10 get a leading zero, so 7 becomes "07".
        if (mins < 10)
            minutes = "0" + mins;
        else
            minutes = String.valueOf(mins);

        // Append in a StringBuilder
        String aTime = new StringBuilder().append(hours).append(':')
                .append(minutes).append(" ").append(timeSet).toString();
        return aTime;
    }

    /**
     * Hides all three panels, then shows the one chosen by index. Any index other than 0 or 1
     * shows the add panel.
     */
    private void locationSelection(View v, int index) {
        Spinner spinSaved = (Spinner) v.findViewById(R.id.spinSaved);
        RelativeLayout rlSearch = (RelativeLayout) v.findViewById(R.id.rlSearch);
        RelativeLayout rlAdd = (RelativeLayout) v.findViewById(R.id.rlAdd);

        spinSaved.setVisibility(View.GONE);
        rlSearch.setVisibility(View.GONE);
        rlAdd.setVisibility(View.GONE);

        if (index == 0) {
            spinSaved.setVisibility(View.VISIBLE);
        } else if (index == 1) {
            rlSearch.setVisibility(View.VISIBLE);
        } else {
            rlAdd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the add-location form to the web service in the background. On success it closes the
     * location overlay and labels the location button with the new name.
     */
    protected class AddLocationTask extends AsyncTask<Context, Integer, String> {
        Context ctx;
        View v;
        RelativeLayout mainView;
        /**
         * Set from addLocation's return value; null tells onPostExecute that the add failed.
         */
        String locationName = "";
        Button btnLocation;

        public AddLocationTask(Context c, View v, RelativeLayout mainView, Button btnLocation) {
            ctx = c;
            this.v = v;
            this.mainView = mainView;
            this.btnLocation = btnLocation;
        }

        /**
         * Posts the new location's fields and stores the id returned in the first StringResp's d
         * as eventLocation.locationid. It also resets searchLocations to an empty list. Returns
         * the typed name, or null when the add failed.
         */
        protected String addLocation() {
            searchLocations = new ArrayList<Location>();

            EditText etName = (EditText) v.findViewById(R.id.etName);
            EditText etAddress = (EditText) v.findViewById(R.id.etAddress);
            EditText etCity = (EditText) v.findViewById(R.id.etCity);
            EditText etState = (EditText) v.findViewById(R.id.etState);
            EditText etZip = (EditText) v.findViewById(R.id.etZip);

            // The base URL comes from the app's shared preferences, falling back to the built-in
            // default. The service path then adds the configured web service version.
            SharedPreferences prefs = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
            String url = prefs.getString("url", "https://www.teamsite.example/");

            WebService webService = new WebService(url + "services/" + getString(R.string.webserviceversion) + "/Teams.asmx/");

            Map<String, String> oParams = new HashMap<String, String>();
            oParams.put("userId", StoredPrefs.GetSportPref(ctx, "userid"));
            oParams.put("teamId", thisTeam.teamId);
            oParams.put("name", etName.getText().toString());
            oParams.put("address", etAddress.getText().toString());
            oParams.put("city", etCity.getText().toString());
            oParams.put("state", etState.getText().toString());
            oParams.put("zip", etZip.getText().toString());

            try {
                // The raw reply is unwrapped by parseDotNetGet and is expected to be a JSON array
                // of StringResp. The first element's d is the new location's id.
                String response = webService.webGet("AddLocation", oParams);
                response = webService.parseDotNetGet(response);
                Log.e("Raw: ", response);

                Type collectionType = new TypeToken<ArrayList<StringResp>>() {
                }.getType();
                List<StringResp> lst = new Gson().fromJson(response, collectionType);

                // An empty array makes get(0) throw, which the catch below turns into a null
                // return.
                StringResp l = lst.get(0);

                // After any exception above locationid keeps its previous value and null is
                // returned.
                eventLocation.locationid = l.d;
            } catch (Exception e) {
                return null;
            }

            return etName.getText().toString();
        }

        @Override
        protected String doInBackground(Context... params) {
            // The result is kept in a field and doInBackground returns null, so onPostExecute
            // checks locationName rather than its result argument.
            locationName = addLocation();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the UI thread. After a successful add it sets the location button to the typed
         * name, closes the location overlay and re-enables the three buttons; a failed add is
         * reported and the overlay stays open.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (locationName == null) {
                Toast.makeText(ctx, "Could not add the location", Toast.LENGTH_LONG).show();
                return;
            }

            btnLocation.setText(locationName);

            mainView.removeView(v);
            // The date and time buttons are found through the activity, since this task only holds
            // the location button.
            findViewById(R.id.btnDate).setEnabled(true);
            btnLocation.setEnabled(true);
            findViewById(R.id.btnTime).setEnabled(true);
        }
    }

    /**
     * Runs a location search for the overlay's search text and fills the search spinner, or shows
     * a dialog when nothing matches.
     */
    protected class LocationSearchTask extends AsyncTask<Context, Integer, String> {
        Context ctx;
        View v;

        public LocationSearchTask(Context c, View v) {
            ctx = c;
            this.v = v;
        }

        /**
         * Returns the number of results from the server, or -1 when the reply could not be parsed.
         */
        protected int searchLocations() {
            // The list is cleared first, so a failed parse leaves it empty and onPostExecute shows
            // the no-matches dialog.
            searchLocations = new ArrayList<Location>();

            EditText etSearch = (EditText) v.findViewById(R.id.etSearch);

            SharedPreferences prefs = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
            String url = prefs.getString("url", "https://www.teamsite.example/");

            WebService webService = new WebService(url + "services/" + getString(R.string.webserviceversion) + "/Teams.asmx/");

            Map<String, String> oParams = new HashMap<String, String>();
            oParams.put("userId", StoredPrefs.GetSportPref(ctx, "userid"));
            oParams.put("teamId", thisTeam.teamId);
            oParams.put("searchStr", etSearch.getText().toString());

            String response = webService.webGet("SearchLocations", oParams);

            Log.e("Raw: ", response);
            response = webService.parseDotNetGet(response);
            int i = -1;
            try {
                Type collectionType = new TypeToken<ArrayList<Location>>() {
                }.getType();
                List<Location> lst = new Gson().fromJson(response, collectionType);
                // The placeholder is added only when there are results, so no matches leaves the
                // list at size 0. For example, 3 matches give a list of 4 with the placeholder at
                // index 0.
                if (lst.size() > 0) {
                    Location noLoc = new Location();
                    noLoc.name = "Select a Location";
                    searchLocations.add(noLoc);
                }
                for (Location l : lst) {
                    searchLocations.add(l);
                }
                i = lst.size();

            } catch (Exception e) {

            }
            return i;
        }

        @Override
        protected String doInBackground(Context... params) {
            searchLocations();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Spinner spinSearch = (Spinner) v.findViewById(R.id.spinSearch);

            // A non-empty list always means at least one real match plus the placeholder.
            if (searchLocations.size() > 0) {
                spinSearch.setVisibility(View.VISIBLE);
                locationAdapter = new LocationAdapter(ctx, R.layout.state_spinner, searchLocations);
                spinSearch.setAdapter(locationAdapter);
            } else {
                // INVISIBLE rather than GONE keeps the spinner's space in the layout.
                spinSearch.setVisibility(View.INVISIBLE);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
                alertDialogBuilder.setTitle("Search Results");
                alertDialogBuilder.setNegativeButton("Close", null);
                alertDialogBuilder.setMessage("We did not find any matches. Please search again or add a new location.").setCancelable(true);
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }
    }

    /**
     * Loads the team's saved locations for the overlay's saved-locations spinner.
     */
    protected class SavedLocationsTask extends AsyncTask<Context, Integer, String> {
        Context ctx;
        View v;

        public SavedLocationsTask(Context c, View v) {
            ctx = c;
            this.v = v;
        }

        protected int getSavedLocations() {
            // The "No Location" entry is added before the request, so the list is never empty,
            // even when the reply cannot be parsed.
            savedLocations = new ArrayList<Location>();

            Location noLoc = new Location();
            noLoc.name = "No Location";
            savedLocations.add(noLoc);

            SharedPreferences prefs = getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE);
            String url = prefs.getString("url", "https://www.teamsite.example/");

            WebService webService = new WebService(url + "services/" + getString(R.string.webserviceversion) + "/Teams.asmx/");

            Map<String, String> oParams = new HashMap<String, String>();
            oParams.put("userId", StoredPrefs.GetSportPref(ctx, "userid"));
            oParams.put("teamId", thisTeam.teamId);

            String response = webService.webGet("GetLocations", oParams);

            Log.e("Raw: ", response);
            response = webService.parseDotNetGet(response);
            int i = -1;
            try {
                Type collectionType = new TypeToken<ArrayList<Location>>() {
                }.getType();
                // Gson maps each array element to a Location. The results follow the placeholder
                // in server order.
                List<Location> lst = new Gson().fromJson(response, collectionType);
                for (Location l : lst) {
                    savedLocations.add(l);
                }
                i = lst.size();

            } catch (Exception e) {

            }
            return i;
        }

        @Override
        protected String doInBackground(Context... params) {
            getSavedLocations();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Spinner spinSaved = (Spinner) v.findViewById(R.id.spinSaved);

            // Binds the spinner to savedLocations, the same list the Done button indexes by
            // position.
            locationAdapter = new LocationAdapter(ctx, R.layout.state_spinner, savedLocations);
            spinSaved.setAdapter(locationAdapter);
        }
    }

    /**
     * Validates the form and posts the new event in the background. The UI result depends on
     * hasData and resp.
     */
    protected class AddEventTask extends AsyncTask<Context, Integer, String> {
        Context ctx;
        /**
         * Holds addEvent's result: the server's event id, or "" after a failed check, call or
         * parse.
         */
        String resp = "";
        String title = "";
        String message = "";
        /**
         * Stays true unless a local check fails. title and message then hold the text for the
         * alert.
         */
        boolean hasData = true;

        public AddEventTask(Context c) {
            ctx = c;
        }

        /**
         * Checks the name first, then the date, and stops at the first failure. When both pass it
         * posts every field and returns the d value of the reply.
         */
        private String addEvent() {
            final EditText etName = (EditText) findViewById(R.id.etName);
            final EditText etMessage = (EditText) findViewById(R.id.etMessage);
            final EditText etRSVPMessage = (EditText) findViewById(R.id.etRSVPMessage);

            final Button btnDate = (Button) findViewById(R.id.btnDate);

            if (etName.getText().toString().equalsIgnoreCase("")) {
                hasData = false;
                title = "Event Name";
                message = "Please enter the event Name";
            } else {
                // The date counts as unset while the button still shows "Choose Date", which only
                // onDateSet changes.
                if (btnDate.getText().toString().equalsIgnoreCase("Choose Date")) {
                    hasData = false;
                    title = "Date";
                    message = "Please select the date";
                } else {

                    thisEvent.name = etName.getText().toString();
                    thisEvent.details = etMessage.getText().toString();
                    // The RSVP message is read whatever the switch's state; when the field is
                    // empty an empty string is sent.
                    String msg = etRSVPMessage.getText().toString();

                    // The event type code is "G" for game (the default), "R" for practice and "O"
                    // for other. It is sent under the "reminder" key.
                    String eventType = "G";
                    RadioButton rbPractice = (RadioButton) findViewById(R.id.rbPractice);
                    RadioButton rbOther = (RadioButton) findViewById(R.id.rbOther);
                    if (rbPractice.isChecked()) {
                        eventType = "R";
                    } else if (rbOther.isChecked()) {
                        eventType = "O";
                    }

                    // Unlike the location tasks, the base URL here comes from
                    // StoredPrefs.GetMainPref, with no built-in default.
                    String url = StoredPrefs.GetMainPref(ctx, "url") + "services/" + getString(R.string.webserviceversion) + "/Teams.asmx/";

                    Map<String, Object> oParams = new HashMap<String, Object>();
                    oParams.put("userId", StoredPrefs.GetSportPref(ctx, "userid"));
                    oParams.put("teamId", thisTeam.teamId);
                    oParams.put("rsvpMsg", msg);
                    oParams.put("name", thisEvent.name);
                    oParams.put("eventDate", thisEvent.startDate);
                    oParams.put("startTime", thisEvent.startTime);
                    oParams.put("endTime", thisEvent.endTime);
                    oParams.put("details", thisEvent.details);
                    // This is "0" after choosing the placeholder, or the id set by Done or
                    // AddLocationTask.
                    oParams.put("locationId", eventLocation.locationid);
                    oParams.put("reminder", eventType);

                    WebService webService = new WebService(url);

                    String response = "";

                    try {


                        // The reply is wrapped in brackets so that a single JSON object parses as
                        // a one-element StringResp list.
                        response = "[" + webService.webInvoke("AddEvent", oParams) + "]";

                        Type collectionType = new TypeToken<ArrayList<StringResp>>() {
                        }.getType();
                        List<StringResp> lst = new Gson().fromJson(response, collectionType);

                        // This local variable hides the field of the same name; its d value
                        // becomes the return value.
                        StringResp resp = lst.get(0);

                        return resp.d;

                    } catch (Exception e) {
                        // Any failure in the call or the parse returns the empty string.
                        return "";
                    }
                }
            }
            // Reached only when a local check failed, with hasData already false.
            return "";
        }

        /**
         * Shows a simple dialog with a Close button. It is called from onPostExecute, on the UI
         * thread.
         */
        public void showAlert(String title, String msg) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
            alertDialogBuilder.setTitle(title);
            alertDialogBuilder.setNegativeButton("Close", null);
            alertDialogBuilder.setMessage(msg).setCancelable(true);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

        @Override
        protected String doInBackground(Context... params) {
            // Runs the checks and the post off the UI thread and stores the outcome in resp for
            // onPostExecute.
            resp = addEvent();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // hasData reflects only the local checks in addEvent. When both pass and the server
            // returned the event id, this opens the team calendar with the team extra.
            if (!hasData) {
                showAlert(title, message);
            } else if (resp == null || resp.equals("")) {
                Toast.makeText(ctx, "Could not save the event", Toast.LENGTH_LONG).show();
            } else {
                // This is the Calendar class from this package, not java.util.Calendar; every use
                // of the latter here is fully qualified.
                Intent i = new Intent(ctx, Calendar.class);
                Bundle b = new Bundle();
                b.putSerializable("team", thisTeam);
                i.putExtras(b);

                // Starts the calendar with the app's custom enter and leave animations.
                ctx.startActivity(i, ActivityOptions.makeCustomAnimation(ctx, R.anim.animation_enter, R.anim.animation_leave).toBundle());
            }
        }
    }
}
