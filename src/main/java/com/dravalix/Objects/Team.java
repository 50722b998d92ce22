/*
 * Serializable holder of a team's string fields plus a list of Person entries.
 */
package com.dravalix.Objects;

import com.dravalix.Objects.Teams.Person;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Team implements Serializable {

	private static final long serialVersionUID = 1L;
	public String teamId;
	public String name;
	public String url;
	public String logo;
	public String state;
	public String age;
	public String rank;
	public String division;
	public String sincSite;
	public String club;
	public String picture;
	public List<Person> athletes;
	public String accessLevel;

	/**
	 * Starts athletes as an empty list so a new Team never has it null; serializing a non-empty
	 * list needs each Person to be serializable too.
	 */
	public Team() {
		athletes = new ArrayList<Person>();
	}

}
