/*
 * Plain holder of nine public string fields, with no behavior or defaults.
 */
package com.dravalix.Objects;

public class Pitching
{
	public String name;
	public String date;
	public String team;
	public String header;
	public String jersey;
	public String ip;
	public String outs;
	public String athid;
	public String teamId;
}
