/*
 * Serializable holder of a venue's address, field count and map data, all stored as strings,
 * including latitude, longitude and zoom.
 */
package com.dravalix.Objects;

import java.io.Serializable;

public class Venue implements Serializable {

	private static final long serialVersionUID = 1L;

	public String venueid;
	public String name;
	public String address;
	public String city;
	public String state;
	public String zip;
	public String latitude;
	public String longitude;
	public String fullAddress;
	public String fieldCnt;
	public String zoom;

}
