package com.dravalix.Adapters.Team;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dravalix.Objects.Teams.TeamAssignmentType;

import java.util.List;

/**
 * Spinner rows showing each assignment type. The int handed in is a view id, not a layout, so the
 * rows are plain TextViews made here.
 */
public class TeamAssignmentTypeAdapter extends ArrayAdapter<TeamAssignmentType> {

	public TeamAssignmentTypeAdapter(Context context, int viewId, List<TeamAssignmentType> items) {
		super(context, viewId, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
		tv.setPadding(16, 16, 16, 16);
		tv.setText(getItem(position).assignment);
		return tv;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}
}
