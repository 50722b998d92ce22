/*
 * Serializable holder of one game's fields, all kept as strings.
 */
package com.dravalix.Objects;

import java.io.Serializable;

public class Game implements Serializable
{
	
	public String tournid;
	public String tyear;
	public String gamedate;
	public String gametime;
	public String home;
	public String away;
	public String gameno;
	public String access;
	public String division;
	public String field;
	public String address;
	public String hteamid;
	public String hscore;
	public String vscore;
	public String vteamid;
	public String showDate;
	public String hteamlogo;
	public String vteamlogo;
	public String id;
	public String tournName;
	
	
	public String toString()
	{
		// Joins four lines: gamedate, then gametime, then "home vs away", then gameno; any unset
		// field prints as "null".
		return gamedate + "\n" + gametime + "\n" + home + " vs " + away + "\n" + gameno;
	}
	
}
