/*
 * Keeps lists of favorite tournaments in SharedPreferences. Each list is stored as Gson JSON under
 * the key passed as favType. Every method reads the whole list, works on it in memory, and all but
 * the lookups write it back with commit. Tournaments are matched by tournid, ignoring case. A
 * missing key reads as an empty string, which Gson turns into null, so each reader checks for
 * null.
 */
package com.dravalix.Utilities;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravalix.Objects.Tournament;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class EventManager {
	public static boolean hasEventInFavorites(Tournament thisTourn, SharedPreferences sportSettings, String favType)
	{
		boolean tournFound = false;
		
		String json = sportSettings.getString(favType, "");
		
		Type collectionType = new TypeToken<ArrayList<Tournament>>(){}.getType();
		Gson gson = new Gson();
		
		ArrayList<Tournament> tourns = gson.fromJson(json, collectionType);
		
		if(tourns != null)
		{
			for(Tournament t : tourns)
			{
				// A tournament whose tournid is null in the stored list would throw here, as would
				// a null id on thisTourn.
				if(t.tournid.equalsIgnoreCase(thisTourn.tournid))
				{
					tournFound = true;
					break;
				}
			}
		}
		
		return tournFound;
	}
	
	/**
	 * Removes the whole list stored under listType.
	 */
	public static void ClearList(SharedPreferences sportSettings, String listType)
	{
		SharedPreferences.Editor editor = sportSettings.edit();
		editor.remove(listType);
		editor.commit();
	}
	
	/**
	 * Appends without checking for a matching tournid, so calling it twice stores the tournament
	 * twice.
	 */
	public static void addEvent(Tournament thisTourn, SharedPreferences sportSettings, String favType) 
	{
		Gson gson = new Gson();
		String json = sportSettings.getString(favType, "");
		
		Type collectionType = new TypeToken<ArrayList<Tournament>>(){}.getType();
		ArrayList<Tournament> tourns = gson.fromJson(json, collectionType);
		
		if(tourns == null)
		{
			tourns = new ArrayList<Tournament>();
		}
		
		tourns.add(thisTourn);
		
		SharedPreferences.Editor editor = sportSettings.edit();
		json = gson.toJson(tourns);
		editor.putString(favType, json);
		
		editor.commit();
	}
	
	/**
	 * Removes the first tournament that matches by id, or adds thisTourn if none matches. It
	 * returns true when something was removed. For example, toggling a stored event returns true
	 * and drops it, and toggling again returns false and adds it back.
	 */
	public static boolean toggleEvent(Tournament thisTourn, SharedPreferences sportSettings, String favType)
	{
		boolean tournFound = false;
		
		Gson gson = new Gson();
		String json = sportSettings.getString(favType, "");
		
		Type collectionType = new TypeToken<ArrayList<Tournament>>(){}.getType();
		ArrayList<Tournament> tourns = gson.fromJson(json, collectionType);
		
		if(tourns != null)
		{
			for(Tournament t : tourns)
			{
				if(t.tournid.equalsIgnoreCase(thisTourn.tournid))
				{
					tournFound = true;
					tourns.remove(t);
					// Leaving the loop straight after remove avoids iterating a list that was
					// changed during the for-each.
					break;
				}
			}
		}
		
		if(!tournFound)
		{		
			if(tourns == null)
			{
				tourns = new ArrayList<Tournament>();
			}
			
			tourns.add(thisTourn);
		}
		
		SharedPreferences.Editor editor = sportSettings.edit();
		json = gson.toJson(tourns);
		editor.putString(favType, json);
		
		editor.commit();
		
		return tournFound;
	}
	
	/**
	 * Returns null, not an empty list, when nothing is stored under favType.
	 */
	public static List<Tournament> getSavedEvents(SharedPreferences sportSettings, String favType)
	{
		Gson gson = new Gson();
		String json = sportSettings.getString(favType, "");
		
		Type collectionType = new TypeToken<ArrayList<Tournament>>(){}.getType();
		
		ArrayList<Tournament> tourns = gson.fromJson(json, collectionType);
		
		return tourns;
	}
}
