/*
 * Plain holder of five public string fields with no behavior.
 */
package com.dravalix.Objects;

public class Splash {
	public String img;
	public String title;
	public String tournid;
	public String tyear;
	public String btnText;

}
