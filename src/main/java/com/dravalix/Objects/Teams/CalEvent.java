/*
 * Serializable calendar event whose fields, coordinates and counts included, are all strings.
 */
package com.dravalix.Objects.Teams;

import java.io.Serializable;

public class CalEvent implements Serializable {
	public String name = "";
	public String type = "";
	public String startDate = "";
	/**
	 * Times default to "All Day" and every other field to "", so a fresh event has no null fields.
	 */
	public String startTime = "All Day";
	public String endTime = "All Day";
	public String tournid = "";
	public String details = "";
	public String rsvpPost = "";
	public String cntPosts = "";
	public String confirmPendingCnt = "";
	public String athRSVP = "";
	public String reminder = "";
	public String eventId = "";
	public String address = "";
	public String latitude = "";
	public String longitude = "";
	public String locationId = "";
}
