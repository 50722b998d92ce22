/*
 * Plain holder of two public string fields, img and url, with no behavior.
 */
package com.dravalix.Objects;

public class AdInfo
{
	public String img;
	public String url;

}
