/*
 * Shows team members as rows styled by role, each with a photo or, in edit mode, a checkbox that
 * marks the person as selected. Selections are written straight onto the Person objects in the
 * list passed in, which the adapter also keeps as thePeople. Rows are recycled, so getView resets
 * text, colours, sizes and images on every call. toggleEdit only flips the mode, and rows already
 * on screen change when they are next drawn.
 */
package com.dravalix.Adapters.Team;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravalix.Objects.Teams.Person;
import com.dravalix.Utilities.DrawableManager;
import com.dravalix.wlax.R;

import java.util.List;

public class TeamRosterAdapter extends ArrayAdapter<Person> {
	Context context;
	String response;
	int resource;
	Typeface mFont;

	public static DrawableManager manager = null;
	boolean editMode = false;
	List<Person> thePeople;
	
	
	public TeamRosterAdapter(Context context, int resource,
			List<Person> items) {
		super(context, resource, items);
		this.resource = resource;
		this.context = context;
		
		// Each construction replaces the shared static loader, unlike the post adapter, which
		// keeps an existing one.
		manager = new DrawableManager();
		mFont = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.boldFont));
		this.editMode = false;
		this.thePeople = items;
	}

	public void toggleEdit(){
		this.editMode = !this.editMode;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Person p = getItem(position);
		LinearLayout teamView;

		if (convertView == null) {
			teamView = new LinearLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					inflater);
			vi.inflate(resource, teamView, true);
		} else
			teamView = (LinearLayout) convertView;

		RelativeLayout relBg = (RelativeLayout) teamView.findViewById(R.id.relBg);
		TextView tvName = (TextView) teamView.findViewById(R.id.tvName);
		TextView tvNumber = (TextView) teamView.findViewById(R.id.tvNumber);
		TextView tvRole = (TextView) teamView.findViewById(R.id.tvRole);
		ImageView ivPhoto = (ImageView) teamView.findViewById(R.id.ivPhoto);
		
		// The tag is set before setChecked because on a recycled row the previous listener is
		// still attached. That listener reads the person from the tag, so it writes this person's
		// own value back instead of changing the previous person.
		final CheckBox cbContact = (CheckBox) teamView.findViewById(R.id.cbContact);
		cbContact.setTag(p);
		cbContact.setChecked(p.isSelected);
		cbContact.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Person thisPerson = (Person) cbContact.getTag();
				thisPerson.isSelected  = isChecked;
			}
			
		});
		
		// Colour, size and role text are reset first because a recycled row may still carry a
		// staff row's green colour or an athlete's size 20.
		tvNumber.setTextColor( Color.BLACK);
		
		tvName.setText(p.name);
		tvRole.setText("");
		tvNumber.setTextSize(14);
		
		// Role "Athlete" in any case gets lv_style and "#" plus the number at size 20. Otherwise
		// number "999" gets lv_parent with the role in the number field. Everyone else gets
		// lv_staff with the role shown and an access label, which is green "Staff Access" only
		// when accessLevel is "4".
		if (p.role.equalsIgnoreCase("Athlete")){
			
			relBg.setBackgroundResource( R.drawable.lv_style);			
			tvNumber.setText("#" + p.number);
			tvNumber.setTextSize(20);
		}else if (p.number.equalsIgnoreCase("999")){
			relBg.setBackgroundResource( R.drawable.lv_parent);
			tvNumber.setText( p.role);
		}else{
			relBg.setBackgroundResource( R.drawable.lv_staff);
			tvRole.setText( p.role);
			if (p.accessLevel.equalsIgnoreCase("4")){
				tvNumber.setText("Staff Access");
				tvNumber.setTextColor( context.getResources().getColor(R.color.sincGreen));
			}else
				tvNumber.setText("No Access");
		}
		
		tvName.setTypeface(mFont);
		tvNumber.setTypeface(mFont);
		tvRole.setTypeface(mFont);
				
		// An empty photo falls back to the built-in staff drawable, which also replaces an image
		// left over from a recycled row.
		if (!p.photo.equalsIgnoreCase(""))
			manager.fetchDrawableOnThread(p.photo, ivPhoto);
		else
			ivPhoto.setImageDrawable( context.getResources().getDrawable( R.drawable.staff));
		
		// In edit mode the checkbox takes the photo's place; INVISIBLE keeps both in the layout.
		if (editMode){
			cbContact.setVisibility(View.VISIBLE);
			ivPhoto.setVisibility(View.INVISIBLE);
		}else{
			cbContact.setVisibility(View.INVISIBLE);
			ivPhoto.setVisibility(View.VISIBLE);
		}
			
		return teamView;
	}
	

	 
}
