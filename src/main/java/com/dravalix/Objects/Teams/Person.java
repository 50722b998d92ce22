/*
 * Serializable person record with contact and role details as strings and notification choices as
 * booleans.
 */
package com.dravalix.Objects.Teams;

import java.io.Serializable;

public class Person implements Serializable {
	public String name = "";
	public String email = "";
	public String phone = "";
	public String number = "";
	/**
	 * photo alone has no default, so it starts null while every other string starts as "".
	 */
	public String photo;
	public String resp = "";
	public String userid = "";
	public String role = "";
	public String workPhone = "";
	public String cellPhone = "";
	public String canUpdate = "";
	public String notifyFlags ="";
	public String accessLevel = "";
	public String address = "";
	public String cityStateZip = "";

	public boolean staffEmail = true;
	public boolean staffText = true;
	public boolean teamEmail = true;
	public boolean teamText = false;
	public boolean isSelected = false;
}
