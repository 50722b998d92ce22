/*
 * Adapts a list of Person objects for a spinner. ArrayAdapter inflates or reuses each row from the
 * given layout, and both the closed view and the dropdown rows then overwrite the default toString
 * text with the person's name.
 */
package com.dravalix.Adapters.Team;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dravalix.Objects.Teams.Person;

import java.util.List;

/**
 * Spinner rows showing each person's name, in the given row layout (a TextView).
 */
public class PersonConfirmAdapter extends ArrayAdapter<Person> {

	public PersonConfirmAdapter(Context context, int resource, List<Person> items) {
		super(context, resource, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because ArrayAdapter's resource-only constructor requires the layout's
		// root to be a TextView, and ArrayAdapter fails itself if it is not.
		TextView tv = (TextView) super.getView(position, convertView, parent);
		tv.setText(getItem(position).name);
		return tv;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// The dropdown uses the same layout as the closed view, so a selected person reads the
		// same in both.
		TextView tv = (TextView) super.getDropDownView(position, convertView, parent);
		tv.setText(getItem(position).name);
		return tv;
	}
}
