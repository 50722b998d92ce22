/*
 * Serializable holder of athlete strings; teamName and teamId start as empty strings and showTeam
 * as false, so those three are never null on a new instance.
 */
package com.dravalix.Objects;

import java.io.Serializable;

public class Athlete implements Serializable
{
	
	public String athid;
	public String state;
	public String name;
	public String phone;
	public String email;
	public String jersey;
	public String position;
	public String graduation;
	public String photo;
	public String birthdate;
	public String teamName="";
	public String teamId="";
	public boolean showTeam=false;
	
}
