/*
 * Plain record of an assignment type and its color, fields defaulting to "".
 */
package com.dravalix.Objects.Teams;

public class TeamAssignmentType {
	public String id = "";
	public String assignment = "";
	public String color = "";
}
