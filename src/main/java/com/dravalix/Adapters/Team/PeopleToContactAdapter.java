/*
 * Shows each contact's name with email and text icons, using the access level given at
 * construction to choose which pair of the person's flags drives the icons. Rows are recycled
 * through convertView, so every call sets both icons explicitly.
 */
package com.dravalix.Adapters.Team;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravalix.Objects.Teams.Person;
import com.dravalix.Utilities.StoredPrefs;
import com.dravalix.wlax.R;

import java.util.List;

public class PeopleToContactAdapter extends ArrayAdapter<Person> {
	Context context;
	int resource;
	Typeface mFont;
	/**
	 * Below 3 the icons follow teamEmail and teamText; at 3 and above they follow staffEmail and
	 * staffText.
	 */
	int accessLevel=0;
	
	public PeopleToContactAdapter(Context context, int resource,
			List<Person> items, int _accessLevel) {
		super(context, resource, items);
		this.resource = resource;
		this.context = context;
		mFont = StoredPrefs.getFont(context, "bold");
		this.accessLevel = _accessLevel;		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Person p = getItem(position);
		LinearLayout teamView;

		// A recycled row is reused as it is and cast back to LinearLayout; a new row inflates the
		// layout into a LinearLayout wrapper.
		if (convertView == null) {
			teamView = new LinearLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(inflater);

			vi.inflate(resource, teamView, true);
		} else
			teamView = (LinearLayout) convertView;

		TextView tvName = (TextView) teamView.findViewById(R.id.tvName);
		tvName.setText( p.name);
		
		ImageView ivEmail = (ImageView) teamView.findViewById(R.id.ivEmail);
		ImageView ivText = (ImageView) teamView.findViewById(R.id.ivText);
		
		// Icons go INVISIBLE rather than GONE, so they keep their space and rows line up. Each
		// branch sets both icons because a recycled row keeps whatever the previous person set.
		if (accessLevel<3){
			if (p.teamEmail)
				ivEmail.setVisibility(View.VISIBLE);
			else
				ivEmail.setVisibility(View.INVISIBLE);
			
			if (p.teamText)
				ivText.setVisibility(View.VISIBLE);
			else
				ivText.setVisibility(View.INVISIBLE);
		}else{
			if (p.staffEmail)
				ivEmail.setVisibility(View.VISIBLE);
			else
				ivEmail.setVisibility(View.INVISIBLE);
			
			if (p.staffText)
				ivText.setVisibility(View.VISIBLE);
			else
				ivText.setVisibility(View.INVISIBLE);
		}
		
		tvName.setTypeface(mFont);
		
		return teamView;
	}

}
