/*
 * Serializable comment record, linked to its post by postId, with every field a string.
 */
package com.dravalix.Objects.Post;

import java.io.Serializable;

public class Comment implements Serializable {
	public String author;
	public String commentId;
	public String postId;
	public String photo;
	public String message;
	public String createdate;
}
