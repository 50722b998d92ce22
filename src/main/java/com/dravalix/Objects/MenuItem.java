package com.dravalix.Objects;

/**
 * A side menu row: the text shown and the action Menu runs when it is tapped.
 */
public class MenuItem {
	public String title;
	public String action;

	public MenuItem(String title, String action) {
		this.title = title;
		this.action = action;
	}
}
