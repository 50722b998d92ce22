/*
 * Renders a list of Person entries as rows showing a name, a text value, and either a photo or a
 * selection checkbox. The adapter-wide editMode flag, flipped by toggleEdit, decides for every row
 * whether the checkbox or the photo is visible. Checkbox changes are written straight back to each
 * Person's isSelected field, so selections live in the list items rather than in the row views.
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

public class TrackingAdapter extends ArrayAdapter<Person> {
	int resource;
	String response;
	Context context;
	Typeface mFont;
	/**
	 * Static, so all adapter instances share one DrawableManager; each constructor call replaces
	 * it with a new one.
	 */
	public static DrawableManager manager = null;
	boolean editMode = false;

	public TrackingAdapter(Context context, int resource, List<Person> items) {
		super(context, resource, items);
		this.resource = resource;
		this.context = context;
		
		manager = new DrawableManager();
		mFont = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.boldFont));
		editMode = false;
	}
	
	public void toggleEdit(){
		editMode = !editMode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The anonymous listener below captures this Person, so toggling a row's checkbox updates
		// the item that row was built for.
		final Person p = getItem(position);		

		// Always inflate a fresh row view.
		LinearLayout teamView = new LinearLayout(getContext());
		String inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(inflater);
		vi.inflate(resource, teamView, true);
		
		RelativeLayout layout = (RelativeLayout)teamView.findViewById(R.id.relBg);
		TextView tvName = (TextView) teamView.findViewById(R.id.tvName);
		TextView tvNumber = (TextView) teamView.findViewById(R.id.tvNumber);
		TextView tvRole = (TextView) teamView.findViewById(R.id.tvRole);
		ImageView ivPhoto = (ImageView) teamView.findViewById(R.id.ivPhoto);
		CheckBox cbContact = (CheckBox) teamView.findViewById(R.id.cbContact);
		// The checked state is set before the listener is attached, so restoring it does not write
		// back into the Person.
		cbContact.setChecked(p.isSelected);
		cbContact.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				p.isSelected = isChecked;
				
			}
		});
		
		tvNumber.setTextColor(Color.BLACK);		
		tvName.setText(p.name);
		tvRole.setText("");
		tvNumber.setTextSize(14);
		tvNumber.setText(p.resp);

		
		// Assign fonts
		tvName.setTypeface(mFont);
		tvNumber.setTypeface(mFont);
		tvRole.setTypeface(mFont);
		
		// An empty photo string falls back to the bundled staff drawable; any other value is
		// handed to the shared manager to load into ivPhoto.
		if (!p.photo.equalsIgnoreCase("")) {
			manager.fetchDrawableOnThread(p.photo, ivPhoto);
		} else {
			ivPhoto.setImageDrawable(context.getResources().getDrawable(R.drawable.staff));
		}
		
		// INVISIBLE rather than GONE keeps the hidden view's space, so the row layout stays the
		// same in both modes.
		if (editMode){
			cbContact.setVisibility(View.VISIBLE);
			ivPhoto.setVisibility(View.INVISIBLE);
		} else {
			cbContact.setVisibility(View.INVISIBLE);
			ivPhoto.setVisibility(View.VISIBLE);
		}
		
		return teamView;
	}
}
