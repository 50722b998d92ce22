/*
 * Serializable location record: name, address parts, coordinates and id, all kept as strings.
 */
package com.dravalix.Objects.Teams;

import java.io.Serializable;

public class Location implements Serializable {
	public String name;
	public String city;
	public String state;
	public String zip;
	public String address;
	public String longitude;
	public String latitude;
	public String locationid;
}
