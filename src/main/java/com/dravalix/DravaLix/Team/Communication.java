/*
 * Shows a team's message posts in a paged list fetched from the Teams web service, with a filter
 * choice, a button to add a post and, for access level "4", a left swipe that offers to delete a
 * post. Each load runs as a CommunicationTask: loadPosts fetches one page on a background thread,
 * starting at the current size of posts, and onPostExecute appends that page and then shows the
 * list, shows an empty or error message, or stops paging. onResume, a filter choice and a finished
 * delete all replace posts, clear isDone and load again from the first post. Scrolling to the end
 * of the list fetches the next page. The listeners and tasks share the fields posts, filter,
 * isDone, isBGRunning, dialogOpen and saveView.
 */
package com.dravalix.DravaLix.Team;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravalix.Adapters.Team.CommunicationAdapter;
import com.dravalix.Controls.HeaderControl;
import com.dravalix.Objects.Post.Post;
import com.dravalix.Objects.Team;
import com.dravalix.DravaLix.R;
import com.dravalix.DravaLix.SincActivity;
import com.dravalix.DravaLix.TeamView;
import com.dravalix.Utilities.StoredPrefs;
import com.dravalix.Web.WebService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Communication extends SincActivity {
	 
	ListView lstPosts; 
	Team thisTeam;
	/**
	 * Posts loaded so far. Its size is the start offset sent for the next page, so it is replaced
	 * rather than cleared whenever loading restarts.
	 */
	ArrayList<Post> posts = null;
	/**
	 * Filter code sent to the service; "RV" is what the "Show All" choice in the filter dialog
	 * sets.
	 */
	String filter = "RV";
	
	private CommunicationTask bgTask;
	CommunicationAdapter  adapter;

    /**
     * Set once a page comes back empty, or the first load fails, so scrolling stops asking for
     * more; cleared whenever loading restarts.
     */
    boolean isDone = false;
    /**
     * Keeps the scroll listener from starting a second page load while one is running; only the
     * scroll path checks it.
     */
    boolean isBGRunning = false;

    public View.OnTouchListener gestureListener;
    /**
     * True while the delete dialog is up, so further move events of the same swipe don't open more
     * dialogs.
     */
    private boolean  dialogOpen = false;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		this.setContentView(R.layout.team_communication);
		lstPosts = (ListView) findViewById(R.id.lstPosts);
		Bundle b = getIntent().getExtras();
		// The extras must carry a serializable Team under "team"; the same bundle is reused for
		// the back intent.
		thisTeam = (Team)b.getSerializable("team");
		posts = new ArrayList<Post>();
		isDone = false;

        HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);
        header.setHeaderText("Loading...");
        header.toggleLoading(true);
        Intent backIntent = new Intent(this, TeamView.class);
        backIntent.putExtras(b);
        header.setButtonIntent(this, backIntent);


		// with access level "4" posts can be deleted
		if (thisTeam.accessLevel.equalsIgnoreCase("4")) {
			// set up custom gesture listener for deleting posts
			gestureListener = new View.OnTouchListener() {
			    // Horizontal drag distance since the finger went down; a negative value means the
			    // finger moved left.
			    private int padding = 0;
			    private int initialx = 0;
			    private int currentx = 0;

			    @Override
			    public boolean onTouch(final View v, MotionEvent event) {
			        // Get the action that was done on this touch event
			        switch (event.getAction())
			        {
			            case MotionEvent.ACTION_DOWN:
			            {
			                // store the X value when the user's finger was pressed down
			                padding = 0;
			                initialx = (int) event.getX();
			                currentx = (int) event.getX();
			                break;
			            }

			            case MotionEvent.ACTION_MOVE:
			            {
			                // Get the X value of the finger as it is dragged to the left or right side.
			                currentx = (int) event.getX();
			                // Example: down at x=400 and a move to x=230 give padding -170, which
			                // passes the -150 threshold below.
			                padding = (currentx - initialx);
			                break;
			            }

			            case MotionEvent.ACTION_CANCEL:
			            case MotionEvent.ACTION_UP:
			            {	
			                // reset values
			                padding = 0;
			                initialx = 0;
			                currentx = 0;
			                break;
			            }
			        }
			        // Runs after the switch for every event, so the dialog opens on the first move
			        // that has gone more than 150 pixels to the left.
			        if (padding < -150 && !dialogOpen) {
			        	// Remembered so the dialog listener knows which row to delete or restore.
			        	saveView = v;
			            DisplayMetrics metrics = new DisplayMetrics();
			            WindowManager windowManager = (WindowManager) v.getContext().getSystemService(Context.WINDOW_SERVICE);
			            windowManager.getDefaultDisplay().getMetrics(metrics);
			            int moveLeft = metrics.widthPixels;
				        // Shifts the row content left by the full display width so it looks swiped
				        // away; only the "No" answer (or a cancel) puts it back.
				        v.setPadding(-moveLeft, 0, moveLeft, 0);


                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());

                        alertDialogBuilder.setTitle("Remove");
                        alertDialogBuilder
                                .setNegativeButton("No", dialogClickListener)
                                .setPositiveButton("Yes", dialogClickListener)
                                .setMessage("Would you like to remove this post?")
                                .setCancelable(true)
                                // Back or a tap outside answers "No".
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                        dialogClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                        dialogOpen = true;
	            	}
			        // Consumes every touch on the row, so the row's own touch handling doesn't
			        // receive these events.
			        return true;
			    }       
			};			
		}
		else {
			// For other access levels a null listener is handed to the adapter.
			gestureListener = null;					
		}
		
		// when scrolled to end of list, add any additional posts
		lstPosts.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			
				// An empty list starts no load here; the first load comes from onResume.
				if(totalItemCount > 0){
					// True once the last visible row is the last item, e.g. first visible 5 plus 8
					// visible rows is at least 13 items.
					boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

			        if(loadMore && !isDone && !isBGRunning) {
			            isBGRunning = true;
			        	bgTask = new CommunicationTask();
						bgTask.execute();
			        }
				}	
			}
		});
		
		Button btnFilter = (Button) findViewById(R.id.btnFilter);
		Button btnAdd = (Button) findViewById(R.id.btnAdd);

		this.setFontAndSize(btnAdd, 18);
		this.setFontAndSize(btnFilter, 18);
    	
        /* Go to Add Post Screen*/
		int accessLevel = Integer.parseInt(thisTeam.accessLevel);
		// Access levels below zero hide the add button; parseInt throws if accessLevel isn't
		// numeric.
		if (accessLevel < 0)
            btnAdd.setVisibility(View.INVISIBLE);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	// Releases all the drawables used by this view/hierarchy.
				if (adapter == null) {
					// The adapter is normally built by loadPosts; one is made here if no load has
					// made one yet, so ReleaseDrawables has an object to call on.
					adapter = new CommunicationAdapter(Communication.this, R.layout.team_template_post, posts, thisTeam, gestureListener);
				}
            	adapter.ReleaseDrawables();
            	Intent i = new Intent(view.getContext(), AddPost.class);
            	Bundle b = new Bundle();
				b.putSerializable("team", thisTeam);
                i.putExtras(b);
                ActivityOptions options =
                        ActivityOptions.makeCustomAnimation(view.getContext(), R.anim.animation_enter,R.anim.animation_leave);
                startActivity(i, options.toBundle());
            }    
        });

	    /* Choose which messages are shown */
        btnFilter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
        		
        		CharSequence[] items = new CharSequence[]{"RSVP Messages","'Confirm' Messages","Regular Messages","Show All"};
        		// Preselects the item for the current filter; "RV" or any other value falls back
        		// to "Show All".
        		int selected = 3;
        		if (filter.equalsIgnoreCase("R")) {
        			selected = 0;
        		} else if (filter.equalsIgnoreCase("V")) {
        			selected = 1;
        		} else if (filter.equalsIgnoreCase("")) {
        			selected = 2;
        		}
        		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        		builder.setTitle("Filter Messages");
        		builder.setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialogInterface, int i) {
        				// Choice 2 sends an empty filter, choice 3 the "RV" the screen opens with.
        				if (i == 0) {
        					filter = "R";
        				} else if (i == 1) {
        					filter = "V";
        				} else if (i == 2) {
        					filter = "";
        				} else {
        					filter = "RV";
        				}
    					// Starting again from an empty list makes the next request use offset 0
    					// with the new filter; isBGRunning is not checked on this path.
    					isDone = false;
    					posts = new ArrayList<Post>();
        	        	bgTask = new CommunicationTask();
        				bgTask.execute();

        				dialogInterface.cancel();
        			}
        		});
        		AlertDialog alert = builder.create();
        		alert.show();
        		
            }
        });
    }
   
    /* On opening and after returning to activity, load the posts from the first one */
	@Override
    protected void onResume(){
    	super.onResume();
		// Clears the list and the end flag so the load starts at the first post and paging goes on.
		isDone = false;
		posts = new ArrayList<Post>();
       	bgTask = new CommunicationTask();
		bgTask.execute();
    }

	/**
	 * Runs on the background thread. It puts the next page into page, for onPostExecute to append
	 * to posts, and returns its size: 0 when there are no more posts, -1 if the request or parsing
	 * throws.
	 */
	protected int loadPosts(List<Post> page){
    	// A new adapter over the current posts list is built on each load; onPostExecute attaches
    	// it only when the page has posts.
    	adapter = new CommunicationAdapter(Communication.this, R.layout.team_template_post, posts, thisTeam,gestureListener);
    	
    	String url = StoredPrefs.GetMainPref(this,"url");
        WebService webService = new WebService(url + "services/" + this.getString(R.string.webserviceversion) + "/Teams.asmx/");

    	Map<String,String> oParams = new HashMap<String,String>();
    	oParams.put("userId", StoredPrefs.GetSportPref(this,"userid"));
    	oParams.put("teamId", thisTeam.teamId);
    	oParams.put("eventId", "0");
    	oParams.put("filter", filter);    	
    	// Offset paging: with 20 posts already shown, the service is asked for posts from index
    	// 20.
    	oParams.put("start", Integer.toString(posts.size()));
    	int count = -1;
  
    	String response;
    	try {
        	response =  webService.webGet("GetTeamPosts", oParams);
        	response = webService.parseDotNetGet(response);
        	Log.e("Response", response);
        	
        	Type collectionType = new TypeToken<ArrayList<Post>>(){}.getType();
        	List<Post> lst = new Gson().fromJson(response, collectionType);
        	for (Post p : lst)
        		page.add(p);
        	// count stays -1 if the request, the response handling or the JSON parse throws; an
        	// empty array gives 0.
        	count = lst.size();
    	}
    	catch(Exception ex) {
    		
    	}
    	return count;
    }
    
    /**
     * Loads one page of posts: doInBackground calls loadPosts into this task's own page list, and
     * onPostExecute merges it on the UI thread and updates the screen. Each load needs a new
     * instance because an AsyncTask runs only once.
     */
    protected class CommunicationTask extends AsyncTask<Context, Integer, String>  {

    	int postCnt = 0;
    	// The page loaded in the background; posts backs the shown list, so it grows on the UI thread.
    	ArrayList<Post> page = new ArrayList<Post>();
    	
		public CommunicationTask() {

		}
    
		@Override
		protected String doInBackground(Context... params) {
            // Also covers loads started by onResume, a filter choice or a delete, which don't set
            // the flag before execute.
            isBGRunning = true;
    		postCnt = loadPosts(page);
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) { 
			super.onPostExecute(result);
			// Appending first means posts.size() below counts the earlier pages plus this one.
			posts.addAll(page);
			
			// An empty page after earlier pages only ends paging; the list stays as it is. A failed
			// one leaves the list and paging as they are, so the next scroll asks again.
			if (postCnt < 0 && posts.size() > 0) {
				Toast.makeText(Communication.this, "Messages could not be loaded", Toast.LENGTH_LONG).show();
			} else if (postCnt ==0 && posts.size() > 0) {
				isDone = true;
			} else if (postCnt <= 0) {
				// Reached only when posts is empty: the first page was empty or failed, so the
				// message label replaces the list and paging stops. Example: a failed first load
				// gives postCnt -1 and the text "Messages could not be loaded".
				isDone = true;
				TextView tvPosts = (TextView) findViewById(R.id.tvPosts);
				tvPosts.setVisibility(View.VISIBLE);
				tvPosts.setText(postCnt < 0 ? "Messages could not be loaded" : "No team messages");
				lstPosts = (ListView) findViewById(R.id.lstPosts);
				lstPosts.setVisibility(View.INVISIBLE);

                HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);
                header.setHeaderText("Messages");
                header.toggleLoading(false);
			} else {
				lstPosts = (ListView) findViewById(R.id.lstPosts);
				lstPosts.setVisibility(View.VISIBLE);
				TextView tvPosts = (TextView) findViewById(R.id.tvPosts);
				tvPosts.setVisibility(View.INVISIBLE);
				// The first visible position and the pixel offset of the top row are read before
				// setAdapter and restored after notifyDataSetChanged, so appending a page keeps
				// the user's place instead of jumping to the top.
				int index = lstPosts.getFirstVisiblePosition();
				View v = lstPosts.getChildAt(0);
				int topOffset = (v == null) ? 0 : v.getTop();
				    		
				lstPosts.setAdapter(adapter);
				lstPosts.setTextFilterEnabled(false);
		
				lstPosts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> a, View v, int position, long id) {
					}
				});
				

				try {
					adapter.notifyDataSetChanged();
					lstPosts.setSelectionFromTop(index, topOffset);

                    HeaderControl header = (HeaderControl) findViewById(R.id.tourneyHeader);
                    header.setHeaderText("Messages");
                    header.toggleLoading(false);
				} catch (Exception ex) {
					
				}
			}
			// Cleared in every case, failures included, so the next scroll can start another load.
			isBGRunning = false;
			
        }
    }
    
    /**
     * Row last swiped; its tag is passed as the post id to delete.
     */
    View saveView = null;
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        switch (which){
	        // dialogOpen stays true on this path until the delete task finishes, so no other swipe
	        // opens a dialog in the meantime.
	        case DialogInterface.BUTTON_POSITIVE:
	            //Yes button clicked
	        	DeletePostTask dpt = new DeletePostTask(saveView.getContext(), saveView.getTag());
	        	dpt.execute(saveView.getContext());
	            break;

	        case DialogInterface.BUTTON_NEGATIVE:
	            //No button clicked
	        	dialogOpen = false;
	            if (saveView != null) {
	            	saveView.setPadding(0, 0, 0, 0);
	            }
	            break;
	        }
	    }
	};
    
	/**
	 * Sends a DeletePost request for one post id, then reloads the list from the first post
	 * whether or not the request succeeded.
	 */
	protected class DeletePostTask extends AsyncTask<Context, Integer, String>  {

		Context ctx = null;
		Object postId = null;
    	
		public DeletePostTask(Context pCtx, Object pPostId) {
			ctx = pCtx;
			postId = pPostId;
		}
		private void deletePost(){
	    	
	    	String url = StoredPrefs.GetMainPref(ctx,"url");
	        WebService webService = new WebService(url + "services/" + Communication.this.getString(R.string.webserviceversion) + "/Teams.asmx/");

	    	Map<String,Object> oParams = new HashMap<String,Object>();
	    	oParams.put("userId", StoredPrefs.GetSportPref(ctx,"userid"));
	    	// Both "userId" and "code" carry the stored user id.
	    	oParams.put("code", StoredPrefs.GetSportPref(ctx,"userid"));
	    	oParams.put("postId", postId);

	  
	    	try {
	    		webService.webInvoke("DeletePost", oParams);
	    	}
	    	catch(Exception ex) {
	    		// Failures are only logged, and the reload in onPostExecute still runs.
	    		Log.d("Error", ex.toString());
	    	}
		}

		@Override
		protected String doInBackground(Context... params) {
            // Stays set until the reload started in onPostExecute finishes, which blocks scroll
            // loads during the delete.
            isBGRunning = true;
            deletePost();
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) { 
			super.onPostExecute(result);
			// Lets the next swipe open a dialog, and restarts paging with an empty list so the
			// reload begins at offset 0.
			dialogOpen = false;
			isDone = false;
			posts = new ArrayList<Post>();
			bgTask = new CommunicationTask();
			bgTask.execute();
        }
    }

}
