/*
 * Serializable holder of a tournament's fields, all kept as strings.
 */
package com.dravalix.Objects;

import java.io.Serializable;

public class Tournament implements Serializable {

	public String tournid;
	public String tyear;
	public String tournname;
	public String location;
	public String tourndate;
	public String url;
	public String logo;
	public String state;
	public String eventType;
	public String hasAccess;

	/**
	 * Three lines: the name, then the date, then the state.
	 */
	public String toString() {
		return tournname + "\n" + tourndate + "\n" + state;
	}

}
