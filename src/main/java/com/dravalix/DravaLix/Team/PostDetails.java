/*
 * Shows one team post with its author, date, text and optional image, loads the post's comments
 * from a web service and lists them below it, lets the user add a comment, and at access level "4"
 * lets a left swipe on a comment remove it. onCreate fills the post views from the intent's
 * Serializable extras and then starts CommentTask, whose background step calls getComments and
 * whose UI step rebuilds the comment rows from the shared comments list. AddCommentTask and
 * DeleteCommentTask each call the service in the background and then start a fresh CommentTask, so
 * every change ends with a full reload. The swipe listener, the dialog listener and
 * DeleteCommentTask share saveView and dialogOpen: a swipe sets both, No or cancel resets them,
 * and a finished delete clears dialogOpen.
 */
package com.dravalix.DravaLix.Team;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravalix.Adapters.Team.CommentAdapter;
import com.dravalix.Controls.HeaderControl;
import com.dravalix.Objects.Post.Comment;
import com.dravalix.Objects.Post.Post;
import com.dravalix.Objects.StringResp;
import com.dravalix.Objects.Team;
import com.dravalix.DravaLix.R;
import com.dravalix.DravaLix.SincActivity;
import com.dravalix.Utilities.DrawableManager;
import com.dravalix.Utilities.StoredPrefs;
import com.dravalix.Web.WebService;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostDetails extends SincActivity {

    /**
     * Both come from the launching intent's extras in onCreate and supply the team and post ids
     * that the web calls send.
     */
    Team thisTeam;
    Post thisPost;
    /**
     * getComments fills this on the background thread and CommentTask.onPostExecute reads it to
     * build rows; getComments first replaces it with a new list, so a failed fetch leaves it empty
     * rather than stale.
     */
    ArrayList<Comment> comments = null;
    CommentAdapter adapter;
    /**
     * Created in onCreate; loads the author photo and the post image into their views off the UI
     * thread.
     */
    public static DrawableManager manager = null;
    boolean isDone = false;
    CommentTask bgTask;
    /**
     * True only between DeleteCommentTask's background step and its UI step.
     */
    boolean isBGRunning = false;
    /**
     * Keeps the swipe listener from opening a second remove dialog, because move events keep
     * arriving after the drag passes the threshold; No, cancel, or a finished delete clears it.
     */
    boolean dialogOpen = false;
    /**
     * The comment row whose swipe opened the dialog; its tag holds the comment id to delete, and
     * No resets its padding.
     */
    View saveView = null;

    /**
     * Set in onCreate only for access level "4" and null otherwise; CommentTask attaches it to
     * each comment row when it is not null.
     */
    public View.OnTouchListener gestureListener;

    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE: {
                    // Yes deletes the comment whose id is the swiped row's tag; dialogOpen stays
                    // set here and is cleared when DeleteCommentTask finishes, so no other swipe
                    // can open a dialog in the meantime.
                    DeleteCommentTask deleteTask = new DeleteCommentTask(PostDetails.this.saveView.getContext(), PostDetails.this.saveView.getTag());
                    deleteTask.execute(PostDetails.this.saveView.getContext());
                }
                break;
                case DialogInterface.BUTTON_NEGATIVE:
                    // No was pressed, or the dialog was cancelled: clear the flag so another swipe
                    // can open the dialog, and undo the off-screen padding applied when the swipe
                    // triggered.
                    dialogOpen = false;
                    if (PostDetails.this.saveView != null) {
                        PostDetails.this.saveView.setPadding(0, 0, 0, 0);
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_postdetails);

        HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);

        header.setHeaderText("");
        header.setButtonBack(this, null);
        Bundle b = getIntent().getExtras();

        // Both extras are required, since later lines read fields of these objects without null
        // checks.
        thisTeam = (Team) b.getSerializable("team");
        thisPost = (Post) b.getSerializable("post");

        TextView tvDate = (TextView) PostDetails.this.findViewById(R.id.tvDate);
        TextView tvName = (TextView) PostDetails.this.findViewById(R.id.tvName);
        TextView tvPost = (TextView) PostDetails.this.findViewById(R.id.tvPost);

        final EditText etComment = (EditText) PostDetails.this.findViewById(R.id.etComment);

        final Button btnAddComment = (Button) PostDetails.this.findViewById(R.id.btnAddComment);
        setFontAndSize(btnAddComment, 18);

        btnAddComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an exactly empty box shows the prompt; text of only spaces counts as a
                // comment and is sent.
                if (!etComment.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(view.getContext(), "Adding Comment!", Toast.LENGTH_SHORT).show();
                    AddCommentTask addTask = new AddCommentTask(view.getContext());
                    addTask.execute(view.getContext());
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(view.getContext());
                    alertDialogBuilder.setTitle("Comment");
                    alertDialogBuilder.setNegativeButton("Close", null);
                    alertDialogBuilder.setMessage("Please enter your comment")
                            .setCancelable(true);

                    android.app.AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }
        });

        // The remove-by-swipe gesture is installed only when the access level string equals "4".
        if (thisTeam.accessLevel.equalsIgnoreCase("4")) {
            gestureListener = new View.OnTouchListener() {
                private int padding = 0;
                private int initialx = 0;
                private int currentx = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Each touch sequence starts by recording where the finger went down; padding
                    // then holds the signed horizontal travel, negative for a leftward drag.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        padding = 0;
                        initialx = (int) event.getX();
                        currentx = (int) event.getX();
                    }

                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        currentx = (int) event.getX();
                        padding = currentx - initialx;
                    }

                    // This reset runs before the threshold test below, so lifting the finger never
                    // triggers the dialog; only a move event can.
                    if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        padding = 0;
                        initialx = 0;
                        currentx = 0;
                    }

                    // A left swipe of more than 150px offers to remove the comment
                    if (padding < -150 && dialogOpen == false) {
                        // Example: down at x=400 and then a move to x=230 gives padding 230 - 400
                        // = -170, which is below -150, so this row is saved for the dialog.
                        saveView = v;

                        DisplayMetrics metrics = new DisplayMetrics();
                        WindowManager windowManager = (WindowManager)v.getContext().getSystemService(Context.WINDOW_SERVICE);
                        windowManager.getDefaultDisplay().getMetrics(metrics);
                        int moveLeft = metrics.widthPixels;

                        // Shifting the content left by the full screen width slides the row out of
                        // view while the dialog asks; No or cancel sets the padding back to zero.
                        v.setPadding(-moveLeft, 0, moveLeft, 0);

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
                        alertDialogBuilder.setTitle("Remove Comment");
                        alertDialogBuilder.setNegativeButton("No", dialogClickListener);
                        alertDialogBuilder.setPositiveButton("Yes", dialogClickListener);
                        alertDialogBuilder.setMessage("Would you like to remove this comment?")
                                .setCancelable(true);
                        // Back or a tap outside answers "No".
                        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialogClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                            }
                        });

                        android.app.AlertDialog dialog = alertDialogBuilder.create();
                        dialog.show();
                        // Set after show so that the remaining move events of this same drag skip
                        // the block.
                        dialogOpen = true;
                    }

                    // Returning true for the down event is what makes the row receive the move
                    // events that follow, which the swipe test depends on.
                    return (true);
                }

            };
        } else {
            gestureListener = null;
        }

        ImageView ivAuthor = (ImageView) PostDetails.this.findViewById(R.id.ivAuthor);
        ImageView ivImage = (ImageView) PostDetails.this.findViewById(R.id.ivImage);

        // createdate is parsed and then formatted back with this same pattern; if parsing fails,
        // convertedDate keeps the current time, so the screen shows that instead.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a");

        Date convertedDate = new Date();
        try {
            convertedDate = dateFormat.parse(thisPost.createdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(convertedDate);

        // The regex matches a literal backslash followed by n, and the replacement yields a real
        // newline, so breaks that arrive as those two characters show as real line breaks.
        thisPost.message = thisPost.message.replaceAll("\\\\n", "\\\n");

        Typeface mFont = Typeface.createFromAsset(
                this.getAssets(),
                getResources().getString(R.string.boldFont));

        tvDate.setText(dateFormat.format(cal.getTime()));
        tvName.setText(thisPost.author);
        tvPost.setText(thisPost.message);
        tvPost.setMinLines(2);

        manager = new DrawableManager();

        // An empty photo or image string means there is none to fetch.
        if (!thisPost.photo.equalsIgnoreCase("")) {
            manager.fetchDrawableOnThread(thisPost.photo, ivAuthor);
        }
        if (!thisPost.image.equalsIgnoreCase("")) {
            // The image is capped at a third of the screen height, for example 640px on a screen
            // 1920px tall, and a large spinner placed below the post text is handed to the manager
            // with the view.
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int height = size.y;

            RelativeLayout rlPost = (RelativeLayout) PostDetails.this.findViewById(R.id.rlPost);
            ProgressBar progressBar = new ProgressBar(PostDetails.this, null, android.R.attr.progressBarStyleLarge);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(10,10,10,10);
            lp.addRule(RelativeLayout.BELOW, tvPost.getId());
            progressBar.setLayoutParams(lp);
            rlPost.addView(progressBar);
            ivImage.setMaxHeight(height / 3);
            manager.fetchDrawableOnThread(thisPost.image, ivImage, progressBar);
            ivImage.setVisibility(View.VISIBLE);
        } else {
            // With no image the view is hidden and its max height set to 1.
            ivImage.setVisibility(View.GONE);
            ivImage.setMaxHeight(1);
        }

        tvDate.setTypeface(mFont);
        tvName.setTypeface(mFont);
        tvPost.setTypeface(mFont);

        // Linkify scans the text the view holds now, so it has to run after setText.
        Linkify.addLinks(tvPost, Linkify.ALL);

        int access = Integer.parseInt(thisTeam.accessLevel);

        // Comments load last, after the post views are filled; the header leaves its loading state
        // when this task finishes.
        bgTask = new CommentTask(PostDetails.this);
        bgTask.execute(PostDetails.this);
    }

    /**
     * Fetches comments in the background and rebuilds the whole comment list in the UI step; each
     * add and each delete starts a new one.
     */
    protected class CommentTask extends AsyncTask<Context, Integer, String> {
        int commentCount = 0;
        Context ctx;

        public CommentTask(Context c) {
            this.ctx = c;
        }

        @Override
        protected String doInBackground(Context... params) {
            // -1 means the fetch failed, and comments is then left empty; onPostExecute says so.
            commentCount = getComments();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            LinearLayout llComments = (LinearLayout) PostDetails.this.findViewById(R.id.llComments);
            // Removing all rows first makes a reload replace the list instead of adding
            // duplicates.
            llComments.removeAllViews();
            if (commentCount < 0) {
                Toast.makeText(ctx, "Comments could not be loaded", Toast.LENGTH_LONG).show();
            }

            Typeface mFont = Typeface.createFromAsset(
                    ctx.getAssets(),
                    ctx.getResources().getString(R.string.boldFont));

            // When the fetch failed, comments is empty, so the loop adds nothing and the list
            // stays blank after the toast.
            for (int i = 0; i < comments.size(); i++) {
                final Comment thisComment = comments.get(i);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                RelativeLayout rl = new RelativeLayout(ctx);
                if (gestureListener != null) {
                    rl.setOnTouchListener(gestureListener);
                }
                // This tag is the comment id that the Yes button reads through saveView.
                rl.setTag(thisComment.commentId);

                TextView tv = new TextView(ctx);
                tv.setText(thisComment.author);
                // The author view's id is the numeric comment id so that the message can be placed
                // BELOW it; a commentId that is not a number makes parseInt throw.
                tv.setId(Integer.parseInt(thisComment.commentId));
                tv.setTypeface(mFont);
                tv.setTextColor(ctx.getResources().getColor(R.color.sincGreen));
                RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                tv.setLayoutParams(lp2);
                rl.addView(tv);

                RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                TextView tvDate = new TextView(ctx);
                tvDate.setText(thisComment.createdate);
                tvDate.setLayoutParams(lp3);
                tvDate.setTypeface(mFont);
                tvDate.setTextColor(Color.GRAY);
                rl.addView(tvDate);

                TextView tvMsg = new TextView(ctx);
                RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp4.addRule(RelativeLayout.BELOW, tv.getId());
                tvMsg.setLayoutParams(lp4);
                tvMsg.setMinLines(2);
                tvMsg.setText(thisComment.message);
                tvMsg.setTypeface(mFont);

                Linkify.addLinks(tvMsg, Linkify.ALL);
                rl.addView(tvMsg);
                rl.setLayoutParams(lp);

                llComments.addView(rl);

                // A 1px gray rule with 10px above and below separates the rows.
                LinearLayout llLine = new LinearLayout(ctx);
                LinearLayout.LayoutParams lpLine = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                llLine.setBackgroundColor(ctx.getResources().getColor(R.color.lightgray));
                lpLine.setMargins(0, 10, 0, 10);
                llLine.setLayoutParams(lpLine);
                llComments.addView(llLine);
            }

            // Each finished load sets the header text and stops its loading indicator; any
            // exception from the header is ignored.
            try {
                HeaderControl header = (HeaderControl) PostDetails.this.findViewById(R.id.tourneyHeader);

                header.setHeaderText("Messages");
                header.toggleLoading(false);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs on CommentTask's background thread: calls GetComments with the user, team and post ids,
     * unwraps the .NET response, parses it with Gson into a Comment list and copies each item into
     * comments. Returns the item count, or -1 if the call or the parse throws, in which case
     * comments stays the empty list made at the start.
     */
    private int getComments() {
        comments = new ArrayList<Comment>();

        String url = StoredPrefs.GetMainPref(PostDetails.this, "url");
        // The endpoint base is the stored url, then services/, the version string resource and
        // Teams.asmx/, the same shape all three calls use.
        WebService webService = new WebService(url + "services/" + PostDetails.this.getString(R.string.webserviceversion) + "/Teams.asmx/");
        Map<String, String> oParams = new HashMap<String, String>();

        oParams.put("userId", StoredPrefs.GetSportPref(PostDetails.this, "userid"));
        oParams.put("teamId", thisTeam.teamId);
        oParams.put("postId", thisPost.postId);

        int count = -1;
        try {
            String response = webService.webGet("GetComments", oParams);
            response = webService.parseDotNetGet(response);
            Type collectionType = new TypeToken<ArrayList<Comment>>() {
            }.getType();
            List<Comment> lst = new Gson().fromJson(response, collectionType);

            for (Comment c : lst) {
                comments.add(c);
            }
            count = lst.size();

        } catch (Exception e) {
        }
        return count;
    }


    /**
     * Runs on AddCommentTask's background thread: sends the typed text, the post id, the user id
     * and a fixed code to PostComment. The reply is wrapped in brackets so Gson can read it as a
     * one-element StringResp array; the bracketed reply is returned, or an empty string if the
     * call or the parse throws, which AddCommentTask treats as failure.
     */
    private String saveComment() {
        EditText etComment = (EditText) PostDetails.this.findViewById(R.id.etComment);

        String url = StoredPrefs.GetMainPref(PostDetails.this, "url");
        url += "services/" + PostDetails.this.getString(R.string.webserviceversion) + "/Teams.asmx/";

        Map<String, Object> oParams = new HashMap<String, Object>();

        oParams.put("userId", StoredPrefs.GetSportPref(PostDetails.this, "userid"));
        oParams.put("code", "SINCAPP");
        oParams.put("comment", etComment.getText());
        oParams.put("postId", thisPost.postId);

        WebService webService = new WebService(url);
        String response = "";
        try {
            response = "[" + webService.webInvoke("PostComment", oParams) + "]";
            Type collectionType = new TypeToken<ArrayList<StringResp>>() {
            }.getType();
            StringResp resp = ((List<StringResp>) new Gson().fromJson(response, collectionType)).get(0);
        } catch (Exception e) {
            response = "";
        }

        return response;
    }


    /**
     * Sends the comment in the background, then clears the input and reloads comments; if the
     * comment was not saved, it keeps the input and says so.
     */
    protected class AddCommentTask extends AsyncTask<Context, Integer, String> {
        String resp = "";
        Context ctx;

        public AddCommentTask(Context c) {
            this.ctx = c;
        }

        @Override
        protected String doInBackground(Context... params) {
            resp = saveComment();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (resp.equals("")) {
                Toast.makeText(ctx, "Your comment could not be added", Toast.LENGTH_LONG).show();
                return;
            }

            EditText etComment = (EditText) PostDetails.this.findViewById(R.id.etComment);
            etComment.setText("");

            // The list is replaced before the reload starts; getComments makes a new one again in
            // the background.
            comments = new ArrayList<Comment>();
            bgTask = new CommentTask(ctx);
            bgTask.execute(ctx);
        }
    }


    /**
     * Removes one comment by id, then reloads the list whether or not the service call succeeded;
     * a service error is only logged.
     */
    protected class DeleteCommentTask extends AsyncTask<Context, Integer, String> {
        Context ctx;
        /**
         * The swiped row's tag, which is the comment id string set by CommentTask.
         */
        Object commentId;

        public DeleteCommentTask(Context ctx, Object commentId) {
            this.ctx = ctx;
            this.commentId = commentId;
        }

        private void deleteComment() {
            String url = StoredPrefs.GetMainPref(ctx, "url");
            WebService webService = new WebService(url + "services/" + PostDetails.this.getString(R.string.webserviceversion) + "/Teams.asmx/");

            Map<String, Object> oParams = new HashMap<String, Object>();

            oParams.put("userId", StoredPrefs.GetSportPref(ctx, "userid"));
            oParams.put("teamId", thisTeam.teamId);
            oParams.put("commentId", commentId);

            try {
                webService.webInvoke("DeleteComment", oParams);
            } catch (Exception e) {
                Log.d("Error", e.toString());
            }
        }

        @Override
        protected String doInBackground(Context... params) {
            isBGRunning = true;
            deleteComment();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Clearing dialogOpen here lets a swipe open the dialog again; the shifted row needs
            // no reset, because the reload replaces every row.
            dialogOpen = false;

            isBGRunning = false;
            bgTask = new CommentTask(ctx);
            bgTask.execute(ctx);
        }
    }


}
