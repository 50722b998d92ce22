/*
 * Holds one team's standings row, with every count kept as a string.
 */
package com.dravalix.Objects;

public class Results {
	public String teamid;
	public String team;
	public String w;
	public String l;
	public String t;
	public String gf;
	public String ga;
	public String gd;
	public String gp;
	public String pts;
	public String tb;
	public String place;
	public String group;

	/**
	 * Fills every field, so a new instance prints "Test Team 0" and no field is null.
	 */
	public Results() {
		team = "Test Team";
		teamid = "1234";
		gp = "0";
		w = "0";
		l = "0";
		t = "0";
		gf = "0";
		ga = "0";
		gd = "0";
		pts = "0";
		tb = "0";
		place = "0";
		group = "A";
		
	}

	@Override
	public String toString() {
		return team + " " + place;
	}
}
