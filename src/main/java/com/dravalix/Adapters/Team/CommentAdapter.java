/*
 * Binds Comment items to list rows that show author, message and a formatted creation time.
 * getView reuses a recycled RelativeLayout wrapper or inflates the layout resource into a new one.
 * It then attaches the optional touch listener, tags the row with the comment id, fills the three
 * text views and applies the bold typeface created once in the constructor. The creation time is
 * parsed with a 12-hour month/day/year pattern and rebuilt as the date, the word "at" and the
 * time.
 */
package com.dravalix.Adapters.Team;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravalix.Objects.Post.Comment;
import com.dravalix.wlax.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CommentAdapter extends ArrayAdapter<Comment> {

	Context context;
    int resource;
    String response;
    Typeface mFont;
    private View.OnTouchListener listener;
    
    public CommentAdapter(Context context, int resource, List<Comment> items, View.OnTouchListener _listener) {
       super(context, resource, items);
       this.resource = resource;
       this.context = context;

       mFont = Typeface.createFromAsset( context.getAssets(), context.getResources().getString( R.string.boldFont ) );
       
       listener = _listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
		RelativeLayout commentView;
		Comment comment = getItem(position);	
		
        if (convertView == null) {
        	
            commentView = new RelativeLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(inflater);
            vi.inflate(resource, commentView, true);
        } 
        else {
            commentView = (RelativeLayout) convertView;
        }
        
        if(listener != null)
    	{
        	commentView.setOnTouchListener(listener);
    	}
		
        // The comment id rides on the row as its tag, so a touch listener handed this view can
        // tell which comment was touched.
        commentView.setTag(comment.commentId);

        TextView tvName = (TextView) commentView.findViewById(R.id.tvName); 
        TextView tvComment = (TextView) commentView.findViewById(R.id.tvComment);
        TextView tvDate = (TextView) commentView.findViewById(R.id.tvDate);

        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
        Date convertedDate = new Date();
        try {
            convertedDate = dateFormat.parse(comment.createdate);
        } 
        catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(convertedDate);
        
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("MM/dd/yyyy");
        String dt = dateFormat1.format(cal.getTime());
        
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("hh:mm a");
        // Both parts come from the same instant, so the text takes the form MM/dd/yyyy at hh:mm a;
        // for example, hour 19 shows as 07 PM.
        dt += " at " + dateFormat2.format(cal.getTime());
        
        tvDate.setText(dt);
        tvName.setText(comment.author);
        
        // Turn escaped "\n" sequences from the server into real line breaks
        comment.message = comment.message.replaceAll("\\\\n", "\\\n");
        // Because the replaceAll result was stored back into comment.message, the item in the
        // adapter's list keeps the converted text, and later binds find no escaped sequences left
        // to change.
        tvComment.setText(comment.message);
        
        tvDate.setTypeface(mFont);
        tvName.setTypeface(mFont);
        tvComment.setTypeface(mFont);
        
        return commentView;
    }
}
