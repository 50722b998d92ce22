/*
 * Serializable post record; all fields, including counts and flags such as commentCnt and
 * important, are held as strings.
 */
package com.dravalix.Objects.Post;

import java.io.Serializable;

public class Post implements Serializable {
	public String author;
	public String message;
	public String commentCnt;
	public String postId;
	public String rsvp;
	public String athResponse;
	public String createdate;
	public String important;
	public String image;
	public String photo;
	public String ispublic;
}
