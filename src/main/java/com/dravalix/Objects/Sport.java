/*
 * Serializable holder of three strings; the fixed serialVersionUID keeps saved forms readable
 * while fields stay unchanged.
 */
package com.dravalix.Objects;

import java.io.Serializable;

public class Sport implements Serializable {

	private static final long serialVersionUID = 1L;
	public String sport;
	public String description;
	public String url;

}
