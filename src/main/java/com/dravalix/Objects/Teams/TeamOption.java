/*
 * Serializable team option holding a title, an action and an icon, all strings.
 */
package com.dravalix.Objects.Teams;

import java.io.Serializable;

public class TeamOption implements Serializable {
	public String title;
	public String action;
	public String icon;
}
