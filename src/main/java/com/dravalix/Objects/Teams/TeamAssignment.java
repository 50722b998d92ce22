/*
 * Plain record of one team task tied to a user, every field defaulting to "".
 */
package com.dravalix.Objects.Teams;

public class TeamAssignment {
	public String id = "";
	public String tcid = "";
	public String usertype = "";
	public String userid = "";
	public String task = "";
	public String description = "";
	public String name = "";
}
