/*
 * Keeps the user's favorite teams as a Gson JSON list under the "MyTeams" key of the sport
 * preferences passed in. Teams are matched by teamId, ignoring case. A missing key parses to null,
 * so the lookup and toggle treat it as an empty list, while getSavedTeams returns that null as is.
 */
package com.dravalix.Utilities;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravalix.Objects.Team;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TeamManager {
	public static boolean hasTeamInFavorites(Team thisTeam, SharedPreferences sportSettings)
	{
		boolean teamFound = false;
		
		String json = sportSettings.getString("MyTeams", "");
		
		Type collectionType = new TypeToken<ArrayList<Team>>(){}.getType();
		Gson gson = new Gson();
		
		ArrayList<Team> teams = gson.fromJson(json, collectionType);
		
		if(teams != null)
		{
			for(Team t : teams)
			{
				if(t.teamId.equalsIgnoreCase(thisTeam.teamId))
				{
					teamFound = true;
					break;
				}
			}
		}
		
		return teamFound;
	}
	
	/**
	 * Removes the first team with a matching teamId, or adds thisTeam when none matches, then
	 * writes the list back. It returns true when a team was removed.
	 */
	public static boolean toggleTeam(Team thisTeam, SharedPreferences sportSettings)
	{
		boolean teamFound = false;
		
		Gson gson = new Gson();
		String json = sportSettings.getString("MyTeams", "");
		
		Type collectionType = new TypeToken<ArrayList<Team>>(){}.getType();
		ArrayList<Team> teams = gson.fromJson(json, collectionType);
		
		if(teams != null)
		{
			for(Team t : teams)
			{
				if(t.teamId.equalsIgnoreCase(thisTeam.teamId))
				{
					teamFound = true;
					teams.remove(t);
					// The break after removing keeps the for-each from continuing over a list it
					// has just changed.
					break;
				}
			}
		}
		
		if(!teamFound)
		{		
			if(teams == null)
			{
				teams = new ArrayList<Team>();
			}
			
			teams.add(thisTeam);
		}
		
		SharedPreferences.Editor editor = sportSettings.edit();
		json = gson.toJson(teams);
		editor.putString("MyTeams", json);
		
		editor.commit();
		
		return teamFound;
	}
	
	/**
	 * Returns null when no team list has been saved.
	 */
	public static List<Team> getSavedTeams(SharedPreferences sportSettings)
	{
		Gson gson = new Gson();
		String json = sportSettings.getString("MyTeams", "");
		
		Type collectionType = new TypeToken<ArrayList<Team>>(){}.getType();
		
		ArrayList<Team> teams = gson.fromJson(json, collectionType);
		
		return teams;
	}
}
