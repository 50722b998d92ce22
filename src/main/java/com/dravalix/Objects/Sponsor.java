/*
 * Plain holder of a sponsor's fields; coordinates are stored as strings.
 */
package com.dravalix.Objects;

public class Sponsor
{
	public String icon;
	public String name;
	public String address;
	public String city;
	public String state;
	public String zip;
	public String phone;
	public String latitude;
	public String longitude;
	
	
}
